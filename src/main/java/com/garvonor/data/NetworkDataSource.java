/*
 * Runs one API request for a screen, either from the fetcher's cache or over the network, and
 * records how the network call went. A network request goes through fetchJsonString, which fills
 * callResult; the raw reply is then cached, its timing reported to analytics and to the fetcher,
 * and only then parsed. On IOException or ApiException the timing is still reported before the
 * exception is rethrown unchanged.
 */
package com.garvonor.data;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.data.model.NetworkCallResult;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class NetworkDataSource extends DelegatingDataSource {


    /**
     * Holds the state of the latest network call on this instance; fetchJsonString fills it and
     * logResponseTime reads it, so a reused instance overwrites it.
     */
    NetworkCallResult callResult;

    public NetworkDataSource(CachingJsonFetcher client, String screenType) {
        super(client);
        callResult = new NetworkCallResult(screenType);
    }

    @Override
    public JsonElement fetch(String url, ApiClient.FetchSource fromNetwork) throws ApiException, IOException {
        // Passes strictJson false and appendGeneralParams true, and casts the result to
        // JsonElement.
        return (JsonElement) request(url, fromNetwork, false, true);
    }

    public Object request(String askUrl, ApiClient.FetchSource fromSource, boolean strictJson, boolean appendGeneralParams) throws ApiException, IOException {
        Object result;

        if (fromSource == ApiClient.FetchSource.FROM_CACHE) {

            // requestInternal appends app_name itself, so the key matches the one stored below.
            result = readFromCache(askUrl, strictJson, appendGeneralParams);

        } else {
            askUrl = readStringFlagged(askUrl, appendGeneralParams);

            try{
                result = requestFromNetwork(askUrl, strictJson, appendGeneralParams);

            } catch (IOException e) {
                logResponseTime();
                throw e;

            } catch (ApiException e) {
                logResponseTime();
                throw e;
            }
        }
        return result;
    }

    private Object requestFromNetwork(String askUrl, boolean strictJson, boolean appendGeneralParams) throws ApiException, IOException {
        Object result;
        Crashlytics.log("API call: " + askUrl + " from: " + ApiClient.FetchSource.FROM_NETWORK);

        String response = fetchWithLogging(askUrl);

        // The cache is written before parsing, under the key readString(askUrl) returns, so a
        // reply that then fails to parse is still stored.
        writeString(response, readString(askUrl));
        logResponseTime();

        // The time passed on is the one callResult holds after fetchJsonString.
        storeResponse(askUrl, ApiClient.FetchSource.FROM_NETWORK, callResult.getResponseTime());

        result = readObject(strictJson, appendGeneralParams, response);
        return result;
    }


    public String fetchJsonString(String askUrl) throws IOException {
        callResult.initNetworkCall(askUrl);
        NetworkCallResult dataFromNetwork = getNetworkClient().fetchResult(askUrl);
        callResult.setDataFromNetworkResultObj(dataFromNetwork);

        // Only IOException errors are thrown here; any other stored error falls through to
        // getJsonString().
        if (callResult.hasError() && callResult.getError() instanceof IOException) {
            throw (IOException) callResult.getError();
        }

        return callResult.getJsonString();
    }

    protected String fetchWithLogging(String askUrl) throws IOException {

        try{
            return fetchJsonString(askUrl);

        }catch (SocketTimeoutException e){
            throw e;

        }catch (IOException e){

            StringBuilder errorDetails = new StringBuilder();
            String error = "Exception message: " + e.getMessage() + ", Exception cause: " + e.getCause();
            errorDetails.append(error);
            Crashlytics.log("API Error: " + askUrl + " :"+errorDetails.toString());

            //log the exception only if it is not a know exception type
            if (e.getMessage() == null && e.getCause() == null){
                Crashlytics.logException(e);
            }

            throw e;
        }
    }

    private void logResponseTime() {
        // Calls with no start time above zero are not tracked.
        if (callResult.getStartTime() > 0){
            CoolaDataAnalytics.trackNetworkCall(callResult);
        }
    }
}
