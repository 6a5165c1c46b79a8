/*
 * Wraps one Apache HttpClient for GET calls that share session cookies with the Android WebView
 * cookie store. The constructor fixes ports, timeouts and redirect policy. httpGet writes SDK
 * session cookies into the WebView CookieManager, sends them as the Cookie header and runs the
 * request through execute. On a 200 or 302 reply it copies the client's cookies back with
 * syncCookies, then parses the body through JsonUtils; any other status ends in an
 * AccountException.
 */
package com.sydelix.account.a;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sydelix.account.b.Response;
import com.sydelix.account.c.JsonParser;
import com.sydelix.account.d.AccountException;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.utils.Log2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class RalnevanHttpClient {

  private final DefaultHttpClient client;

  public RalnevanHttpClient() {
    SchemeRegistry schemeRegistry = new SchemeRegistry();
    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

    final BasicHttpParams httpParams = new BasicHttpParams();
    // Stale checking is off, so a pooled connection is not probed before reuse; execute and
    // httpGet prune the pool around each call.
    HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
    // Both the connect and the read timeout are 10 * 1000 = 10000 ms, so a silent server fails the
    // call with an IOException after ten seconds.
    HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
    HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
    HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
    // Redirects are not followed, so a 302 reaches httpGet as its own status and its body is
    // parsed like a 200.
    HttpClientParams.setRedirecting(httpParams, false);

    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
    this.client = new DefaultHttpClient(manager, httpParams);
  }

  /**
   * Appends data to url after a '?' with no further encoding, so data must already be a valid
   * query string; returns whatever the parser builds from the reply body.
   */
  public final Response httpGet(final String url, final JsonParser<? extends Response> parser, final String data) throws AccountException, IOException {
    final HttpGet httpGet = new HttpGet(url + "?" + data);
    httpGet.setHeader("User-Agent", CnEnvironment.userAgent);
    String cookieStr;
    try {
      final CookieManager cookieManager = CookieManager.getInstance();
      // Session cookies go into the WebView store first, so the Cookie header read back below
      // includes them; on API level 14 and above they are also set under sslWebUrl.
      setSessionCookies(cookieManager, CnEnvironment.webHost);

      if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
        setSessionCookies(cookieManager, CnEnvironment.sslWebUrl);
      }

      cookieStr = cookieManager.getCookie(CnEnvironment.webHost);
      Log2.debug("RalnevanHttpClient", "wdp--doHttpsGet url: " + url);
      Log2.info("RalnevanHttpClient", "wdp--cookieStr length:" + (cookieStr != null ? cookieStr.length() : 0));
      httpGet.setHeader("Cookie", cookieStr);
      final HttpResponse response = execute(httpGet);
      Log2.debug("RalnevanHttpClient", "executed HttpsGet for: " + httpGet.getURI().toString());
      final int sc = response.getStatusLine().getStatusCode();
      // Example: a 200 or 302 returns a parsed Response, while a 401, 404 or 500 falls through to
      // the throw below with the status line, such as "HTTP/1.1 404 Not Found", as its message.
      switch (sc) {
        case HttpStatus.SC_OK:
          syncCookies();
          cookieStr = EntityUtils.toString(response.getEntity());
          Log2.info("RalnevanHttpClient", "wdp--content length:" + cookieStr.length());
          return JsonUtils.parseResponse(parser, cookieStr);

        case HttpStatus.SC_UNAUTHORIZED:
          Log2.debug("RalnevanHttpClient", "wdp--HTTP Code: " + HttpStatus.SC_UNAUTHORIZED);
          break;
        case HttpStatus.SC_NOT_FOUND:
          Log2.debug("RalnevanHttpClient", "wdp--HTTP Code: " + HttpStatus.SC_NOT_FOUND);
          break;
        case HttpStatus.SC_MOVED_TEMPORARILY:
          syncCookies();
          cookieStr = EntityUtils.toString(response.getEntity());
          Log2.info("RalnevanHttpClient", "wdp--content length:" + cookieStr.length());
          return JsonUtils.parseResponse(parser, cookieStr);
        default:
          Log2.debug("RalnevanHttpClient", "wdp--Default case for status code reached: " + response.getStatusLine().toString());
      }
      // Otherwise, we must be in an error state.
      response.getEntity().consumeContent();
      throw new AccountException(response.getStatusLine().toString());
    } catch (final UnsupportedEncodingException e) {
      throw new IllegalArgumentException("Unable to encode http parameters.");
    } finally {
      // Runs on success and failure alike; an idle time of 0 ms closes every idle pooled
      // connection, so none is kept between calls.
      client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
    }
  }

  /*
  * Copies the cookies of the HTTP client into the WebView cookie manager.
  */
  private void syncCookies() {
    final List<Cookie> cookies = client.getCookieStore().getCookies();
    final CookieManager cookieManager = CookieManager.getInstance();
    if (!cookies.isEmpty()) {
      String s = "";
      for (int i = 0; i < cookies.size(); i++) {
        if (cookies.get(i) != null) {
          // Only name=value is copied; the cookie's domain, path and expiry are not carried over.
          cookieManager.setCookie(CnEnvironment.webHost, cookies.get(i).getName() + "=" + cookies.get(i).getValue());
          if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
            cookieManager.setCookie(CnEnvironment.sslWebUrl, cookies.get(i).getName() + "=" + cookies.get(i).getValue());
          }
          s += cookies.get(i).getName();
          s += ";";
        }
      }
      Log2.debug("RalnevanHttpClient", "wdp--ResponseCookie: " + s);
    }
    // Runs even when there were no cookies; CookieSyncManager.createInstance must have run
    // earlier, or getInstance throws IllegalStateException.
    CookieSyncManager.getInstance().sync();
  }

  /**
   * Writes the fixed SDK cookies for url into the WebView store. SP_SDK_GAME_ID falls back to a
   * fixed id when clientId is null or blank, while GAME_ID takes clientId as is, so a null
   * clientId gives "GAME_ID=null;".
   */
  private static void setSessionCookies(CookieManager cookieManager, String url) {
    final String gameId = CnEnvironment.clientId;
    boolean flag = (gameId == null || "".equals(gameId.trim()));
    if (flag) {
      cookieManager.setCookie(url, "SP_SDK_GAME_ID=" + "12323");
    } else {
      cookieManager.setCookie(url, "SP_SDK_GAME_ID=" + CnEnvironment.clientId);
    }
    cookieManager.setCookie(url, "SP_SDK_NATIVE=1");
    cookieManager.setCookie(url, "AFF_CODE=" + CnEnvironment.affCode + ";");
    cookieManager.setCookie(url, "VER=" + CnEnvironment.version + ";");
    cookieManager.setCookie(url, "GAME_ID=" + CnEnvironment.clientId + ";");
    cookieManager.setCookie(url, "SP_SDK_TYPE=Android;");
    cookieManager.setCookie(url, "SP_SDK_VERSION=8;");
  }

  /**
   * Prunes expired pooled connections, then runs the request; on an IOException the request is
   * aborted so its connection is released, and the exception is rethrown.
   */
  private HttpResponse execute(final HttpRequestBase request) throws IOException {
    Log2.debug("RalnevanHttpClient", "executing HttpRequest for: " + request.getURI().toString());
    try {
      client.getConnectionManager().closeExpiredConnections();
      return client.execute(request);
    } catch (final IOException e) {
      request.abort();
      throw e;
    }
  }
}
