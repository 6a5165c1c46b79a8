/*
 * Gathers the helpers the payment screens call: resource lookup by name through reflection on the
 * app's R class, one shared loading dialog, alerts and a keypad dialog, 3DES and MD5 wrappers that
 * produce Base64, the saved-config loader and small text checks. Most methods read
 * MicopaymentGlobalInfo statics, so activity and appContext must be set before dialogs or
 * preferences are used. initResources is the step that fills serverUrl and configVersion, and
 * clearCache simply repeats it.
 */
package cn.torsazo.vpay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;

import unnamed.Base64;
import unnamed.CancelRequestListener;
import unnamed.DismissListener;
import unnamed.FlipperDialog;
import unnamed.HttpRequest;
import unnamed.PayInfo;
import unnamed.ResponseXmlHandler;
import unnamed.TripleDesCipher;
import unnamed.XmlParser;

/**
 * 插件的工具类: resources, dialogs, keypad, logging, 3DES, digests, the saved config and requests.
 */
public class Utils {
	/** The package whose R class holds the plug-in's resources: the app's. */
	public static String context = "com.oblaza.urbanchaserdl";
	/** The five layouts whose digests the splash screen checks. */
	public static String[] layoutNames = { "vpay_phone", "vpay_infomation", "vpay_username",
			"vpay_userpass", "vpay_result" };
	public static String fixedKey;

	/**
	 * The single loading dialog: showLoading replaces it and hideLoading clears it, so this class
	 * never has more than one on screen.
	 */
	private static Dialog loading;

	public static int getResourceId(String pkg, String type, String name) {
		try {
			// Reads the static int field name from the nested class pkg.R$type; for example,
			// (context, "layout", "vpay_result") reads R$layout.vpay_result. A missing class or
			// field is logged and gives 0.
			return Class.forName(pkg + ".R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			log("vpay", "no resource " + type + "/" + name);
			return 0;
		}
	}

	public static void showAlert(String title, String message) {
		new AlertDialog.Builder(MicopaymentGlobalInfo.activity).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DismissListener()).show();
	}

	public static void showLoading(Context ctx, boolean cancelable) {
		// Any earlier dialog is dismissed first, so repeated calls never stack loading dialogs.
		hideLoading();
		loading = new FlipperDialog(ctx, getResourceId(context, "style", "mydialog"),
				getResourceId(context, "layout", "vpay_dialog_two"), cancelable);
		// Cancelling the dialog is handled by CancelRequestListener.
		loading.setOnCancelListener(new CancelRequestListener());
		loading.show();
	}

