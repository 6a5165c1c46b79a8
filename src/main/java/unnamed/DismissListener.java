/*
 * For any button, hides the shared loading indicator and then dismisses the clicked dialog.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.util.Utils;

public class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Utils.hideLoading();
		dialog.dismiss();
	}
}
