/*
 * Dialog button handler that dismisses the phone check's exit dialog, leaving the phone check
 * screen open and its state as it was.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.activity.VPayPhonecheckActivity;

/**
 * Button handler of the phone check's exit dialog that only dismisses it.
 */
public class CancelExitListener implements DialogInterface.OnClickListener {
	final VPayPhonecheckActivity activity;

	public CancelExitListener(VPayPhonecheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No finish() and no result is set here, so the pay flow carries on from where it was.
		dialog.dismiss();
	}
}
