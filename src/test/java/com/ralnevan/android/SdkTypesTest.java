package com.ralnevan.android;

import static org.junit.Assert.*;

import com.ralnevan.android.utils.CallbackRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTypesTest {

    @Test
    public void enumsParseTheirWireForms() {
        assertEquals(Ralnevan.Region.CN, Ralnevan.Region.fromString("CN"));
        assertEquals(Ralnevan.Region.JP, Ralnevan.Region.fromString("XX"));
        for (Ralnevan.ServerMode m : Ralnevan.ServerMode.values()) {
            assertEquals(m, Ralnevan.ServerMode.fromInt(m.toInt()));
        }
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
        assertEquals(ida + 1, idb);
        assertSame(a, r.get(Integer.toString(ida)));
        assertSame(a, r.unregister(Integer.toString(ida)));
        assertNull(r.unregister(Integer.toString(ida)));
    }
}
