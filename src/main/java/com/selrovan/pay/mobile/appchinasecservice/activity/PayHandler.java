/*
 * Handler owned by the activity; the only message it acts on is 4, which hides the contact box
 * cpInfoView, and the tip listeners remove that message when they hide the box themselves.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selrovan.pay.mobile.protocol.request.OrderInfo;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;

class PayHandler extends Handler {
    ProgressRequestListener requestData;
    OrderInfo orderData;
    private PayActivity activity;

    PayHandler(PayActivity act) {
        this.activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 4 hides the contact box 5 seconds after it was opened.
        if (msg.what == 4) {
            activity.cpInfoView.setVisibility(View.GONE);
        }
    }
}
