/*
 * Cancelling the dialog this is attached to finishes the activity held in
 * MicopaymentGlobalInfo.activity.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

class ExitCancelListener implements DialogInterface.OnCancelListener {
	final PluginInitTask owner;

	ExitCancelListener(PluginInitTask task) {
		this.owner=task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		MicopaymentGlobalInfo.activity.finish();
	}
}
