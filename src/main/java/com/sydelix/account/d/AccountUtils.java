/*
 * Static helpers for the account flow: trimming input, showing a login toast from a layout looked
 * up by name, saving a session token to a fixed file on external storage and reading it back,
 * reading device identifiers, and encoding strings. saveToken and loadToken are both synchronized
 * on the class, so a write and a read of the token file never interleave. loadToken rebuilds the
 * token by passing the text that saveToken wrote with SessionToken.toString to SessionToken.parse.
 */
package com.sydelix.account.d;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelix.account.b.SessionToken;
import com.ralnevan.android.core.CnResourceLocator;
import com.ralnevan.android.utils.Encrypt;
import com.ralnevan.android.utils.Log2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

/** This class provides multiple methods.*/

public final class AccountUtils {

	/** Returns a new string without all leading and trailing whitespaces.  
	 * @param input is the original string. ex: "  abcde  r  "
	 * @return The trimmed string,ex:"abcde  r" 
	 */
	public static String trimOrEmpty(String input){
		// Null maps to the empty string, so callers can chain string calls without a null check.
		return input == null ? "" : input.trim();
	}

	/** Shows a toast with the name of the current user.  
	 * @param activity The activity which starts this method. 
	 * @param userName The name of current user.
	 * @param hidePromptInfo Whether the modify prompt of the toast should be hidden.
	 */
	public static void showToast(Activity activity,String userName,boolean hidePromptInfo){
		LayoutInflater inflater = activity.getLayoutInflater();
		CnResourceLocator cnrl = CnResourceLocator.getInstance();
        // Layout and view ids are resolved by name at run time through CnResourceLocator, not
        // through compiled R constants.
        View layout = inflater.inflate(cnrl.layoutType.getResourceId("mbga_toast"),
                (ViewGroup) activity.findViewById(cnrl.idType.getResourceId("toast_layout_root")));
		TextView modifyToast = (TextView)layout.findViewById(cnrl.idType.getResourceId("toast_modify_prompt"));
		TextView nameToast = (TextView)layout.findViewById(cnrl.idType.getResourceId("toast_username"));
		nameToast.setText(userName);
		// A true flag removes the modify prompt from the layout (GONE), so only the user name line
		// is shown.
		if(hidePromptInfo == true)
			modifyToast.setVisibility(View.GONE);
		Toast toast = new Toast(activity.getApplicationContext());
        // The toast sits at the bottom centre, raised 50 pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
	}
	
	/** Writes the token,name and user_id to disk.  
	 * @param st The SessionToken which includes information such as token,name and user_id.
	 */
	public synchronized static void saveToken(SessionToken st){
		Log2.debug("Utility","wdp-- *****write Token");
		// Nothing is written unless both the token and the user id are non-blank, so a blank login
		// leaves any stored token file as it was.
		if(st.getToken()==null || "".equals(st.getToken().trim()) || st.getUserId() == null || "".equals(st.getUserId().trim()))
			return;
		try {
			String savePath = Environment.getExternalStorageDirectory()+"/.ralnevan-cn/";
			File dir = null;
			File outF = null;
			OutputStreamWriter osw = null;
			// The file is written only when external storage is mounted; otherwise the method
			// returns with nothing saved and no signal.
			if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
				dir = new File(savePath);
				outF = new File(savePath+"ralnevan.tn");
				if(!dir.exists())
					dir.mkdirs();
				if(!outF.exists())
					outF.createNewFile();
				// FileOutputStream without append truncates the file, so each save fully replaces
				// the previous token; the finally block closes the writer even when write throws.
				osw = new OutputStreamWriter(new FileOutputStream(outF));
				try {
					osw.write(st.toString());
				} finally {
					osw.close();
				}
			}
		}
		catch (Exception e) {
			// Every I/O failure ends here after a stack trace, so callers cannot tell whether the
			// save succeeded.
			e.printStackTrace();
		}
	}

	/** Reads the token,name and user_id and return the intact SessionToken. 
	 * @return The SessionToken, or null if the file is missing or cannot be read.
	 */
	public synchronized static SessionToken loadToken(){
		SessionToken st = null;
		StringBuffer sb = new StringBuffer();
		try {
			String savePath = Environment.getExternalStorageDirectory()+"/.ralnevan-cn/";
			File dir = null;
			File file = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			// If storage is not mounted this block is skipped, and the method returns an empty,
			// unparsed SessionToken rather than null.
			if(android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())){
				file = new File(savePath+"ralnevan.tn");
				// A missing file returns null, which differs from the unmounted case above.
				if(!file.exists())
					return st;
				dir = new File(savePath+"ralnevan.tn");
				isr = new InputStreamReader(new FileInputStream(file));
				br = new BufferedReader(new InputStreamReader(new FileInputStream(dir)));
				String line = "";
				while((line = br.readLine())!= null){
					// Lines are joined without separators, so a token written across several lines
					// is parsed as one string.
					sb.append(line);
				}
				isr.close();
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read failure returns null.
			return st;
		}
		st = new SessionToken();
		// A blank file still yields a non-null SessionToken that was never parsed.
		if(!"".equals(sb.toString().trim())){
			st.parse(sb.toString().trim());
		}
		Log2.debug("Utility","wdp-- *****Read Token");
		return st;
	}

    /* "ro.serialno"
    * @return The serial number of current device. 
    */
	public static String getSerialNumber(){
		String serial = "";
		try {
			// SystemProperties is not public platform API, so it is reached by reflection; the
			// static get ignores the receiver c that is passed to invoke.
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get =c.getMethod("get",String.class, String.class );
			// Gives "unknown" when the property is unset and the empty string when the reflective
			// call fails.
			serial = (String)(get.invoke(c, "ro.serialno", "unknown" ));
		} catch (Exception e) {
		}
		return serial;
	}
	 
	 
   /* "android_id"
    * @param context The Application context.
    * @return device identifier.
    */
	public static String getAndroidId(Context context){		
		String android_id = "";
		try {
			// Any exception leaves the empty string as the result.
			android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		return android_id;
	}
	
	public static String encrypt(String str) {
		// The Encrypt.getInstance call runs before the static encodeString, and its return value
		// is not used.
		Encrypt.getInstance();
		return Encrypt.encodeString(str);
	}
	
}