	public static void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the next showLoading
		// starts fresh.
		loading = null;
	}

	/**
	 * Hands the result XML to the activity that started the plug-in: every screen passes that
	 * reply target on to the next (FLAG_ACTIVITY_FORWARD_RESULT).
	 */
	public static void returnResult(Activity screen) {
		// resultData must already hold the result XML before this runs; a null value is put as a
		// null extra.
		screen.setResult(Activity.RESULT_OK, new Intent().putExtra("xml", MicopaymentGlobalInfo.resultData));
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * 自定义键盘: fills the Button target with at most maxLen characters, letters allowed only
	 * when withLetters is set.
	 */
	public static void showKeyboard(Activity activity, View target, int id, int maxLen,
			boolean withLetters, Object unusedOne, Object unusedTwo, String title) {
		final Button button = (Button) target;
		final EditText input = new EditText(activity);
		// The length filter caps typed input at maxLen characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
		input.setInputType((withLetters ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER)
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		new AlertDialog.Builder(activity).setTitle(title).setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entered text reaches the target button only when OK is pressed;
						// dismissing the dialog any other way leaves the button unchanged.
						button.setText(input.getText().toString());
					}
				}).show();
	}

	/** 3DES with the first 24 bytes of key; Base64 of the cipher text. */
	public static String encrypt(String text, byte[] key) {
		try {
			// A cipher failure is rethrown as an unchecked exception, whereas decrypt swallows
			// failures and returns an empty array.
			return Base64.encodeToString(TripleDesCipher.encrypt(text.getBytes(StandardCharsets.UTF_8), key), 2);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 3DES with the first 24 bytes of key; nothing when data or key don't fit. */
	public static byte[] decrypt(byte[] data, byte[] key) {
		try {
			return TripleDesCipher.decrypt(data, key);
		} catch (Exception e) {
			log("vpay", "decrypt: " + e);
			// Callers get an empty array, not an exception; initResources then decodes it as empty
			// text.
			return new byte[0];
		}
	}

	/** Base64 of the MD5 of text. */
	public static String digest(String text) {
		try {
			// The MD5 digest of the UTF-8 bytes is 16 bytes, which are then Base64-encoded.
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Base64.encodeToString(md.digest(text.getBytes(StandardCharsets.UTF_8)), 2);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The built-in settings are kept hidden; none is decoded here, the value passes unchanged. */
	public static String decodeConfig(String value) {
		return value;
	}

	/**
	 * Reads the server's address (a setting: the built-in one is hidden) and loads the config
	 * saved by the last PluginInit: its version and the public key lines.
	 */
	public static void initResources() {
		// A missing vpay_server_url string makes getResourceId return 0, and getString then
		// throws.
		MicopaymentGlobalInfo.serverUrl = MicopaymentGlobalInfo.appContext
				.getString(getResourceId(context, "string", "vpay_server_url"));
		String saved = MicopaymentGlobalInfo.appContext
				.getSharedPreferences(MicopaymentGlobalInfo.prefsName, Context.MODE_PRIVATE)
				.getString("content", "");
		// When nothing is saved, or there is no serialNoKey to decrypt with, configVersion keeps
		// whatever value it had.
		if ("".equals(saved) || MicopaymentGlobalInfo.serialNoKey == null) {
			return;
		}
		// The saved value is Base64 of the 3DES cipher text. The key is serialNoKey's bytes in the
		// platform default charset.
		String config = new String(decrypt(Base64.decode(saved, 0),
				MicopaymentGlobalInfo.serialNoKey.getBytes()), StandardCharsets.UTF_8);
		XmlParser.responseType = "config_tag";
		PayInfo info = ((ResponseXmlHandler) XmlParser.parseXml(config, new ResponseXmlHandler()))
				.getPluginConfig();
		// A config with no plugin section leaves configVersion unchanged.
		if (info != null) {
			MicopaymentGlobalInfo.configVersion = info.getPayType();
		}
	}

	public static void clearCache() {
		initResources();
	}

	public static void saveToPrefs(String file, String key, String value) {
		// commit writes synchronously, and its boolean success result is ignored.
		MicopaymentGlobalInfo.appContext.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/** A password needs both letters and digits. */
	public static boolean checkComplexity(String password) {
		// Two whole-string regex checks: "abc123" passes, while "abcdef", "123456" and the empty
		// string fail.
		return password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}

	/** "20261214093000" gives "2026-12-14 09:30:00"; other text is shown as it is. */
	public static String formatTime(String time) {
		try {
			// The 14-digit compact form is parsed, then reformatted. Unparseable text, or null,
			// makes the catch return the input unchanged.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new SimpleDateFormat("yyyyMMddHHmmss").parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	public static HttpRequest sendRequest(String url, String body) {
		return new HttpRequest(url, body);
	}

	/** The request as it travels: Base64 of its UTF-8 text, which the server reads back. */
	public static String encryptRequest(String xml) {
		// The same encoder call as encrypt, but applied to the plain XML with no cipher step.
		return Base64.encodeToString(xml.getBytes(StandardCharsets.UTF_8), 2);
	}

	/** A reply is a vpay document that carries its respCode. */
	public static boolean isValidResponse(String reply) {
		// Substring checks only: any text that contains both markers counts, wherever they appear.
		// A null reply throws NullPointerException.
		return reply.contains("<vpay") && reply.contains("<respCode>");
	}
}
