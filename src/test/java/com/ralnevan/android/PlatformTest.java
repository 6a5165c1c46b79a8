/*
 * Two sign-in cases built on SdkTestBase: a consumer key containing a space and symbols must still
 * produce a signature the local server accepts, and listeners may remove themselves while the
 * splash-complete notice is being delivered to them.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends SdkTestBase {

    @Test
    public void signInIsSignedWithTheProtocolsPercentEncoding() throws Exception {
        // Space, asterisk and tilde are characters that common URL encoders treat differently, so
        // a signature built with a different encoding no longer matches.
        consumerKey = "game 1*~";
        server.consumer(consumerKey, "secret"); // it now refuses a request signed otherwise
        // Without a saved token, start-up signs in afresh and so makes a signed request.
        tokenFile().delete();
        signedIn();
    }

    @Test
    public void listenersMayLeaveWhenTheSplashEnds() throws Exception {
        tokenFile().delete();
        signedIn();
        class Leaving implements Ralnevan.PlatformListener {
            public void onLoginCancel() { }
            public void onLoginError(Error error) { }
            public void onLoginRequired() { }
            public void onLoginComplete(String userId) { }
            public void onSplashComplete() { events.add("left"); Ralnevan.removePlatformListener(this); }
        }
        // Both listeners remove themselves during the same delivery, and each must still be called
        // exactly once.
        Ralnevan.addPlatformListener(new Leaving());
        Ralnevan.addPlatformListener(new Leaving());
        // The splash ends within the two seconds of looper time advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(events.contains("splash"));
        assertEquals(2, Collections.frequency(events, "left"));
    }
}
