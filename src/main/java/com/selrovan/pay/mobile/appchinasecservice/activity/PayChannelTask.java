/*
 * Confirmation panel for one pay channel. Opening it hides mainLayout1, empties and shows
 * mainLayout2 and sets canExit false; confirming restores both and then starts the payment path
 * chosen by payType. Each path reads shared activity state, mainly order.orderId,
 * selectedFee.feeId and totalAmount, and passes it to a task, a panel or PayRequestService.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selrovan.pay.mobile.protocol.model.ChargeTypeChecker;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;
import com.selrovan.pay.mobile.protocol.request.CoinRequest;
import com.selrovan.pay.mobile.protocol.request.OrderRequest;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginFactory;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginInfo;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.alipay.AlipayOrder;
import com.selrovan.pay.mobile.appchinasecservice.activity.panel.ChannelConfirmPanel;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

final class PayChannelTask extends ChannelConfirmPanel {
    /**
     * Picks the branch in onConfirm; ChannelItemClickListener passes the channel id here.
     */
    private final int payType;
    private final ChargeTypeChecker channel;
    final ChannelItemClickListener parent;

    PayChannelTask(ChannelItemClickListener p, PayActivity act, ViewGroup v,
	    int key, int payType, ChargeTypeChecker channel) {
	super(act, v, key);
	this.parent = p;
	this.payType = payType;
	this.channel = channel;
    }

    @Override
    public final void onOpen() {
	this.parent.activity.canExit = false;
	this.parent.activity.mainLayout1.setVisibility(View.GONE);
	this.parent.activity.mainLayout2.removeAllViews();
	this.parent.activity.mainLayout2.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onConfirm() {
	// The layouts are restored before the switch, so every branch starts from the main screen.
	this.parent.activity.canExit = true;
	this.parent.activity.mainLayout1.setVisibility(View.VISIBLE);
	this.parent.activity.mainLayout2.setVisibility(View.GONE);
	switch (this.payType) {
	case 1:
	    AlipayOrder info = new AlipayOrder();
	    info.subject = this.parent.activity.order.appName;
	    info.body = this.parent.activity.order.waresName;
	    // totalAmount counts hundredths, so 1234 is formatted as "12.34".
	    info.price = String.format("%2.2f",
		    this.parent.activity.totalAmount / 100.0D);
	    // The trade number is the order id with the fee id appended and no separator, e.g. "A1"
	    // and "7" give "A17".
	    info.tradeNo = (this.parent.activity.order.orderId
		    + this.parent.activity.selectedFee.feeId);
	    new AlipayTask(this, this.parent.activity, info).start();
	    break;
	case 2:
	    ChargeRequest chargeReq = new ChargeRequest();
	    chargeReq.amount = this.parent.activity.totalAmount;
	    // The charge and pay amounts are both the discounted totalAmount.
	    chargeReq.payAmount = this.parent.activity.totalAmount;
	    chargeReq.feeId = this.parent.activity.selectedFee.feeId;
	    chargeReq.orderId = this.parent.activity.order.orderId;
	    new ChargeTask(this, this.parent.activity, this.parent.activity.mainLayout2,
		    chargeReq).show();
	    break;
	case 3:
	    PayPluginFactory factory = PayPluginFactory.getInstance(this.parent.activity);
	    PayPluginInfo pluginInfo = factory
		    .findByAmount(this.parent.activity.totalAmount);
	    if (pluginInfo != null) {
		// The plugin code prefixes the id, e.g. code "X", order "A1" and fee "7" give "X#A17".
		String orderId = pluginInfo.code + "#"
			+ this.parent.activity.order.orderId
			+ this.parent.activity.selectedFee.feeId;
		new PluginPayTask(this, this.parent.activity, pluginInfo, orderId).start();
	    }
	    break;
	case 4:
	case 5:
	    // Types 4 and 5 first ask PayRequestService for a transaction id; TransIdCallback gets the
	    // reply together with this channel.
	    OrderRequest orderReq = new OrderRequest();
	    orderReq.feeId = this.parent.activity.selectedFee.feeId;
	    orderReq.orderId = this.parent.activity.order.orderId;
	    orderReq.channelId = this.channel.getId();
	    orderReq.amount = this.parent.activity.totalAmount;
	    PayRequestService.getInstance().requestTransId(
		    this.parent.activity,
		    orderReq,
		    new TransIdCallback(this, this.parent.activity, ResourceUtil
			    .getString("selrovan_pay_huajian_getting_trans_id"),
			    this.channel));
	    break;
	case 7:
	    // Without showBalance the sign-in screen is shown instead of paying.
	    if (PayActivity.showBalance) {
		// A balance of zero or below, or one short of totalAmount, opens a top-up page for the
		// gap; e.g. total 500 and balance 200 give a preset of 300 and text saying this payment
		// still needs 3.0 yuan and asking for a top-up method.
		if ((this.parent.activity.yingyongdouBalance <= 0)
			|| (this.parent.activity.totalAmount > this.parent.activity.yingyongdouBalance)) {
		    Toast.makeText(this.parent.activity,
			    ResourceUtil.getString("selrovan_pay_pay_not_enough"), 0)
			    .show();
		    String netText = "本次支付还需要"
			    + (this.parent.activity.totalAmount - this.parent.activity.yingyongdouBalance)
			    / 100.0D + "元，请选择充值方式:";
		    this.parent.activity.pendingTask = new ShortfallChargePage(this,
			    this.parent.activity, this.parent.activity.mainLayout2,
			    netText);
		    // isSecure is set for this shortfall page, whereas AgreementSpan clears it for plain
		    // charge pages.
		    this.parent.activity.isSecure = true;
		    this.parent.activity.pendingTask
			    .setPresetAmount(this.parent.activity.totalAmount - this.parent.activity.yingyongdouBalance);
		    this.parent.activity.pendingTask.show();
		} else {
		    PayActivity.payFromBalance(this.parent.activity);
		}
	    } else {
		PayActivity.showSignIn(this.parent.activity);
	    }
	    break;
	case 8:
	    PurchaseRequest purReq = new PurchaseRequest();
	    purReq.amount = this.parent.activity.totalAmount;
	    purReq.feeId = this.parent.activity.selectedFee.feeId;
	    purReq.orderId = this.parent.activity.order.orderId;
	    new PurchaseTask(this, this.parent.activity, this.parent.activity.mainLayout2,
		    purReq).start();
	    break;
	case 9:
	    // Coin payments add a title of app name and wares name joined by one space.
	    CoinRequest coinReq = new CoinRequest();
	    coinReq.amount = this.parent.activity.totalAmount;
	    coinReq.title = (this.parent.activity.order.appName + " " + this.parent.activity.order.waresName);
	    coinReq.feeId = this.parent.activity.selectedFee.feeId;
	    coinReq.orderId = this.parent.activity.order.orderId;
	    new CoinPayTask(this, this.parent.activity, coinReq).start();
	    break;
	case 13:
	    String title = this.parent.activity.order.appName + " "
		    + this.parent.activity.order.waresName;
	    new DirectPayTask(this, this.parent.activity, title,
		    this.parent.activity.order.orderId,
		    this.parent.activity.selectedFee.feeId,
		    this.parent.activity.totalAmount).start();
	    break;
	case 14:
	    // Type 14 opens a panel in mainLayout2 with the amount and order id but no fee id.
	    new AmountPayPanel(this, this.parent.activity, this.parent.activity.mainLayout2,
		    this.parent.activity.totalAmount,
		    this.parent.activity.order.orderId)
		    .show();
	    break;
	// Types 6, 10, 11 and 12, and any value not listed, start nothing beyond the restored layouts.
	case 6:
	case 10:
	case 11:
	case 12:
	}
    }
}
