/*
 * Does blocking HTTP through HttpURLConnection, allowing 10 s to connect and 30 s per read.
 * execute sends an optional body and reads the whole reply into an HttpResponse. download builds
 * on execute to save a 2xx body to a file, and the loaders call it. readAll drains any stream into
 * bytes, and AdStorage also uses it for local files.
 */
package com.elvovia.ad.internal.http.connection;

import com.elvovia.ad.internal.Encoding;
import com.elvovia.ad.internal.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One HTTP exchange over HttpURLConnection. */
public class HttpConnection {
    /** Any status code is answered; only a network failure throws. */
    public HttpResponse execute(String url, String method, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod(method);
        // A null body sends nothing. setDoOutput must come before getOutputStream, and closing the
        // stream completes the request body before the status is read.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(Encoding.CHARSET));
            }
        }
        // getResponseCode sends the request if it has not gone out yet. An HTTP error status is
        // returned here as a number, not thrown.
        int status = connection.getResponseCode();
        // An error's body is in the error stream, null when empty.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // With no stream, the body is a zero-length array.
        byte[] bytes = in == null ? new byte[0] : readAll(in);
        return new HttpResponse(status, bytes, new String(bytes, Encoding.CHARSET));
    }

    /** GETs url into file unless it is there already. */
    public void download(String url, File file) throws IOException {
        // Any existing file counts as cached and is never fetched again. A restarted loader
        // therefore records such files even when the server is gone.
        if (file.exists()) {
            return;
        }
        HttpResponse response = execute(url, "GET", null);
        // A non-2xx reply throws so that callers log it and record nothing; no file is written for
        // it.
        if (response.statusCode / 100 != 2) {
            throw new IOException(response.statusCode + " " + url);
        }
        // Renamed once whole, so a broken download never counts as cached.
        File temp = new File(file + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(response.bodyBytes);
        }
        temp.renameTo(file);
    }

    /**
     * The try-with-resources closes the caller's stream whether reading succeeds or fails. The
     * loop copies 8192 bytes at a time until read returns -1.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
