/*
 * Implements NetworkApi by passing each request, together with one shared OkHttpClient, to
 * CacheUtils, which performs the fetch or post.
 */
package com.garvonor.data;

import com.squareup.okhttp.OkHttpClient;
import com.garvonor.app.common.CacheUtils;
import com.garvonor.data.model.NetworkCallResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpNetworkApi implements NetworkApi {

    private OkHttpClient client;


    /**
     * Connect, read and write each time out after 10 seconds, and every call made through this
     * instance uses these limits.
     */
    public HttpNetworkApi() {

        client = new OkHttpClient();
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);

    }

    @Override
    public String fetch(String urlString) throws IOException {
        return CacheUtils.fetch(urlString, client);
    }

    @Override
    public String post(String url, JSONObject body) throws IOException {
        return CacheUtils.post(url, body, client);
    }

    @Override
    public NetworkCallResult fetchResult(String url) {
        return CacheUtils.fetchResult(url, client);
    }

}
