// Stand-in for libralnevan's JNIProxy native methods: a Robolectric shadow handing on to RalnevanCore.
package com.ralnevan.standin;

import com.ralnevan.android.JNIProxy;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native methods of JNIProxy (libralnevan): each hands on to RalnevanCore.
 */
@Implements(value = JNIProxy.class, isInAndroidSdk = false)
public class ShadowJNIProxy {

    @Implementation
    protected static String callNative(String request) {
        try {
            return RalnevanCore.get().callNative(request);
        } catch (JSONException e) {
            throw new IllegalArgumentException(request, e);
        }
    }

    @Implementation
    protected static String callNativeJPLogin(String request) {
        try {
            return RalnevanCore.get().callLogin(request);
        } catch (JSONException e) {
            throw new IllegalArgumentException(request, e);
        }
    }

    @Implementation
    protected static String callNativeCNLogin(String request) {
        try {
            return RalnevanCore.get().callLogin(request);
        } catch (JSONException e) {
            throw new IllegalArgumentException(request, e);
        }
    }

    @Implementation
    protected static void sendSocialAPIRequest(String request) {
        try {
            RalnevanCore.get().socialRequest(request);
        } catch (JSONException e) {
            throw new IllegalArgumentException(request, e);
        }
    }

    @Implementation
    protected static void tick() {
        RalnevanCore.get().tick();
    }
}
