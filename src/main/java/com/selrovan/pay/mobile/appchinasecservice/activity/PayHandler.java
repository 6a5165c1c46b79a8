package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.os.Handler;

import com.selrovan.pay.mobile.protocol.request.OrderInfo;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;

/**
 * Handler tied to one PayActivity, holding a request callback and order info next to it.
 */
class PayHandler extends Handler {
    ProgressRequestListener requestData;
    OrderInfo orderData;
    private PayActivity activity;

    PayHandler(PayActivity act) {
        this.activity = act;
    }
}
