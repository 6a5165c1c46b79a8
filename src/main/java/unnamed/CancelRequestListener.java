/*
 * When a dialog is cancelled, marks the pending request cancelled and clears refundData, which
 * makes the tasks' wait loops return null. With nothing pending, it sets initialized.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

public class CancelRequestListener implements DialogInterface.OnCancelListener {

	@Override
	public void onCancel(DialogInterface dialog) {
		if (MicopaymentGlobalInfo.refundData != null) {
			MicopaymentGlobalInfo.refundData.cancelled=true;
			MicopaymentGlobalInfo.refundData = null;
		} else if (!MicopaymentGlobalInfo.initialized) {
			MicopaymentGlobalInfo.initialized = true;
		}
	}
}
