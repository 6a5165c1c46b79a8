package com.ralnevan.android;

import static org.junit.Assert.*;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.core.CnServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.utils.CallbackRegistry;

import org.json.JSONObject;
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
    public void sdkConfigThrowsUntilSet() throws SDKException {
        SdkConfig.setInstance(null);
        try {
            SdkConfig.getInstance();
            fail("no config yet");
        } catch (SDKException expected) {
        }
        CnServerConfig config = new CnServerConfig();
        SdkConfig.setInstance(config);
        assertSame(config, SdkConfig.getInstance());
        assertEquals(Ralnevan.Region.CN, SdkConfig.getInstance().getRegion());
        SdkConfig.setInstance(null);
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

    @Test
    public void valuesReadTheirJson() throws Exception {
        Debit.Transaction t = Debit.Transaction.createFromJson(new JSONObject(
                "{id:'t1',state:'new',items:[{item:{id:'coins',price:5},quantity:2}]}"));
        assertEquals("t1", t.getId());
        assertEquals(2, t.getItems().get(0).getQuantity());
        JSONObject item = t.getItems().get(0).toJsonObject();
        assertEquals("coins", item.getJSONObject("item").getString("id"));
        assertEquals(5, item.getJSONObject("item").getInt("price"));
        assertNull(ItemData.createFromJson(null));

        User u = User.createFromJson(new JSONObject("{id:'7',nickname:'Ann',has_app:true}"));
        assertEquals("Ann", u.nickname);
        assertTrue(u.hasApp);
        assertEquals("[\"id\",\"thumbnail_url\"]",
                User.fieldsToJsonArray(new User.Field[] { User.Field.ID, User.Field.THUMBNAIL_URL }).toString());
        assertEquals(0, User.fieldsToJsonArray(null).length());

        assertEquals(30, PagingResult.createFromJson(new JSONObject("{start:11,count:10,total:30}")).total);
        assertEquals(0, PagingResult.createFromJson(null).count);
    }
}
