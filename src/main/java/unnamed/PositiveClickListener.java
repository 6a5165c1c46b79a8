/*
 * OK button of the plug-in init's error dialog: it dismisses the dialog and then finishes the
 * activity kept in the global info.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

/**
 * OK on the plug-in init's error dialog: the plug-in closes.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
	final PluginInitTask owner;

	PositiveClickListener(PluginInitTask task) {
		this.owner = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Finishes MicopaymentGlobalInfo.activity, so that global must be set before this dialog
		// is shown.
		MicopaymentGlobalInfo.activity.finish();
	}
}
