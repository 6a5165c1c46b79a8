/*
 * Ends the payment from the information screen. It clears the card info, stores result "2" as
 * finished, builds the result data and returns it via Utils.returnResult, then finishes the
 * activity held in MicopaymentGlobalInfo and dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Build;

import cn.torsazo.vpay.activity.VPayInformationActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class InformationConfirmListener implements
		DialogInterface.OnClickListener {
	final VPayInformationActivity activity;

	public InformationConfirmListener(
			VPayInformationActivity vPayInformationActivity) {
		this.activity = vPayInformationActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MicopaymentGlobalInfo.cardInfo = "";
		MicopaymentGlobalInfo.payResult = "2";
		MicopaymentGlobalInfo.finished = true;
		MicopaymentGlobalInfo.resultData = MicopaymentGlobalInfo.buildResult();
		Utils.returnResult(MicopaymentGlobalInfo.activity);
		// overridePendingTransition exists only from API level 5 (ECLAIR), so older devices skip
		// the vpay_zoom animation.
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
			activity.overridePendingTransition(Utils.getResourceId(
					Utils.context, "anim", "vpay_zoom"), Utils
					.getResourceId(Utils.context, "anim", "vpay_zoom"));
		}
		MicopaymentGlobalInfo.activity.finish();
		dialog.dismiss();
	}

}
