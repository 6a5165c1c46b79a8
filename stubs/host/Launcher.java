// The host launcher: does the device's part, under Robolectric, for one example run.
//   game <bridge> [args]   starts UrbanChaser, has the engine stand-in make that bridge call as on the
//                          player's tap, runs frames and the main looper, and prints the log and the
//                          callbacks the engine received.
//   pay <chargePoint> <price> [channel]
//                          starts a payment through the selrovan PayPage from a plain host Activity
//                          against the payment server stand-in, pays with the channel if one is given
//                          (refused: the stand-in takes no money), leaves, and prints the host's result.
//   vpay <base64 order>    starts the card-payment plug-in's VPaySplashActivity with that order and
//                          prints what it shows and what it returns.
// Each part's example is one case of run(), chosen by the first argument.
package host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.oblaza.urbanchaserdl.GameRenderer;
import com.oblaza.urbanchaserdl.UrbanChaser;
import com.selrovan.pay.mobile.appchinasecservice.PayPage;
import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.utils.AppInfo;
import com.selrovan.pay.server.PayServer;

import cn.torsazo.vpay.activity.VPaySplashActivity;

import java.util.Arrays;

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
		default:
			System.out.println("usage: game <bridge> [args] | pay <chargePoint> <price> [channel] | vpay <base64 order>");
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

	private static void idleAWhile() throws InterruptedException
	{
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void game(String[] tap)
	{
		Robolectric.buildActivity(UrbanChaser.class).setup();
		GameRenderer renderer = UrbanChaser.mView.m_GameRender;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		GameEngine.onTap = tap;
		long now = SystemClock.uptimeMillis();
		UrbanChaser.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
		UrbanChaser.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 400, 240, 0));
		for (int frame = 0; frame < 10; frame++)
		{
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("engine received:");
		for (String callback : GameEngine.received) System.out.println("  " + callback);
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
