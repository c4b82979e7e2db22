/*
 * Holds the app's ad configuration as a process-wide singleton. fetchConfig loads the last cached
 * Pro7Data JSON from AppPreferences, then downloads a fresh copy in the background, caches it and
 * rebuilds the page-to-ad-unit map. Deep-link query parameters from applyDeepLink override the
 * display ad path, targeting key, video site, zone and key-values, and the getters prefer those
 * overrides over the downloaded mapping. getVideoAdContent fills placeholders in a video ad URL
 * template from the config, stored preferences and the overrides. The ad-unit, slot and team
 * getters fall back to empty values until a config has parsed.
 */
package com.garvonor.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.data.HttpNetworkApi;
import com.garvonor.data.NetworkApi;
import com.garvonor.data.model.Pro7Data;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class AdConfig {

    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static AdConfig instance = null;

    /**
     * Keys into the nuggAd country mapping; getNationalAd uses nationalKey and defaultKey.
     */
    public static String nationalKey = "national";
    public static String internationalKey = "international";
    public static String defaultKey = "default";

    private Pro7Data pro7Data;
    /**
     * Set only by a deep link; once non-null it overrides the ad unit for every page.
     */
    private String displayAdPath = null;
    /**
     * Result of splitting the deep-link key-value on "="; index 0 is the key and index 1 the
     * value.
     */
    private String[] displayKeyValue;
    private String videoSite;
    private String videoZone;
    private String videoKeyValues;
    /**
     * Maps page name to ad unit id, rebuilt from pro7Data by mapAdUnits; null until a config
     * parses.
     */
    private Map<String, String> pageAdUnits;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    // Loads the cached config first, then downloads a fresh one and caches it.
    public void fetchConfig(final Context context) {
        // AsyncTask runs onPreExecute on the main thread before doInBackground, and onPostExecute
        // on the main thread afterwards, so the cached config is in place before the download
        // starts.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return downloadConfig((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onConfigLoaded((String) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Gson returns null for a null or empty string, so with nothing cached pro7Data
                // becomes null and mapAdUnits leaves the map unchanged.
                String json = "";
                try {
                    AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
                    json = appPreferences.getPro7Json();
                    pro7Data = new Gson().fromJson(json, Pro7Data.class);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable("Pro7 error parsing json, json was - " + json));
                }
                mapAdUnits();
            }

            protected String downloadConfig(Void... params) {
                NetworkApi networkApi = new HttpNetworkApi();
                String json = null;
                try {
                    // An IOException is dropped and yields null, which onConfigLoaded treats as no
                    // update.
                    json = networkApi.fetch(getConfigUrl());
                } catch (IOException e) {
                }
                return json;
            }

            protected void onConfigLoaded(String result) {
                super.onPostExecute(result);
                // A failed download keeps the cached config.
                if (result == null) return;
                String json = result;
                AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
                // The raw JSON is cached before parsing. If parsing throws, the cache is cleared
                // so the bad JSON is not loaded on the next start, while pro7Data keeps its
                // previous value.
                appPreferences.setPro7Json(json);
                try {
                    pro7Data = new Gson().fromJson(json, Pro7Data.class);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable("Pro7 error parsing json, json was - " + json));
                    appPreferences.setPro7Json(null);
                }
                mapAdUnits();
            }

            private String getConfigUrl() {
                String configEnv = context.getResources().getString(R.string.dev_level);
                String path;
                // Only the "prod" dev_level uses the production endpoint; any other value builds a
                // plain-HTTP test URL from the dev server host and port strings.
                if (configEnv.equals("prod")) {
                    path = "https://ads.example/global_js/AppConfig/app/android.json";
                } else {
                    path = "http://" + context.getString(R.string.dev_server_host) + ":" + context.getString(R.string.dev_server_port) + "/global_js/AppConfig/app/test.json";
                }
                return path;
            }
        };
        TaskRunner.execute(asyncTask, new Void[0]);
    }

    private void mapAdUnits() {
        if (pro7Data != null) {
            // Building a fresh map each time drops pages missing from the new config; a page
            // listed twice keeps its last ad unit id.
            pageAdUnits = new HashMap<String, String>();
            for (Pro7Data.DisplayAd.PageAdUnit pageAdUnit : pro7Data.getMapping()) {
                pageAdUnits.put(pageAdUnit.getPage(), pageAdUnit.getAdUnitId());
            }
        }
    }

    /**
     * Only intents with the app's custom scheme and a data URI are read. Each setter ignores
     * missing parameters, so a link can override some settings and leave the rest.
     */
    public void applyDeepLink(Intent intent) {
        if (intent != null &&
                intent.getScheme() != null &&
                intent.getScheme().equals("min90official")) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Site "s" and zone "z" become "s/z"; if either is missing, the path stays as it
                // was.
                setDisplayAdPath(uri.getQueryParameter("displayad_site"), uri.getQueryParameter("displayad_zone"));
                setDisplayKeyValues(uri.getQueryParameter("displayad_key_value"));
                setVideoAdZone(uri.getQueryParameter("videoad_site"), uri.getQueryParameter("videoad_zone"));
                setVideoKeyValues(uri.getQueryParameter("videoad_key_value"));
            }
        }
    }

    public String getDisplayAdUnit(String page) {
        // A deep-linked path wins over the per-page mapping for every page.
        return displayAdPath != null ? displayAdPath : getAdUnitForPage(page);
    }

    public String getAdUnitForPage(String page) {
        // An empty string means no config has been mapped yet; a mapped config lacking both the
        // page and a "default" entry yields null.
        return pageAdUnits != null ? lookupPageUnit(page) : "";
    }

    private String lookupPageUnit(String page) {
        return pageAdUnits.containsKey(page) ?
                pageAdUnits.get(page) :
                pageAdUnits.get("default");
    }

    public String getDefaultAdUnit() {
        // The splash screen's ad unit serves as the default when no deep-link path is set.
        return displayAdPath != null ? displayAdPath : getSplashAdUnit();
    }

    public String getSplashAdUnit() {
        return pageAdUnits != null ? lookupPageUnit("splashscreen") : "";
    }

    /**
     * With no config or no target section the result is an empty array rather than null; the
     * banner and rectangle getters follow the same rule.
     */
    public String[][] getPrestitialSlots() {
        if (pro7Data != null && pro7Data.getTarget() != null) {
            return pro7Data.getTarget().getPrestitial();
        } else {
            return new String[0][0];
        }
    }

    public String[][] getBannerSlots() {
        if (pro7Data != null && pro7Data.getTarget() != null) {
            return pro7Data.getTarget().getBanner();
        } else {
            return new String[0][0];
        }
    }

    public String[][] getRectangleSlots() {
        if (pro7Data != null && pro7Data.getTarget() != null) {
            return pro7Data.getTarget().getRectangle();
        } else {
            return new String[0][0];
        }
    }

    public Hashtable<String, Pro7Data.DisplayAd.Target.TeamExtra> getTeamExtras() {
        if (pro7Data != null && pro7Data.getTeams() != null) {
            return pro7Data.getTeams();
        } else {
            return new Hashtable<String, Pro7Data.DisplayAd.Target.TeamExtra>();
        }
    }

    public void putAdTargeting(Bundle extras) {
        // Applies once setDisplayKeyValues received "key=value". For example, "team=12" puts key
        // "team" with value "12".
        if (displayKeyValue != null && displayKeyValue.length > 1) {
            // "a=b=c" splits into three parts, of which only "a" and "b" are used; a value without
            // "=" gives one part and is ignored.
            extras.putString(displayKeyValue[0], displayKeyValue[1]);
        }
    }


    /* External Getters */

    public Pro7Data getPro7Data() {
        return pro7Data;
    }


    /* External Setters */

    public void setDisplayAdPath(String site, String zone) {
        if (site != null && zone != null) {
            this.displayAdPath = site + "/" + zone;
        }
    }

    public void setDisplayKeyValues(String displayKeyValues) {
        if (displayKeyValues != null) {
            displayKeyValue = displayKeyValues.split("=");
        }
    }


    /* Video */

    public Pro7Data.NuggAd.National getNationalAd(String homeCountry) {
        // String.contains matches substrings, so "international" also contains "national" and is
        // used as its own key; any other value, e.g. "de", falls back to "default". Needs a loaded
        // config with a "football" entry.
        String country = (homeCountry.contains(nationalKey)) ? homeCountry : defaultKey;
        return pro7Data.getNuggAd().getNuggAdMapping().get("football").get(country);
    }

    public void setVideoAdZone(String site, String zone) {
        if (site != null && zone != null) {
            this.videoSite = site;
            this.videoZone = zone;
        }
    }

    public void setVideoKeyValues(String videoKeyValues) {
        if (videoKeyValues != null) {
            // Converts "k:v,k2:v2" to query form, e.g. "team:12,league:3" becomes
            // "team=12&league=3", which fillShowroomPlaceholders then URL-encodes.
            this.videoKeyValues = videoKeyValues.replace(":", "=");
            this.videoKeyValues = this.videoKeyValues.replace(",", "&");
        }
    }

    public String[] getVideoAdContent() {
        // With a deep-linked video site and zone, the showroom template is used: its placeholders
        // 0-2 take site, zone and key-values, and 3-5 take the shared fields. Otherwise the plain
        // template fills its placeholders 0-2.
        if (hasVideoZone()) {
            return fillShowroomPlaceholders(pro7Data.getVideoAd().getShowroom().getPreContent(),
                    pro7Data.getVideoAd().getShowroom().getPlaceholders());
        } else {
            return fillPlaceholders(pro7Data.getVideoAd().getPreContent(),
                    pro7Data.getVideoAd().getPlaceholders(), 0);
        }
    }

    private boolean hasVideoZone() {
        return videoSite != null && videoZone != null;
    }


    /**
     * Only the first template entry is filled; the returned array keeps preContent's length, with
     * the other entries null. offset selects which three placeholders receive the URL-encoded
     * nuggad keys, the stored user ad id and a random number, in that order.
     */
    protected String[] fillPlaceholders(String[] preContent, String[] placeholders, int offset) {
        String[] finalUrl = new String[preContent.length];

        finalUrl[0] = preContent[0].replace(placeholders[offset + 0],
                urlEncode(AppPreferences.getInstance(Application.getAppContext()).getPro7NuggadKeys()));
        finalUrl[0] = finalUrl[0].replace(placeholders[offset + 1],
                AppPreferences.getInstance(Application.getAppContext()).getUserAdId());

        // Math.random() is in [0,1), so this yields an eight-digit number from 10000000 to
        // 99999998.
        int randomNum = 10000000 + (int) (Math.random() * 89999999);
        finalUrl[0] = finalUrl[0].replace(placeholders[offset + 2], "" + randomNum);

        return finalUrl;
    }

    protected String[] fillShowroomPlaceholders(String[] showroom, String[] placeholders) {
        String[] finalUrl = new String[showroom.length];

        // Site and zone are inserted as they are; only the key-values are URL-encoded.
        finalUrl[0] = showroom[0].replace(placeholders[0], videoSite);
        finalUrl[0] = finalUrl[0].replace(placeholders[1], videoZone);
        finalUrl[0] = finalUrl[0].replace(placeholders[2], urlEncode(videoKeyValues != null ? videoKeyValues : ""));

        // The partly filled entry becomes the template, so fillPlaceholders completes it using
        // placeholders 3 to 5.
        return fillPlaceholders(finalUrl, placeholders, 3);
    }

    protected String urlEncode(String videoKeyValues) {
        String encodedKeyValues = "";
        try {
            // Every Java platform must support UTF-8, so the empty-string fallback is reached only
            // if encoding itself fails.
            encodedKeyValues = URLEncoder.encode(videoKeyValues, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedKeyValues;
    }

}
