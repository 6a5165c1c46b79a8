// Stand-in for libralnevan's Encrypt native methods: a Robolectric shadow with a plain reversible encoding.
package com.ralnevan.standin;

import com.ralnevan.android.utils.Encrypt;

import java.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native methods of Encrypt (libralnevan): a reversible plain encoding, Base64 for
 * encode and hexadecimal for encode2Hex. It hides nothing.
 */
@Implements(value = Encrypt.class, isInAndroidSdk = false)
public class ShadowEncrypt {

    @Implementation
    protected static String encode(byte[] value) {
        return Base64.getEncoder().encodeToString(value);
    }

    @Implementation
    protected static String encode2Hex(String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Undoes encode. */
    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), java.nio.charset.StandardCharsets.UTF_8);
    }
}
