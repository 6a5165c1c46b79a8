/*
 * A checked exception with only a message, so callers must catch it or declare it.
 */
package com.ralnevan.android.lang;

/**
 * Thrown when the SDK is used before the part that a call needs is set up.
 */
public class SDKException extends Exception {
    private static final long serialVersionUID = 1L;

    public SDKException(String message) {
        super(message);
    }
}
