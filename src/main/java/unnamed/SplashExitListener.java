/*
 * For any button, dismisses the dialog and finishes the activity held in
 * MicopaymentGlobalInfo.activity, not the splash activity passed to the constructor.
 */
package unnamed;

import android.content.DialogInterface;

import cn.torsazo.vpay.activity.VPaySplashActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

public class SplashExitListener implements DialogInterface.OnClickListener {
	final VPaySplashActivity splashActivity;

	public SplashExitListener(VPaySplashActivity activity) {
		this.splashActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MicopaymentGlobalInfo.activity.finish();
	}
}
