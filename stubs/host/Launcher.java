// The host launcher: does the device's part, under Robolectric, for one example run.
//   game <bridge> [args]   starts UrbanChaser (signed in to the platform server stand-in), has the
//                          engine stand-in make that bridge call as on the player's tap, runs frames
//                          and the main looper, and prints the log, whether the banner shows and
//                          the callbacks the engine received.
//   pay <chargePoint> <price> [channel]
//                          starts a payment through the selrovan PayPage from a plain host Activity
//                          against the payment server stand-in, pays with the channel if one is given
//                          (refused: the stand-in takes no money), leaves, and prints the host's result.
//   vpay <base64 order>    starts the card-payment plug-in's VPaySplashActivity with that order and
//                          prints what it shows and what it returns.
//   badge <unread>         starts the Papaya server stand-in with that unread count for the player,
//                          points the SDK at it, shows PPYLogoView in a plain Activity, and prints the
//                          badge it draws and what a click on it opens.
//   alipay <price> <title> <description>
//                          starts AlipayWrapper with those values (the Alipay client logs what it is
//                          handed and its answer).
// Each part's example is one case of run(), chosen by the first argument.
package host;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalvedex.si.ContextHolder;
import com.jalvedex.si.S;
import com.jalvedex.social.PPYLogoView;
import com.jalvedex.social.PPYSession;
import com.oblaza.urbanchaserdl.HQAdView;
import com.oblaza.urbanchaserdl.UrbanChaser;
import com.ralnevan.android.cn.autoupdate.DownloadService;
import com.ralnevan.android.core.CnWebDialog;
import com.ralnevan.standin.PlatformServer;
import com.ralnevan.standin.RalnevanCore;
import com.selrovan.pay.mobile.appchinasecservice.PayPage;
import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.utils.AppInfo;
import com.selrovan.pay.server.PayServer;

import alipay.AlipayWrapper;

