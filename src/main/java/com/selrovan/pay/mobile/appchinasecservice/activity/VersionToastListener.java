/*
 * Long-click listener that shows PayPage.VERSION in a short toast and returns false, so the long
 * click is not marked consumed.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.widget.Toast;

import com.selrovan.pay.mobile.appchinasecservice.PayPage;

final class VersionToastListener implements View.OnLongClickListener {
    private PayActivity activity;

    VersionToastListener(PayActivity act) {
	this.activity = act;
    }

    @Override
    public final boolean onLongClick(View v) {
	Toast.makeText(this.activity, PayPage.VERSION, Toast.LENGTH_SHORT).show();
	return false;
    }
}
