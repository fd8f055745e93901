package com.elvovia.ad.internal.http;

import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.util.Result;

/** HTTP requests as Results: a network error or a non-2xx status is a failure. */
public class HttpClient {
    public final HttpConnection httpConnection;

    public HttpClient(HttpConnection httpConnection) {
        this.httpConnection = httpConnection;
    }

    public Result<HttpResponse> request(String url, String method, String body) {
        throw new UnsupportedOperationException("TODO");
    }
}
