/*
 * Wraps HttpConnection so callers get a Result instead of an exception. A reply is a success only
 * when its status is 2xx; any other status, and any IOException from the exchange, becomes a
 * NETWORK_ERROR failure.
 */
package com.elvovia.ad.internal.http;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.util.Result;

import java.io.IOException;

/** HTTP requests as Results: a network error or a non-2xx status is a failure. */
public class HttpClient {
    public final HttpConnection httpConnection;

    public HttpClient(HttpConnection httpConnection) {
        this.httpConnection = httpConnection;
    }

    public Result<HttpResponse> request(String url, String method, String body) {
        try {
            HttpResponse response = httpConnection.execute(url, method, body);
            // Integer division keeps only the hundreds digit, so 200 and 204 pass and 304 or 404
            // fail. The failure message is the status and the URL, e.g. "404 " followed by the
            // URL.
            return response.statusCode / 100 == 2 ? Result.success(response) : Result.failure(
                    new AdError(ErrorCode.NETWORK_ERROR, response.statusCode + " " + url));
        } catch (IOException e) {
            return Result.failure(new AdError(ErrorCode.NETWORK_ERROR, e));
        }
    }
}
