/*
 * Starts a payment session: it records device details, decodes configuration and checks that the
 * bundled layouts still match their expected digests. It then decodes the Base64 "xml" extra into
 * the order XML and parses it. On success it restores the saved account name and mobile number and
 * starts PluginInitTask. Most results go into static fields on MicopaymentGlobalInfo, which later
 * screens read. So onCreate must finish before those screens run, and it depends on onBackPressed
 * resetting needConfirm.
 */
package cn.torsazo.vpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ActionNames;
import unnamed.Base64;
import unnamed.Constants;
import unnamed.Md5Util;
import unnamed.PluginInitTask;
import unnamed.ResponseXmlHandler;
import unnamed.RsaEncryptor;
import unnamed.SplashExitListener;
import unnamed.XmlParser;

public class VPaySplashActivity extends Activity {
	private ViewFlipper viewFlipper;

	/**
	 * 检测布局是否被修改
	 */
	private String checkLayoutIntegrity() {
		// The expected list below has five entries, matched to layoutNames by index, so each
		// name's position fixes which constant its digest must equal.
		String layoutNames[] = Utils.layoutNames;
		int nums = layoutNames.length;
		// The result is "maoa" as soon as any digest differs, and "xsdfe" only if every layout
		// matches; an empty name list leaves the initial "xsdfe".
		String rs = "xsdfe";
		String md5[] = new String[nums];
		String exceptedMd5[] = { Constants.fixedValue, Md5Util.encodedText,
				MicopaymentGlobalInfo.encryptedKey, RsaEncryptor.encodedText,
				Utils.fixedKey };
		// 计算摘要
		md5 = computeLayoutHashes(layoutNames);
		// 与正确的摘要比较
		for (int i = 0; i < layoutNames.length; i++) {
			if (!md5[i].equals(exceptedMd5[i])) {
				rs = "maoa";
				break;
			} else {
				rs = "xsdfe";
			}
		}
		return rs;
	}

	/**
	 * 计算摘要
	 */
	private String[] computeLayoutHashes(String layoutNames[]) {
		// Each slot is filled only when parsing succeeds; on an XML or IO error the slot stays
		// null.
		String md5[] = new String[layoutNames.length];
		for (int i = 0; i < layoutNames.length; i++) {
			StringBuffer result = new StringBuffer();
			XmlResourceParser parser = MicopaymentGlobalInfo.appContext
					.getResources().getXml(
							Utils.getResourceId(Utils.context, "layout",
									layoutNames[i]));
			try {
				// Each start tag adds its name, its depth and every attribute name and value.
				// Text, end tags and other events add nothing, so whitespace or text changes do
				// not alter the digest.
				int eventType = parser.next();
				while (true) {
					if (eventType == XmlPullParser.START_TAG) {
						result.append(parser.getName() + parser.getDepth());
						// 遍历属性
						int cnt = parser.getAttributeCount();
						for (int k = 0; k < cnt; k++) {
							result.append(parser.getAttributeName(k)
									+ parser.getAttributeValue(k));
						}
					} else {
						if (eventType == XmlPullParser.END_DOCUMENT)
							break;
					}
					eventType = parser.next();
				}
				String ignoreView = result.toString();
				// Every "@" plus any following digits collapses to "1" (for example "@123" becomes
				// "1"). This keeps the digest the same when generated resource ids change between
				// builds.
				ignoreView = ignoreView.replaceAll("@\\d*", "1");
				md5[i] = Utils.digest(ignoreView);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the parser even when parsing throws.
				parser.close();
			}
		}
		return md5;
	}

	public void showAlert(String title, String message) {
		// The dialog uses the activity held in MicopaymentGlobalInfo, not necessarily this
		// instance. Pressing OK runs SplashExitListener, which is given this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MicopaymentGlobalInfo.activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new SplashExitListener(this));
		builder.show();
	}

