/*
 * Checks small SDK pieces under Robolectric: how the Region, ServerMode and MarketCode enums parse
 * their wire forms, how the CallbackRegistry singleton assigns and drops ids, and that the
 * built-in tick leaves exactly one timer thread after a pause and resume. The timer test snapshots
 * the live threads first, so only threads it starts are counted. It always stops the tick in a
 * finally block, so later tests see no leftover timer.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;

import com.ralnevan.android.utils.CallbackRegistry;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTypesTest {

    @Test
    public void enumsParseTheirWireForms() {
        assertEquals(Ralnevan.Region.CN, Ralnevan.Region.fromString("CN"));
        // An unknown region string falls back to JP instead of failing.
        assertEquals(Ralnevan.Region.JP, Ralnevan.Region.fromString("XX"));
        for (Ralnevan.ServerMode m : Ralnevan.ServerMode.values()) {
            assertEquals(m, Ralnevan.ServerMode.fromInt(m.toInt()));
        }
        // Surrounding spaces are accepted, and null and unknown codes both fall back to RALNEVAN.
        assertEquals(Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET, Ralnevan.MarketCode.fromString(" AMKT "));
        assertEquals(Ralnevan.MarketCode.RALNEVAN, Ralnevan.MarketCode.fromString(null));
        assertEquals(Ralnevan.MarketCode.RALNEVAN, Ralnevan.MarketCode.fromString("other"));
    }

    @Test
    public void registryHandsOutFreshIdsAndForgetsOnce() {
        CallbackRegistry r = CallbackRegistry.getInstance();
        Object a = new Object();
        int ida = r.register(a);
        int idb = r.register(new Object());
        // Ids are handed out in sequence, so the next registration gets the previous id plus one.
        // Lookups use the id's decimal string as the key.
        assertEquals(ida + 1, idb);
        assertSame(a, r.get(Integer.toString(ida)));
        assertSame(a, r.unregister(Integer.toString(ida)));
        // A second unregister of the same id returns null, so a callback can be taken out only
        // once.
        assertNull(r.unregister(Integer.toString(ida)));
    }

    /** Live timer threads that were not running before. */
    private static int newTimers(Set<Thread> before) {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Counts threads with java.util.Timer's default "Timer-" name prefix that are alive
            // and were not in the snapshot.
            n += t.isAlive() && t.getName().startsWith("Timer-") && !before.contains(t) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void builtInTickKeepsOneTimerAfterAQuickPauseAndResume() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        LoginController.setInstance(null); // a process with no sign-in to pick up on resume
        Platform platform = Platform.getInstance();
        platform.notifyPause(); // the game registers the tick in onCreate and resumes before it fires
        Ralnevan.registerTick();
        Ralnevan.onResume();
        try {
            SdkTestBase.settle(() -> newTimers(before) == 1);
        } finally {
            // With tickRequested cleared, the following pause is expected to leave no timer, and
            // settle waits until the thread has ended.
            platform.tickRequested = false;
            platform.notifyPause();
            SdkTestBase.settle(() -> newTimers(before) == 0);
        }
    }
}
