/*
 * On the phone-check dialog's button, clears the chosen card, bank and mobile number, sets the
 * enabled, checkSign and supportsCancel flags, then builds the result and returns it to the
 * calling activity before closing.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Build;

import cn.torsazo.vpay.activity.VPayPhonecheckActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

/**
 * VPayPhonecheckActivity的dialog中用的OnClickListener监听器
 * 
 * 
 */
public class PhoneCheckDismissListener implements DialogInterface.OnClickListener {
	final VPayPhonecheckActivity phoneCheckActivity; // VPayPhonecheckActivity类对象，作为参数传给该监听器中

	/**
	 * 构造函数，为成员变量赋值
	 * 
	 * @param activity
	 */
	public PhoneCheckDismissListener(VPayPhonecheckActivity activity) {
		this.phoneCheckActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MicopaymentGlobalInfo.cardNumber = "";
		MicopaymentGlobalInfo.panBank = "";
		MicopaymentGlobalInfo.mobileNumber = "";
		MicopaymentGlobalInfo.enabled = false;
		MicopaymentGlobalInfo.checkSign = true;
		MicopaymentGlobalInfo.supportsCancel = true;
		MicopaymentGlobalInfo.resultData = MicopaymentGlobalInfo
				.buildResult();
		Utils.returnResult(MicopaymentGlobalInfo.activity);
		// The transition is applied to the stored phone-check activity, while finish acts on the
		// shared global activity. The two are the same only when the global points at this screen.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		if (sdkVersion >= 5)
			this.phoneCheckActivity.overridePendingTransition(
					Utils.getResourceId(Utils.context, "anim", "vpay_zoom"),
					Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
		MicopaymentGlobalInfo.activity.finish();
		dialog.dismiss();
	}
}
