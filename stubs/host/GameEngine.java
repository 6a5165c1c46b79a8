// Stand-in for the game's native engine (the native methods of GameRenderer), as a Robolectric shadow.
// It draws nothing: it records each SDK result it is handed, and on the player's tap it makes the bridge
// call named in onTap (bridge name, then its arguments), as the engine would.
package host;

import android.view.MotionEvent;

import com.oblaza.urbanchaserdl.GameRenderer;
import com.oblaza.urbanchaserdl.UrbanChaser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameRenderer.class)
public class GameEngine
{
	public static final List<String> received = new ArrayList<String>();
	public static String[] onTap;

	@Implementation
	protected static void nativeTouch(int action, float x, float y) throws Exception
	{
		if (action != MotionEvent.ACTION_UP || onTap == null || onTap.length == 0) return;
		for (Method m : UrbanChaser.class.getMethods())
		{
			if (!m.getName().equals(onTap[0]) || m.getParameterCount() != onTap.length - 1) continue;
			Object[] args = new Object[onTap.length - 1];
			for (int i = 0; i < args.length; i++)
			{
				args[i] = m.getParameterTypes()[i] == int.class ? Integer.parseInt(onTap[i + 1]) : onTap[i + 1];
			}
			m.invoke(null, args);
			return;
		}
		throw new IllegalArgumentException("no bridge " + String.join(" ", onTap));
	}

	private static void receive(String callback, Object... args)
	{
		StringBuilder s = new StringBuilder(callback).append('(');
		for (int i = 0; i < args.length; i++) s.append(i > 0 ? ", " : "").append(args[i]);
		received.add(s.append(')').toString());
	}

	@Implementation
	protected static void nativeAmazonProductCount(int count) { receive("Amazon_ProductCount", count); }
	@Implementation
	protected static void nativeAmazonProductInfo(int index, String sku, String price) { receive("Amazon_ProductInfo", index, sku, price); }
	@Implementation
	protected static void nativeAmazonGetProductListFinished() { receive("Amazon_GetProductListFinished"); }
	@Implementation
	protected static void nativeAmazonPurchaseFinished(int result) { receive("Amazon_PurchaseFinished", result); }
	@Implementation
	protected static void nativeDianJinGetUpdatePoints(int points) { receive("DianJin_GetUpdatePoints", points); }
	@Implementation
	protected static void nativeDianJinGetUpdatePointsFailed(int result) { receive("DianJin_GetUpdatePointsFailed", result); }
	@Implementation
	protected static void nativeMogabePurchaseFinished(int result) { receive("Mogabe_PurchaseFinished", result); }
	@Implementation
	protected static void nativePapayaPurchaseFinished(int result) { receive("Papaya_PurchaseFinished", result); }
	@Implementation
	protected static void nativeUCLogInFinish(int code) { receive("UC_LogInFinish", code); }
	@Implementation
	protected static void nativeUCChargeReturn(int code, float amount) { receive("UC_ChargeReturn", code, amount); }
}
