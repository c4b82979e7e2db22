package com.garvonor.data;

import com.garvonor.data.model.NetworkCallResult;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Network access contract. fetch and post declare IOException; fetchResult keeps a failure in its result.
 */
public interface NetworkApi {

    String fetch(String url) throws IOException;

    String post(String url, JSONObject json) throws IOException;

    NetworkCallResult fetchResult(String url);
}
