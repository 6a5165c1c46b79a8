/*
 * Gates android.util.Log by level with one private static flag per level, and only error is on at
 * start. info and warn stay off, because nothing in this class changes them. The verbose and debug
 * setters switch the Java flag and also send a JSON command to native code through
 * JNIProxy.callNative, so native logging follows the same setting.
 */
package com.ralnevan.android.utils;

import android.util.Log;

import com.ralnevan.android.JNIProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log utility class
 */
public final class Log2
{
  private static boolean verboseEnabled = false;
  private static boolean debugEnabled = false;
  private static boolean infoEnabled = false;
  private static boolean warnEnabled = false;
  private static boolean errorEnabled = true;

  public static void verbose(String tag, String msg)
  {
    if (verboseEnabled) Log.v(tag, msg);
  }

  public static void verbose(String tag, String msg, Throwable tr)
  {
    if (verboseEnabled) Log.v(tag, msg, tr);
  }

  public static void debug(String tag, String msg)
  {
    if (debugEnabled) Log.d(tag, msg);
  }

  public static void debug(String tag, String msg, Throwable tr)
  {
    if (debugEnabled) Log.d(tag, msg, tr);
  }

  public static void info(String tag, String msg)
  {
    if (infoEnabled) Log.i(tag, msg);
  }

  public static void info(String tag, String msg, Throwable tr)
  {
    if (infoEnabled) Log.i(tag, msg, tr);
  }

  public static void warn(String tag, String msg)
  {
    if (warnEnabled) Log.w(tag, msg);
  }

  public static void warn(String tag, String msg, Throwable tr)
  {
    if (warnEnabled) Log.w(tag, msg, tr);
  }

  public static void error(String tag, String msg)
  {
     if (errorEnabled) Log.e(tag, msg);  
  }

  public static void error(String tag, String msg, Throwable tr)
  {
    if (errorEnabled) Log.e(tag, msg, tr);
  }

  /**
   * Enable SDK's debug message log output, here and on the native side.
   * 
   * @param enable
   */
  static public void setDebugLogEnabled(boolean enable)
  {
    // The Java flag is set before the native call, so it changes even if building the JSON fails.
    debugEnabled = enable;
   
    try {
       JSONObject o = new JSONObject();
       // The ordinal of NativeFunctions identifies the native function, so reordering that enum
       // changes what is called.
       o.put("method", JNIProxy.NativeFunctions.SET_DEBUG_LOG_ENABLED.ordinal());
       o.put("enabled", enable);
       JNIProxy.callNative(o.toString()); 
    } catch (JSONException e1) {
       // This error is logged at verbose level, so it appears only when verbose logging is already
       // on.
       verbose("MLog", "json serialize error:", e1);
    }
    
  }

  /**
   * Enable SDK's verbose message log output, here and on the native side.
   * 
   * @param enable
   */
  static public void setVerboseLogEnabled(boolean enable)
  {
    // Because the flag is set first, a serialization error below is logged exactly when verbose is
    // being enabled.
    verboseEnabled = enable;
    
    try {
       JSONObject o = new JSONObject();
       o.put("method", JNIProxy.NativeFunctions.SET_VERBOSE_LOG_ENABLED.ordinal());
       o.put("enabled", enable);
       JNIProxy.callNative(o.toString()); 
    } catch (JSONException e1) {
       verbose("MLog", "json serialize error:", e1);
    }
    
  }
}
