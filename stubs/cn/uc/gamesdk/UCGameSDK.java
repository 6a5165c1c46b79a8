// Stand-in for the closed UC game SDK jar (UCGameSDK). UC's servers are not rebuilt: init succeeds while
// the device has a network, login signs the player in for the game given at init, and a charge is paid
// only with what a test's own call lets the player pay (by default nothing: the listener gets no order).
package cn.uc.gamesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK
{
	private static final UCGameSDK SDK = new UCGameSDK();
	private GameParamInfo params;

	/** What the player pays on UC's charge screen: nothing unless a test's own call sets it. */
	public static float playerPays;

	public static UCGameSDK defaultSDK()
	{
		return SDK;
	}

	public void setFullScreen(boolean fullScreen)
	{
		// The stand-in shows no screens of its own.
	}

	public void initSDK(Context ctx, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException
	{
		if (listener == null) throw new UCCallbackListenerNullException();
		NetworkInfo net = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net == null || !net.isConnected())
		{
			listener.callback(-100, "init failed: no network");
			return;
		}
		params = info;
		listener.callback(0, "init ok");
	}

	public void login(Context ctx, UCCallbackListener<String> listener) throws UCCallbackListenerNullException
	{
		if (listener == null) throw new UCCallbackListenerNullException();
		if (params == null) listener.callback(-10, "login before init");
		else listener.callback(0, "sid-" + params.getGameId() + "-" + params.getServerId());
	}

	public void pay(Context ctx, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException
	{
		if (listener == null) throw new UCCallbackListenerNullException();
		if (playerPays > 0)
		{
			listener.callback(0, new OrderInfo(playerPays));
			return;
		}
		Log.v("UCGameSDK", "pay not made: " + info);
		listener.callback(-500, null);
	}
}