import cn.torsazo.vpay.activity.VPaySplashActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameEngine.class, instrumentedPackages = "com.oblaza.urbanchaserdl")
public class Launcher
{
	public static void main(String[] args)
	{
		System.setProperty("launcher.args", String.join("\n", args));
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure f : result.getFailures()) System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		String[] args = System.getProperty("launcher.args", "").split("\n");
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		switch (args[0])
		{
		case "game":
			game(rest);
			break;
		case "pay":
			pay(rest);
			break;
		case "vpay":
			vpay(rest[0]);
			break;
		case "badge":
			badge(Integer.parseInt(rest[0]));
			break;
		case "alipay":
			ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication());
			new AlipayWrapper().start(rest[0], rest[1], rest[2]);
			break;
		default:
			System.out.println("usage: game <bridge> [args] | pay <chargePoint> <price> [channel] | vpay <base64 order>"
					+ " | badge <unread> | alipay <price> <title> <description>");
		}
	}

	private static void pay(String[] order)
	{
		try
		{
			PayServer.start(RuntimeEnvironment.getApplication()).addWares(order[0], order[0], Integer.parseInt(order[1]), 0);
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			new PayPage(host).pay(new AppInfo("example", "key"), order[0], order[0], 1,
					result -> System.out.println("host received: code " + result.code + " " + result.message));
			while (shadowOf(host).peekNextStartedActivity() == null) idleAWhile();
			PayActivity page = Robolectric.buildActivity(PayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
			while (page.order == null) idleAWhile();
			String[] channels = page.order.channels.split("#");
			for (int i = 0; order.length > 2 && i < channels.length; i++)
			{
				if (!channels[i].startsWith(order[2] + ":")) continue;
				((GridView) page.findViewById(com.oblaza.urbanchaserdl.R.id.pay_grid)).performItemClick(null, i, i);
				((ViewGroup) page.mainLayout2.getChildAt(0)).getChildAt(1).performClick();
				for (int n = 0; n < 100; n++) idleAWhile();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			page.finishWithResult(0);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void game(String[] tap)
	{
		try
		{
			startGame();
			GameEngine.onTap = tap;
			long now = SystemClock.uptimeMillis();
			UrbanChaser.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
			UrbanChaser.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 240, 0));
			frames(() -> !GameEngine.received.isEmpty() || ShadowDialog.getLatestDialog() instanceof CnWebDialog);
			if (ShadowDialog.getLatestDialog() instanceof CnWebDialog)
			{
				CnWebDialog screen = (CnWebDialog) ShadowDialog.getLatestDialog();
				System.out.println("screen shown: " + screen.getClass().getSimpleName() + "; the player closes it");
				screen.onCloseClicked();
				frames(() -> !screen.isShowing());
				System.out.println("screen " + (screen.isShowing() ? "still shown" : "closed"));
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		System.out.println("banner: " + (HQAdView.mAdView.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		System.out.println("engine received:");
		for (String callback : GameEngine.received) System.out.println("  " + callback);
	}

	/**
	 * The device's part in starting the game: the platform server stand-in, a granted phone-state
	 * permission and mounted storage, then UrbanChaser's start, its GL surface, and frames until it
	 * has signed in.
	 */
	public static PlatformServer startGame() throws Exception
	{
		PlatformServer server = new PlatformServer();
		System.setProperty("ralnevan.server.url", server.url());
		RalnevanCore.reset(); // the native library's start, which reads that setting
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownloadService.class));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(UrbanChaser.class).setup();
		UrbanChaser.mView.m_GameRender.onSurfaceCreated(null, null);
		UrbanChaser.mView.m_GameRender.onSurfaceChanged(null, 800, 480);
		frames(() -> ShadowLog.getLogsForTag("UrbanChaser").stream().anyMatch(log -> log.msg.startsWith("logged in as")));
		return server;
	}

	/** Runs frames and the main looper, for at most five seconds, until done; then a few more. */
	public static void frames(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 500 && !done.call(); i++) idleAWhile();
		for (int i = 0; i < 10; i++) idleAWhile();
	}

	private static void idleAWhile() throws InterruptedException
	{
		Thread.sleep(10);
		if (UrbanChaser.mView != null) UrbanChaser.mView.m_GameRender.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void badge(int unread)
	{
		try
		{
			PapayaServer server = new PapayaServer();
			server.unread.put(String.valueOf(PPYSession.getInstance().getUID()), unread);
			S.cR = server.base;
			ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication());
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			PPYLogoView logo = new PPYLogoView(host);
			logo.setImageBitmap(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
			host.setContentView(logo);
			frames(() -> !ShadowLog.getLogsForTag("Papaya").isEmpty());
			final StringBuilder badge = new StringBuilder();
			logo.draw(new Canvas(Bitmap.createBitmap(logo.getWidth(), logo.getHeight(), Bitmap.Config.ARGB_8888))
			{
				@Override
				public void drawText(String text, float x, float y, Paint paint)
				{
					badge.append(text);
				}
			});
			System.out.println("badge: " + (badge.length() == 0 ? "none" : badge));
			logo.performClick();
			Intent opened = shadowOf(host).getNextStartedActivity();
			System.out.println("click opens: " + opened.getAction() + " " + opened.getDataString());
			server.stop();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void vpay(String order)
	{
		Intent start = new Intent(RuntimeEnvironment.getApplication(), VPaySplashActivity.class).putExtra("xml", order);
		Activity splash = Robolectric.buildActivity(VPaySplashActivity.class, start).setup().get();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("shown: " + shadowOf(shown).getTitle() + " " + shadowOf(shown).getMessage());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent reply = shadowOf(splash).getResultIntent();
		System.out.println("returned: " + shadowOf(splash).getResultCode() + (reply == null ? "" : " " + reply.getStringExtra("xml"))
				+ (splash.isFinishing() ? ", plug-in closed" : ""));
	}
}
