/*
 * Ends the payment flow from the user name screen. It clears the card number, PAN text, card info
 * and user input, and records result "2" as finished with inProgress false. It then builds and
 * returns the result to the activity held in MicopaymentGlobalInfo, finishes it with the vpay_zoom
 * transition and dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Build;

import cn.torsazo.vpay.activity.VPayUserNameActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class UserNameConfirmListener implements DialogInterface.OnClickListener {
	final VPayUserNameActivity activity;

	public UserNameConfirmListener(VPayUserNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		MicopaymentGlobalInfo.cardNumber = "";
		MicopaymentGlobalInfo.panText = "";
		MicopaymentGlobalInfo.cardInfo = "";

		MicopaymentGlobalInfo.payResult = "2";
		MicopaymentGlobalInfo.finished = true;
		MicopaymentGlobalInfo.userInput = "";
		MicopaymentGlobalInfo.inProgress = false;
		MicopaymentGlobalInfo.resultData = MicopaymentGlobalInfo.buildResult();
		Utils.returnResult(MicopaymentGlobalInfo.activity);
		MicopaymentGlobalInfo.inProgress = false;
		// Level 5 is ECLAIR, the first API level with overridePendingTransition.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
			activity.overridePendingTransition(Utils.getResourceId(
					Utils.context, "anim", "vpay_zoom"), Utils
					.getResourceId(Utils.context, "anim", "vpay_zoom"));
		}
		MicopaymentGlobalInfo.activity.finish();
		dialog.dismiss();
	}

}
