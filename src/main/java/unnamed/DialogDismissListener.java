/*
 * Dialog click listener that only dismisses the dialog; the BindBankListTask it keeps is not used
 * here.
 */
package unnamed;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final BindBankListTask owner;

	DialogDismissListener(BindBankListTask owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
