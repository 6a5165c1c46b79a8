/*
 * Dialog button handler for the user name screen; it only dismisses the dialog and leaves the
 * payment state as it is.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.activity.VPayUserNameActivity;

public class UserNameCancelListener implements DialogInterface.OnClickListener {
	final VPayUserNameActivity activity;

	public UserNameCancelListener(VPayUserNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
