package com.garvonor.data;

import com.garvonor.data.model.NetworkCallResult;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Network access contract. Of the three calls, only post declares IOException.
 */
public interface NetworkApi {

    String fetch(String url);

    String post(String url, JSONObject json) throws IOException;

    NetworkCallResult fetchResult(String url);
}
