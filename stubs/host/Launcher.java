// The host launcher: does the device's part, under Robolectric, for one example run.
//   game <bridge> [args]   starts UrbanChaser, has the engine stand-in make that bridge call as on the
//                          player's tap, runs frames and the main looper, and prints the log and the
//                          callbacks the engine received.
// Each part's example is one case of run(), chosen by the first argument.
package host;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.oblaza.urbanchaserdl.GameRenderer;
import com.oblaza.urbanchaserdl.UrbanChaser;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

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
		default:
			System.out.println("usage: game <bridge> [args]");
		}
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
}
