/*
 * Fetches JSON text by URL, either from the network or from an on-disk cache alone, and turns it
 * into Gson values. Every network result is written back to that cache. fetch times
 * requestInternal, which adds an app_name parameter, loads the text through loadData and unwraps
 * it in parseResponse. Slow network replies are reported to analytics. Cache keys are the URL plus
 * a language suffix captured at construction, URL-encoded, inside a store named after the app's
 * version code.
 */
package com.garvonor.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.common.CacheUtils;
import com.garvonor.app.common.FileCache;
import com.garvonor.app.interfaces.JsonFetcher;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class CachingJsonFetcher implements JsonFetcher {


    protected NetworkApi client = new HttpNetworkApi();

    private FileCache cache;
    /**
     * Read once in the constructor and appended to every cache key, so entries saved under one
     * language are not found under another; a later language change does not affect this instance.
     */
    private String suffix;

    public CachingJsonFetcher(Context applicationContext) {
        suffix = Application.getTeamManager().getLanguage();
        String version = String.valueOf(getVersionCode(applicationContext));
        // The store name carries the version code, e.g. "cache57" for code 57, so each app version
        // uses its own cache; a failed package lookup gives "cache0".
        cache = new FileCache("cache"+version);
    }


    private static int getVersionCode(Context applicationContext){
        PackageManager packageManager = applicationContext.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    @Override
    public JsonElement fetch(String url, ApiClient.FetchSource fetchSource) throws IOException, ApiException {
        long initialTime = System.currentTimeMillis();
        // jsonElementRequired=true with isDataInteresting=false sends the body through parseData,
        // so the result is the "data" member of a "success" response.
        JsonElement requestInternal = (JsonElement) requestInternal(url, fetchSource, false, true);
        logResponseTime(url, fetchSource, System.currentTimeMillis() - initialTime);
        return requestInternal;
    }

    public Object requestInternal(String url, ApiClient.FetchSource fetchSource, boolean isDataInteresting, boolean jsonElementRequired) throws IOException, ApiException {
        Crashlytics.log("API call: " + url + " from: " + fetchSource.name());
        String appUrl = appendAppName(url, jsonElementRequired);
        String dataFromNet = loadData(appUrl, fetchSource);
        return parseResponse(isDataInteresting, jsonElementRequired, dataFromNet);
    }

    /**
     * The parameter is added only when checkIfLeagues is true and the team string is non-empty,
     * using "&" or "?" depending on whether a query exists: "/feed?page=2" with team "abc" becomes
     * "/feed?page=2&app_name=abc".
     */
    public String appendAppName(String url, boolean checkIfLeagues) {
        String r = Application.getTeam();
        if (checkIfLeagues) {
            if (!r.equals("")) {
                if (url.contains("?")) {
                    url += "&app_name=" +r;
                } else {
                    url += "?app_name=" +r;
                }
            }
        }
        return url;
    }

    /**
     * FROM_CACHE reads only the cache and throws IOException when the key is absent. Any other
     * source goes to the network and overwrites the cached copy under the same key, which later
     * FROM_CACHE calls read.
     */
    private String loadData(String url, ApiClient.FetchSource fetchSource) throws IOException {
        String dataFromNet = null;
        String key = appendSuffix(url);
        if (fetchSource == ApiClient.FetchSource.FROM_CACHE) {
            dataFromNet = loadFromCache(key);
        } else {
            dataFromNet = loadFromNetwork(url);
            saveToCache(dataFromNet, key);
        }
        return dataFromNet;
    }

    private String loadFromCache(String key) throws IOException {
        String cacheKey = URLEncoder.encode(key, "UTF-8");
        if (!cache.contains(cacheKey)) {
            Crashlytics.log("API error - Not in cache: " + cacheKey);
            throw new IOException("Not in cache");
        }
        return CacheUtils.readString(cache.openStream(cacheKey));
    }

    private String loadFromNetwork(String url) throws IOException, SocketTimeoutException {
        String string = "";
        try {
            string = client.fetch(url);
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            String variables = "Exception message: " + e.getMessage() + ", Exception cause: " + e.getCause();
            Crashlytics.log("API Error: " + url + " :" + variables);
            // Failures on URLs containing the stored vbet API prefix are also reported as a
            // non-fatal exception that keeps the original message, cause and stack trace; the
            // original is still rethrown.
            String vbetApiPrefix = AppPreferences.getInstance(Application.getAppContext()).getVbetsApiPrefix();
            if (vbetApiPrefix != null && url.contains(vbetApiPrefix)) {
                Throwable t = new IOException("VBET Exception: " + e.getMessage(), e.getCause());
                t.setStackTrace(e.getStackTrace());
                Crashlytics.logException(t);
            }
            throw e;
        }
        return string;
    }

    /**
     * jsonElementRequired false parses the whole body with no status check. True with
     * isDataInteresting false returns parseData's "data" element. True with isDataInteresting true
     * returns the raw String.
     */
    public Object parseResponse(boolean isDataInteresting, boolean jsonElementRequired, String dataFromNet) throws ApiException {
        Object e = dataFromNet;
        if (!jsonElementRequired) {
            e = new JsonParser().parse(dataFromNet);
        } else if (!isDataInteresting) {
            e = parseData(dataFromNet);
        }
        return e;
    }

    /**
     * A non-object body or a missing status or message field surfaces as a RuntimeException and is
     * wrapped. The ApiException from checkStatus is not a RuntimeException and passes through
     * unchanged.
     */
    private Object parseData(String input) throws ApiException {
        Object data;
        try {
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonParse = jsonParser.parse(input);
            JsonObject jsonObject = jsonParse.getAsJsonObject();
            checkStatus(jsonObject);
            data = jsonObject.get("data");
        } catch (NumberFormatException e){
            throw new ApiException(e);
        }  catch (RuntimeException e) {
            throw new ApiException(e);
        }

        return data;
    }

    /**
     * Uses the same key encoding as loadFromCache, so both sides agree on the entry.
     */
    public void saveToCache(String data, String key) throws UnsupportedEncodingException {
        InputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
        String cacheKey = URLEncoder.encode(key, "UTF-8");
        cache.save(is, cacheKey);
    }

    public NetworkApi getClient() {
        return client;
    }



    /**
     * Any status other than exactly "success" raises ApiException with the body's message field.
     */
    private void checkStatus(JsonObject object) throws ApiException {

        String status = object.get("status").getAsString();
        if (!status.equals("success")) {
            String message = object.get("message").getAsString();
            throw new ApiException(message);
        }
    }

    public String appendSuffix(String url) {
        return url+suffix;
    }

    /**
     * Only network fetches over 4000 ms are reported, bucketed by integer division: 9500 ms gives
     * 9500/4000=2, times 4, so "More than 8 seconds". Every value from 4001 to 7999 ms gives 4.
     */
    public void logResponseTime(String url, ApiClient.FetchSource fetchSource, long diff) {
        if (fetchSource == ApiClient.FetchSource.FROM_NETWORK) {
            if (diff > 4000) {
                int amount = (int) (diff / 4000 * 4);
                String s = "More than " + amount + " seconds";
                AnalyticsTracker.getInstance().trackEventWithLabel("API Slow Response", s, url);
            }
        }
    }

    /**
     * Posts the object to url through the client; an IOException is dropped, so callers get no
     * failure signal.
     */
    public void cacheResponse(JSONObject jsonObject, String url) {
        try {
            client.post(url, jsonObject);

        } catch (IOException e) {
        }
    }

    // network errors are passed on to the caller as IOException
    @SneakyThrows(IOException.class)
    public JsonElement fetchJsonElement(String url) throws ApiException, IOException {
        // Goes straight to the network, skipping app_name and the cache in both directions, and
        // parses the whole body with no status check.
        String dataFromNet = loadFromNetwork(url);
        return (JsonElement) parseResponse(false, false, dataFromNet);
    }
}
