/*
 * Adapts a CachingJsonFetcher to the JsonFetcher interface by forwarding URL rewriting, response
 * parsing, cache writes and response-time logging to it under generic names, leaving subclasses
 * such as NetworkDataSource to supply fetch and the request flow.
 */
package com.garvonor.data;

import com.garvonor.app.interfaces.JsonFetcher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Delegates data operations to an CachingJsonFetcher.
 */
public abstract class DelegatingDataSource implements JsonFetcher {

    protected CachingJsonFetcher requester;

    public DelegatingDataSource(CachingJsonFetcher client) {
        this.requester = client;
    }

    public String readString(String url) {
        return requester.appendSuffix(url);
    }

    public Object readObject(boolean strictJson, boolean appendGeneralParams, String cachedResponse) throws ApiException {
        return requester.parseResponse(strictJson, appendGeneralParams, cachedResponse);
    }

    public void writeString(String response, String askUrl) throws UnsupportedEncodingException {
        requester.saveToCache(response, askUrl);
    }

    public NetworkApi getNetworkClient() {
        return requester.getClient();
    }

    public void storeResponse(String url, ApiClient.FetchSource fromNetwork, long responseTime) {
        requester.logResponseTime(url, fromNetwork, responseTime);
    }

    public String readStringFlagged(String url, boolean b) {
        return requester.appendAppName(url, b);
    }

    /**
     * Always asks with FROM_CACHE, whatever source the caller wanted.
     */
    protected Object readFromCache(String url, boolean strictJson, boolean appendGeneralParams) throws ApiException, IOException {

        return requester.requestInternal(url, ApiClient.FetchSource.FROM_CACHE, strictJson, appendGeneralParams);
    }

}
