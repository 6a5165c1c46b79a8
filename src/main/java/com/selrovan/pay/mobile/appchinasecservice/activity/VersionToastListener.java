package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.widget.Toast;

/**
 * A long press shows a fixed version string as a short toast.
 */
final class VersionToastListener implements View.OnLongClickListener {
    private PayActivity activity;

    VersionToastListener(PayActivity act) {
	this.activity = act;
    }

    @Override
    public final boolean onLongClick(View paramView) {
	String versionStr = "v3.1.35_201206191712";
	Toast.makeText(this.activity, versionStr, 0).show();
	// Returning false leaves the long press unconsumed.
	return false;
    }
}
