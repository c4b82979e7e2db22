/*
 * Returns a parsed JSON tree for a string request read from the given ApiClient.FetchSource, and
 * fails with ApiException or IOException.
 */
package com.garvonor.app.interfaces;

import com.garvonor.data.ApiClient;
import com.garvonor.data.ApiException;
import com.google.gson.JsonElement;

import java.io.IOException;

public interface JsonFetcher {

    public JsonElement fetch(String s, ApiClient.FetchSource fetchSource) throws ApiException, IOException;
}
