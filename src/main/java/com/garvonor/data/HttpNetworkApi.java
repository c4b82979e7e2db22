package com.garvonor.data;

import com.d.a.r;
import com.garvonor.app.common.CacheUtils;
import com.garvonor.data.model.NetworkCallResult;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * NetworkApi backed by one client that is shared by every call. All requests go through CacheUtils
 * with that client.
 */
public class HttpNetworkApi implements NetworkApi {

    private r client;


    public HttpNetworkApi() {

        // Each of the three client settings is given 10 seconds before any request is made.
        client = new r();
        client.a(10, TimeUnit.SECONDS);
        client.b(10, TimeUnit.SECONDS);
        client.c(10, TimeUnit.SECONDS);

    }

    @Override
    public String fetch(String urlString) {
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
