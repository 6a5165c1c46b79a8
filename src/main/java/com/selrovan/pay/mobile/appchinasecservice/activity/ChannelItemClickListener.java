/*
 * Handles a tap on a pay channel: it recomputes totalAmount from the channel's discount, then
 * either warns about a repeated fee type or opens a PayChannelTask confirmation. The fee, quantity
 * and amount live on the shared PayActivity, which the next panel reads.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.selrovan.pay.log.LogServiceReporter;
import com.selrovan.pay.mobile.protocol.model.ChargeTypeChecker;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    final PayActivity activity;

    ChannelItemClickListener(PayActivity act) {
	activity = act;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view,
	    int position, long id) {
	ChargeTypeChecker channel = (ChargeTypeChecker) activity.selectedItems.get(position);
	PayActivity.resetAmount(activity);
	String feeTypeKey = activity.selectedFee.feeType + "";
	boolean isRepeat = activity.regFeeTypes.contains(feeTypeKey);

	// Without showBalance, a repeated fee type stops here: confirming starts a
	// ConfirmCheckCallback check, cancelling closes the dialog, and no PayChannelTask opens.
	if (!PayActivity.showBalance && isRepeat) {
	    new AlertDialog.Builder(activity)
		    .setTitle(ResourceUtil.getString("selrovan_pay_client_title"))
		    .setIcon(ResourceUtil.getDrawableId("selrovan_pay_title_icon"))
		    .setMessage(
			    ResourceUtil.getString("selrovan_pay_yingyongdou_warn"))
		    .setPositiveButton(
			    ResourceUtil.getString("selrovan_pay_btn_sure"),
			    new ConfirmWarnClickListener(this))
		    .setNegativeButton(
			    ResourceUtil.getString("selrovan_pay_btn_cancel"),
			    new DialogCancelListener(this.activity)).show();
	} else {
	    int channelId = channel.getId();
	    // The discount is a percentage; fee type 0 discounts the current totalAmount, others use
	    // price times quantity, e.g. price 300, quantity 2, discount 90 gives 540.
	    if (activity.selectedFee.feeType == 0) {
		activity.totalAmount = activity.totalAmount * channel.getDiscount()
			/ 100;
	    } else {
		activity.totalAmount = activity.selectedFee.price
			* activity.quantity * channel.getDiscount() / 100;
	    }

	    // A result of zero or below, e.g. from a discount of 0, is raised to 1.
	    if (activity.totalAmount <= 0) {
		activity.totalAmount = 1;
	    }

	    LogServiceReporter.getInstance(activity).report(4, String.valueOf(channelId));
	    LogServiceReporter.getInstance(activity).report(5, channelId+"");
	    // The channel id goes in as both key and payType, so the id picks the branch in
	    // PayChannelTask.onConfirm.
	    new PayChannelTask(this, activity, activity.mainLayout2, channelId, channelId, channel).show();
	}
    }
}
