/*
 * Holds one HTTP reply: its status and its body, both as raw bytes and as the text HttpConnection
 * decoded from them.
 */
package com.elvovia.ad.internal.http;

public class HttpResponse {
    public final int statusCode;
    public final byte[] bodyBytes;
    public final String bodyText;

    public HttpResponse(int statusCode, byte[] bodyBytes, String bodyText) {
        this.statusCode = statusCode;
        this.bodyBytes = bodyBytes;
        this.bodyText = bodyText;
    }
}
