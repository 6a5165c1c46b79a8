/*
 * Draws PPYLogoView into offscreen bitmaps under Robolectric's native graphics, with a local
 * PapayaServer answering its requests. One case waits until an unread count from the server shows
 * as a red pixel in the view's top-right corner. The other builds the view through each of its
 * four constructors, draws a drawable it is given and checks that a click is handled. Each case
 * stops its server when it is done.
 */
package com.jalvedex.social;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;

import com.jalvedex.si.ContextHolder;
import com.jalvedex.si.S;

import host.PapayaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPYLogoViewTest
{
	@Test
	public void showsUnreadCountBadgeFromServer() throws Exception
	{
		PapayaServer server = new PapayaServer();
		// Three unread items under key "0"; the badge is expected only after this reply reaches
		// the view.
		server.unread.put("0", 3);
		S.cR = server.base;
		Application app = RuntimeEnvironment.getApplication();
		ContextHolder.setApplicationContext(app);
		PPYLogoView view = new PPYLogoView(app);
		view.setImageBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 100, 100);
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The loop ends once pixel (98, 1) is no longer fully transparent, or after 100 rounds of
		// about 20 ms, roughly two seconds.
		for (int i = 0; i < 100 && shown.getPixel(98, 1) == 0; i++)
		{
			// as on a screen, the view is drawn only when it asks to be, and the answer comes between frames
			if (shadowOf(view).wasInvalidated()) view.draw(new Canvas(shown));
			// Clearing the flag means the next draw happens only after a new invalidate, such as
			// one caused by the server's reply.
			shadowOf(view).clearWasInvalidated();
			Thread.sleep(20);
			// Runs work posted to the main looper since the last round, so a reply handed to it is
			// applied before the pixel is read again.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server is stopped before the assert so that a failing assert does not leave it
		// running.
		server.stop();
		assertEquals(Color.rgb(220, 30, 30), shown.getPixel(98, 1));
	}

	@Test
	public void drawsTheImageItIsGivenAndOpensHomeHoweverItIsMade() throws Exception
	{
		PapayaServer server = new PapayaServer();
		S.cR = server.base;
		Application app = RuntimeEnvironment.getApplication();
		ContextHolder.setApplicationContext(app);
		// Gives android:src a colour value, so the constructor that takes attributes has a src to
		// read.
		AttributeSet colourSrc = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "#ff0000ff").build();
		for (PPYLogoView view : new PPYLogoView[] { new PPYLogoView(app), new PPYLogoView(app, null),
				new PPYLogoView(app, colourSrc), new PPYLogoView(app, null, 0) })
		{
			Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			view.layout(0, 0, 100, 100);
			// The first draw uses whatever image the constructor set, and the second must show the
			// green drawable at the centre pixel.
			view.draw(new Canvas(shown));
			view.setImageDrawable(new ColorDrawable(Color.GREEN));
			view.draw(new Canvas(shown));
			assertEquals(Color.GREEN, shown.getPixel(50, 50));
			// performClick returns true only when a click listener is set, so every constructor
			// must attach one.
			assertTrue(view.performClick());
		}
		server.stop();
	}
}
