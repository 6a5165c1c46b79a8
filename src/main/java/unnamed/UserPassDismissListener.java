/*
 * Dialog button handler for the user password screen that only dismisses the dialog; the activity
 * it keeps is never read.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.activity.VPayUserPassActivity;

public class UserPassDismissListener implements DialogInterface.OnClickListener {
  final VPayUserPassActivity activity;

  public UserPassDismissListener(
      VPayUserPassActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

}
