package com.jalvedex.social;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.jalvedex.si.ContextHolder;
import com.jalvedex.si.S;

import host.PapayaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPYLogoViewTest
{
	@Test
	public void showsUnreadCountBadgeFromServer() throws Exception
	{
		PapayaServer server = new PapayaServer();
		server.unread.put("0", 3);
		S.cR = server.base;
		Application app = RuntimeEnvironment.getApplication();
		ContextHolder.setApplicationContext(app);
		PPYLogoView view = new PPYLogoView(app);
		view.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 100, 100);
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 100 && shown.getPixel(98, 1) == 0; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			view.draw(new Canvas(shown));
		}
		server.stop();
		assertEquals(Color.rgb(220, 30, 30), shown.getPixel(98, 1));
	}
}
