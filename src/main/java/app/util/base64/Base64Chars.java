/*
 * Holds the 64 Base64 symbols in index order and the '=' pad character.
 */
package app.util.base64;

/**
 * The Base64 alphabet and pad character that the streams use.
 */
class Base64Chars {
    static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    static final char pad = '=';
}