	/**
	 * Super is not called, so Back never closes this screen by itself. It cancels and clears a
	 * pending refundData if one exists, otherwise it marks the plugin initialized. In every case
	 * it re-arms needConfirm so the next onCreate starts PluginInitTask again.
	 */
	@Override
	public void onBackPressed() {
		if (MicopaymentGlobalInfo.refundData != null) {
			MicopaymentGlobalInfo.refundData.cancelled = true;
			MicopaymentGlobalInfo.refundData = null;
		} else {
			if (!MicopaymentGlobalInfo.initialized) {
				MicopaymentGlobalInfo.initialized = true;
			}
		}
		MicopaymentGlobalInfo.needConfirm = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate, and the no-title feature before
		// setContentView, or neither takes effect.
		setTheme(Utils.getResourceId(Utils.context, "style",
				"activity_mydialog"));
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(Utils.getResourceId(Utils.context, "layout",
				"vpay_splash"));

		// Later screens and the background tasks reach the current activity through these globals,
		// so they are set before any task starts.
		MicopaymentGlobalInfo.appContext = this;
		MicopaymentGlobalInfo.activity = this;
		MicopaymentGlobalInfo.checkSign = true;
		// The layout check result is kept in payerName and tested against "maoa" further down.
		MicopaymentGlobalInfo.payerName = checkLayoutIntegrity();
		MicopaymentGlobalInfo.terminalModel = android.os.Build.MODEL;
		MicopaymentGlobalInfo.terminalOs = "Android " + android.os.Build.VERSION.RELEASE;
		MicopaymentGlobalInfo.terminalPhysicalNo = ((TelephonyManager) MicopaymentGlobalInfo.appContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		// serialNoKey must be decoded here, because it is the key for decrypting the saved serial
		// number below.
		MicopaymentGlobalInfo.serialNoKey = Utils
				.decodeConfig(MicopaymentGlobalInfo.encodedConfigTwo);
		
		MicopaymentGlobalInfo.decodedConfigOne = Utils.decodeConfig(MicopaymentGlobalInfo.encodedConfigOne);

		Utils.initResources();
		// 使画面向左移动
		viewFlipper = (ViewFlipper) findViewById(Utils.getResourceId(
				Utils.context, "id", "flipper"));

		// Flipping starts before the animations are set; the push-left animations apply to each
		// transition after they are assigned.
		viewFlipper.startFlipping();
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
				MicopaymentGlobalInfo.activity,
				Utils.getResourceId(Utils.context, "anim",
						"vpay_push_left_in")));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
				MicopaymentGlobalInfo.activity,
				Utils.getResourceId(Utils.context, "anim",
						"vpay_push_left_out")));

		Bundle args = getIntent().getExtras();
		String encodedOrder;

		// A failed layout check stops the flow here: no order is parsed and no task starts.
		if (MicopaymentGlobalInfo.payerName.equals("maoa")) {
			showAlert(getResources().getString(
					Utils.getResourceId(Utils.context, "string",
							"vpay_prompt")),
					getResources().getString(
							Utils.getResourceId(Utils.context, "string",
									"vpay_xmlerror")));

		} else {

			if (args != null) {
				encodedOrder = args.getString("xml");
				try {
					// The extra is Base64 with flags 0 and decodes to UTF-8 XML. On an encoding
					// error orderXml keeps its previous value.
					MicopaymentGlobalInfo.orderXml = new String(
							Base64.decode(encodedOrder.getBytes(),
									0), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// responseType must be set before parseXml so the handler reads the merchant order
				// format.
				XmlParser.responseType = ActionNames.merchantIndent;
				MicopaymentGlobalInfo.resultHandler = ((ResponseXmlHandler) XmlParser
						.parseXml(MicopaymentGlobalInfo.orderXml,
								new ResponseXmlHandler())).getPayResult();
				// A null result means the order XML held no usable pay result, so only an alert is
				// shown and initialization stops.
				if (MicopaymentGlobalInfo.resultHandler == null) {
					Utils.showAlert(
							getResources().getString(
									Utils.getResourceId(Utils.context,
											"string", "vpay_prompt")),
							getResources().getString(
									Utils.getResourceId(Utils.context,
											"string", "vpay_texerror")));
				} else {
					// 获取sharedPreference
					SharedPreferences setPreferences = getSharedPreferences(
							"vpay_pluginSerialNo_info", Context.MODE_PRIVATE);
					String savedSerialNo = setPreferences.getString(
							"vpay_pluginSerialNo", "");
					// An empty stored value means no serial was saved, so accountName becomes ""
					// rather than a decrypted string.
					if (!"".equals(savedSerialNo)) {
						try {
							MicopaymentGlobalInfo.accountName = new String(
									Utils.decrypt(
											Base64.decode(savedSerialNo, 0),
											MicopaymentGlobalInfo.serialNoKey
													.getBytes()), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						MicopaymentGlobalInfo.accountName = "";
					}

					MicopaymentGlobalInfo.merchantOrderTime = MicopaymentGlobalInfo.resultHandler
							.getMerchantOrderTime();
					MicopaymentGlobalInfo.orderSign = MicopaymentGlobalInfo.resultHandler
							.getSign();
					MicopaymentGlobalInfo.merchantOrderId = MicopaymentGlobalInfo.resultHandler
							.getMerchantOrderId();
					MicopaymentGlobalInfo.merchantId = MicopaymentGlobalInfo.resultHandler
							.getMerchantId();
					// The key is the digest of merchantId followed by the device id, plus a fixed
					// suffix. A saved mobile number therefore decrypts only for the same merchant
					// and device.
					MicopaymentGlobalInfo.mobileKey = Utils
							.digest(MicopaymentGlobalInfo.merchantId
									+ MicopaymentGlobalInfo.terminalPhysicalNo)
							+ "KEY_SALT_PLACEHOLDER";
					SharedPreferences setPreferences2 = getSharedPreferences(
							"vpay_user_info", Context.MODE_PRIVATE);
					String userInfoString = setPreferences2.getString(
							"vpay_mobile", "");
					// If nothing is stored, savedMobileNumber is left unchanged; it is reset to ""
					// only when decoding throws.
					if (!"".equals(userInfoString)) {
						try {
							MicopaymentGlobalInfo.savedMobileNumber = new String(
									Utils.decrypt(
											Base64.decode(userInfoString, 0),
											MicopaymentGlobalInfo.mobileKey
													.getBytes()), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							MicopaymentGlobalInfo.savedMobileNumber = "";
						}
					}
					// needConfirm is cleared right after starting the task, so a repeated onCreate
					// does not start a second task unless onBackPressed re-arms it.
					if (MicopaymentGlobalInfo.needConfirm) {
						PluginInitTask initTask = new PluginInitTask(
								MicopaymentGlobalInfo.accountName);
						initTask.execute(new Integer[0]);
						MicopaymentGlobalInfo.needConfirm = false;
					}
				}
			} else {
				showAlert("提示：", "错误的订单！");
			}
		}
	}
}
