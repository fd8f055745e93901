package com.elvovia.ad.internal.http.connection;

import com.elvovia.ad.internal.http.HttpResponse;

import java.io.IOException;

/** One HTTP exchange over HttpURLConnection. */
public class HttpConnection {
    /** Any status code is answered; only a network failure throws. */
    public HttpResponse execute(String url, String method, String body) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
