/*
 * Dialog button handler that ends the payment screen. It clears the card number, bank and mobile
 * number kept in MicopaymentGlobalInfo, sets supportsCancel back to true and sets a zoom
 * transition. It then finishes MicopaymentGlobalInfo.activity and dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Build;

import cn.torsazo.vpay.activity.VPayUserPassActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class ActivityFinishClickListener implements DialogInterface.OnClickListener {
	final VPayUserPassActivity activity;
	public ActivityFinishClickListener(VPayUserPassActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		MicopaymentGlobalInfo.cardNumber = "";
		MicopaymentGlobalInfo.panBank = "";
		MicopaymentGlobalInfo.mobileNumber = "";
		MicopaymentGlobalInfo.supportsCancel = true;
		// overridePendingTransition exists only from API level 5, so older devices skip the
		// animation.
		if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 5) {
			activity.overridePendingTransition(Utils.getResourceId(Utils.context,"anim", "vpay_zoom"),
					Utils.getResourceId(Utils.context,"anim", "vpay_zoom"));
		}
		MicopaymentGlobalInfo.activity.finish();
		paramDialogInterface.dismiss();
	}
}
