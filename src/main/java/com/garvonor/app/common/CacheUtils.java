/*
 * Every request goes through newRequest, which adds the user agent only once it is set, and
 * through body, which reads the whole reply before checking its status.
 */
package com.garvonor.app.common;

import com.garvonor.data.model.NetworkCallResult;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * HTTP and stream helpers: GET and POST through the given client with the app's user agent, and
 * reading a stream into a UTF-8 string. A reply outside 2xx counts as an IOException.
 */
public class CacheUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Set by Application at start. */
    public static String userAgent;

    /**
     * The call runs synchronously on the calling thread, so on Android it belongs off the main
     * thread.
     */
    public static String fetch(String url, OkHttpClient client) throws IOException {
        return body(client.newCall(newRequest(url).build()).execute());
    }

    /**
     * The JSON object is sent as its toString text, typed as UTF-8 JSON.
     */
    public static String post(String url, JSONObject body, OkHttpClient client) throws IOException {
        return body(client.newCall(newRequest(url).post(RequestBody.create(JSON, body.toString())).build()).execute());
    }

    /**
     * Never throws: a failure is kept in the result's error.
     */
    public static NetworkCallResult fetchResult(String url, OkHttpClient client) {
        NetworkCallResult result = new NetworkCallResult(null);
        try {
            Response response = client.newCall(newRequest(url).build()).execute();
            // For a reply outside 2xx, body throws before setResponseFields runs, so the result
            // holds only the error and no code or message.
            result.setResponseFields(response.code(), response.message(), body(response));
        } catch (IOException e) {
            result.setError(e);
        }
        return result;
    }

    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are decoded once at the end, so a UTF-8 character split across two 8 KB
            // chunks still decodes whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when a read fails, so the caller hands it over and must
            // not reuse it.
            in.close();
        }
    }

    private static Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        return builder;
    }

    private static String body(Response response) throws IOException {
        // string() reads and closes the body before the status check, so a failing reply still
        // frees its connection.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return body;
    }
}
