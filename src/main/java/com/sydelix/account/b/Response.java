/*
 * Empty marker type bounding what JsonParser and RalnevanHttpClient.httpGet produce.
 */
package com.sydelix.account.b;

public interface Response {
}
