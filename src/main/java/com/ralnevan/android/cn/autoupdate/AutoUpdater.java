/*
 * Checks a remote server for a newer build of the host app and, with the user's consent, downloads
 * it and broadcasts its file path for installation. startDownload binds DownloadService, and once
 * it is bound the handler runs UpdateCheckTask unless the service's download thread is still
 * alive, then unbinds. The task fetches and parses the update JSON off the main thread. Its
 * onPostExecute shows a dialog whose buttons install an already verified file, start a visible or
 * hidden download, close the activity for a forced update, or park the update until wifi connects.
 * Receivers registered in the constructor are released through unregisterReceivers.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralnevan.android.utils.Log2;

public final class AutoUpdater
{
  /**
   * Relative download folder; the constructor appends the package name and a slash, and callers
   * append the update version, so a download goes to savePath + version.
   */
  String savePath = ".ralnevan-cn/";
  /**
   * Set only in onServiceConnected and read by the handler, so it is valid only after a bind
   * succeeded.
   */
  private DownloadService downloadService;
  private boolean registered;
  Activity activity;
  Handler handler;
  /**
   * An update the user declined while off wifi; the wifi listener downloads it once wifi connects,
   * then clears it.
   */
  UpdateInfo pendingUpdate;
  /**
   * serviceBound and downloadRequested let startDownload reuse an existing binding or bind anew,
   * and keep the handler from acting on message 1 when no check was asked for.
   */
  boolean serviceBound = false;
  boolean downloadRequested = false;
  boolean wifiPending = false;
  private String affCode;

  public AutoUpdater(Activity activity, String affCode)
  {
    this.activity = activity;
    this.affCode = affCode;
    this.savePath = (this.savePath + activity.getPackageName() + "/");
    Log2.info("SDKHelper", "save path without version :" + this.savePath);

    // Registering here means completed downloads and wifi changes are seen for as long as this
    // object lives; unregisterReceivers undoes it.
    this.downloadReceiver.register(activity, this.downloadListener);

    ConnectionChangeReceiver.registerConnectionReceiver(activity, this.connectivityReceiver);

    this.connectivityReceiver.setListener(this.connectivityListener);

    this.handler = new Handler()
    {
      public final void handleMessage(Message msg)
      {
        // message 1: the download service is bound and an update check was requested
        if ((msg.what == 1) && (AutoUpdater.this.downloadRequested))
        {
          // A live download thread in the service means an update is already underway, so no new
          // check is started.
          if ((AutoUpdater.this.downloadService.currentDownload == null) || (!AutoUpdater.this.downloadService.currentDownload.isAlive()))
            new AutoUpdater.UpdateCheckTask().execute(new String[0]);
          else {
            Log2.info("SDKHelper", "alreadly download do nothing");
          }
          // The binding is needed only to inspect the current download, so it is dropped right
          // away and both flags are reset so that the next startDownload binds again.
          AutoUpdater.this.activity.unbindService(AutoUpdater.this.serviceConnection);
          AutoUpdater.this.serviceBound = false;
          AutoUpdater.this.downloadRequested = false;
        }
        super.handleMessage(msg);
      }
    };
    this.registered = true;
  }

  private ServiceConnection serviceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      DownloadService.LocalBinder binder = (DownloadService.LocalBinder)service;
      AutoUpdater.this.downloadService = binder.getService();
      AutoUpdater.this.serviceBound = true;

      // Control passes to the handler instead of acting here, and the handler checks
      // downloadRequested before doing anything.
      AutoUpdater.this.handler.sendEmptyMessage(1);
    }

    public final void onServiceDisconnected(ComponentName name) {
      AutoUpdater.this.serviceBound = false;
    }
  };

  DownloadServiceReceiver downloadReceiver = new DownloadServiceReceiver();
  ConnectionChangeReceiver connectivityReceiver = new ConnectionChangeReceiver();

  ConnectionChangeReceiver.WifiConnectedListener connectivityListener = new ConnectionChangeReceiver.WifiConnectedListener()
  {
    public final void onWifiConnected()
    {
      // Acts only when the dialog's negative button parked a non-forced update.
      if ((AutoUpdater.this.wifiPending) && (AutoUpdater.this.pendingUpdate != null) && (AutoUpdater.this.pendingUpdate.updateFlag == 1)) {
        boolean updateExist = AutoUpdater.this.isUpdateDownloaded(AutoUpdater.this.pendingUpdate);

        if (updateExist)
          Log2.debug("SDKHelper", "wifi conntected file exist do nothing");
        else {
          Log2.debug("SDKHelper", "wifi connected :do hide download");
          // true hides the download notice, since the user did not ask for this download.
          AutoUpdater.this.startDownloadService(AutoUpdater.this.pendingUpdate.downloadUrl, AutoUpdater.this.savePath + AutoUpdater.this.pendingUpdate.version, true);
        }
        AutoUpdater.this.pendingUpdate = null;
        AutoUpdater.this.wifiPending = true;
      }
    }
  };
  DownloadServiceReceiver.DownloadCompleteListener downloadListener = new DownloadServiceReceiver.DownloadCompleteListener()
  {
    public final void onDownloadComplete(String filePath)
    {
      Log2.info("SDKHelper", "receive file path:" + filePath);
      // Only APK files are passed on, in the filePath extra of the same install broadcast the
      // dialog sends for an already downloaded file.
      if (filePath.endsWith(".apk")) {
        Intent intent = new Intent("com.sydelix.nativesdk.install.sdk");
        intent.putExtra("filePath", filePath);
        AutoUpdater.this.activity.sendBroadcast(intent);
      }
    }
  };

  public final void unregisterReceivers()
  {
    if (this.registered && !this.activity.isFinishing() && !this.activity.isDestroyed()) { // a gone activity's receivers went with it
      this.activity.unregisterReceiver(this.downloadReceiver);
      this.activity.unregisterReceiver(this.connectivityReceiver);
    }
  }

  /**
   * Reports whether a complete copy of the update already exists under external storage. The file
   * name is the URL from its last slash onward, so dl_url ending in /app.apk with version 2.1
   * gives external storage + "/" + savePath + "2.1/app.apk". downloadUrl must contain a slash,
   * because lastIndexOf otherwise returns -1 and substring throws.
   */
  private boolean isUpdateDownloaded(UpdateInfo updateInfo) {
    String apkName = updateInfo.downloadUrl.substring(updateInfo.downloadUrl.lastIndexOf("/"), updateInfo.downloadUrl.length());
    Log2.debug("SDKHelper", "apk name:" + apkName);
    String filePath = Environment.getExternalStorageDirectory() + "/" + this.savePath + updateInfo.version + apkName;
    Log2.info("SDKHelper", "check path with version :" + filePath);
    File file = new File(filePath);
    if ((file.exists()) && (file.isFile())) {
      String sdkmd5 = Md5Util.fileMd5(filePath);
      // A file whose MD5 differs from the server's is deleted, so the caller falls through to a
      // fresh download instead of installing a partial or stale file.
      if (updateInfo.md5.equals(sdkmd5)) {
        return true;
      }
      file.delete();
    }
    return false;
  }

  /**
   * Starts an update check. If the service is already bound, the handler is signalled directly;
   * otherwise BIND_AUTO_CREATE creates the service, and onServiceConnected sends the same message.
   */
  public final void startDownload()
  {
    this.downloadRequested = true;
    if (this.serviceBound) {
      this.handler.sendEmptyMessage(1);
    } else {
      Intent bindIntent = new Intent(this.activity, DownloadService.class);
      boolean result = this.activity.bindService(bindIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
      Log2.debug("SDKHelper", "connected:" + result);
    }
  }

  /**
   * Runs on the AsyncTask's background thread because it blocks on network I/O. Returns null for a
   * status of 400 or above or for any caught failure, including a missing JSON key, since getInt
   * and getString throw JSONException.
   */
  private UpdateInfo fetchUpdateInfo()
  {
    PackageManager pm = this.activity.getPackageManager();
    URLConnection connection = null;
    try
    {
      PackageInfo packageInfo = pm.getPackageInfo(this.activity.getPackageName(), 0);
      String versionName = packageInfo.versionName;
      // the update host; the system property ralnevan.server.url points it at another server
      String urlString = System.getProperty("ralnevan.server.url", "https://update.example") + "/_chk_app_update?affcode=" + this.affCode + "&version=" + versionName;

      Log2.info("SDKHelper", "check url:" + urlString);

      URL url = new URL(urlString); connection = ((HttpURLConnection)url.openConnection());
      InputStream inputStream = connection.getInputStream();
      connection.connect();
      int code = ((HttpURLConnection)connection).getResponseCode();
      if (code >= 400) {
        Log2.error("SDKHelper", "获取sdk url：连接失败");
        ((HttpURLConnection)connection).disconnect();
        inputStream.close();
        return null;
      }
      byte[] jsonByte = readAll(inputStream);
      String jsonStr = new String(jsonByte, "UTF-8");
      Log2.info("SDKHelper", "return data:" + jsonStr);

      UpdateInfo updateInfo = new UpdateInfo();
      JSONObject object = new JSONObject(jsonStr);
      // The update_infor object is read only when update is 1; otherwise version, downloadUrl and
      // md5 keep their empty defaults, which UpdateCheckTask treats as no usable update.
      updateInfo.updateFlag = object.getInt("update");
      updateInfo.forceFlag = object.getInt("force_flag");
      if (updateInfo.updateFlag == 1) {
        JSONObject inforObject = object.getJSONObject("update_infor");
        updateInfo.releaseNote = inforObject.getString("release_note");
        updateInfo.version = inforObject.getString("version");
        updateInfo.downloadUrl = inforObject.getString("dl_url");
        updateInfo.md5 = inforObject.getString("md5");
        Log2.debug("SDKHelper", "download apk url :" + updateInfo.downloadUrl);
      }
      ((HttpURLConnection)connection).disconnect();
      inputStream.close();
      return updateInfo;
    } catch (PackageManager.NameNotFoundException e) {
      Log2.error("SDKHelper", "can't get version name");
      e.printStackTrace();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } finally {
      if (connection != null) {
        ((HttpURLConnection)connection).disconnect(); // closes its stream too
      }
    }
    return null;
  }

  /**
   * Does nothing when there is no active connection or the URL is empty. Otherwise it starts
   * DownloadService with the URL, the relative target folder, the hide flag and the launching
   * activity's class name as extras.
   */
  private void startDownloadService(String sdkurl, String savePath, boolean hide)
  {
    Log2.info("SDKHelper", "save path with version before download:" + savePath);
    ConnectivityManager connectivityManager = (ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    boolean canDownload = ((activeNetInfo != null) && (activeNetInfo.isConnectedOrConnecting()));

    if (canDownload)
      if (sdkurl.equals(""))
      {
        Log2.error("SDKHelper", "sdkurl is null");
      } else {
        Intent downloadServiceIntent = new Intent(this.activity, DownloadService.class);
        downloadServiceIntent.putExtra("key_hide_notice", hide);
        downloadServiceIntent.putExtra("KeyDownloadURL", sdkurl);
        downloadServiceIntent.putExtra("KeyDownloadPATH", savePath);
        // Rebuilds a full class name by prefixing the package to getLocalClassName.
        String activityName = this.activity.getPackageName() + "." + this.activity.getLocalClassName();
        Log2.debug("SDKHelper", "ActivityName:" + activityName);
        Log2.debug("SDKHelper", "PackageName:" + this.activity.getPackageName());
        downloadServiceIntent.putExtra("ActivityName", activityName);
        this.activity.startService(downloadServiceIntent);
      }
  }

  // reads the whole stream into memory and closes it
  private static byte[] readAll(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    // Reads in 1024-byte chunks until read returns -1; for example, 2500 bytes that arrive at once
    // come back as reads of 1024, 1024 and 452.
    while (true) {
      int read = in.read(buffer);
      if (read == -1) {
        out.close();
        in.close();
        return out.toByteArray();
      }
      out.write(buffer, 0, read);
    }
  }

  /**
   * Parsed server reply. String fields default to empty rather than null, and an updateFlag or
   * forceFlag of 1 means an update exists or is mandatory.
   */
  final class UpdateInfo
  {
    String releaseNote = "";
    String version = "";
    String downloadUrl = "";
    int updateFlag = 0;
    int forceFlag = 0;
    String md5 = "";

    UpdateInfo() {
    }
  }

  final class UpdateCheckTask extends AsyncTask
  {
    UpdateCheckTask()
    {
    }

    protected final Object doInBackground(Object[] params)
    {
      AutoUpdater.UpdateInfo info = AutoUpdater.this.fetchUpdateInfo();
      // A null result or a missing URL or version triggers exactly one more request. A reply with
      // update other than 1 leaves both empty, so it also gets the second request before ending as
      // null.
      if ((info == null) || (info.downloadUrl == null) || (info.version == null) || (info.downloadUrl.equals("")) || (info.version.equals("")))
      {
        info = AutoUpdater.this.fetchUpdateInfo();
      }

      if ((info != null) && (info.downloadUrl != null) && (info.version != null) && (!info.downloadUrl.equals("")) && (!info.version.equals(""))) {
        if ((info.releaseNote == null) || (info.releaseNote.equals(""))) {
          // A default prompt replaces an empty release note so that the dialog always has a
          // message.
          info.releaseNote = "检测到新版，是否更新?";
        }
      }
      else
        info = null;
      return info;
    }

    protected final void onPostExecute(Object result)
    {
      final AutoUpdater.UpdateInfo updateInfo = (AutoUpdater.UpdateInfo)result;

      // The dialog is skipped if the activity is finishing, since it needs a live window to show
      // in.
      if ((updateInfo != null) && (updateInfo.updateFlag == 1) && (!AutoUpdater.this.activity.isFinishing())) {
        AlertDialog dialog = new AlertDialog.Builder(AutoUpdater.this.activity).setTitle("升级提示").setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            boolean updateExist = AutoUpdater.this.isUpdateDownloaded(updateInfo);
            if (updateExist) {
              // Rebuilds the same path that isUpdateDownloaded just verified, so the install
              // broadcast points at the checked file.
              String filePath = Environment.getExternalStorageDirectory() + "/" + AutoUpdater.this.savePath + updateInfo.version + updateInfo.downloadUrl.substring(updateInfo.downloadUrl.lastIndexOf("/"), updateInfo.downloadUrl.length());
              Intent intent = new Intent("com.sydelix.nativesdk.install.sdk");
              intent.putExtra("filePath", filePath);
              AutoUpdater.this.activity.sendBroadcast(intent);
              Log2.info("SDKHelper", "file exist do install");
            } else {
              // false keeps the download notice visible, since the user accepted the update.
              AutoUpdater.this.startDownloadService(updateInfo.downloadUrl, AutoUpdater.this.savePath + updateInfo.version, false);
            }
          }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            // Declining a forced update closes the activity.
            if (updateInfo.forceFlag == 1) {
              AutoUpdater.this.activity.finish();
            } else {
              ConnectivityManager connectivityManager = (ConnectivityManager)AutoUpdater.this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
              NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
              // On wifi, a declined update is still fetched in the background with its notice
              // hidden.
              boolean hide = (wifiNetInfo != null) && (wifiNetInfo.isConnected());
              if (hide) {
                boolean updateExist = AutoUpdater.this.isUpdateDownloaded(updateInfo);
                if (updateExist)
                  Log2.info("SDKHelper", "file exist do nothing");
                else {
                  Log2.debug("SDKHelper", "is wifi conntected hide download file");
                  AutoUpdater.this.startDownloadService(updateInfo.downloadUrl, AutoUpdater.this.savePath + updateInfo.version, true);
                }
              } else {
                // no wifi yet: remember the update and download it once wifi connects
                AutoUpdater.this.pendingUpdate = updateInfo;
                AutoUpdater.this.wifiPending = true;
              }
            }
          }
        }).setMessage(updateInfo.releaseNote).create();
        dialog.show();
      }
    }
  }
}
