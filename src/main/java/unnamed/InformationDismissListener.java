/*
 * Dialog button handler for the payment information screen that only dismisses the dialog; the
 * stored activity is never used here.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.activity.VPayInformationActivity;

public class InformationDismissListener implements
		DialogInterface.OnClickListener {
	final VPayInformationActivity activity;

	public InformationDismissListener(
			VPayInformationActivity vPayInformationActivity) {
		this.activity = vPayInformationActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
