/*
 * Drives the nugg ad SDK client and keeps its targeting keys in AppPreferences. A single lazily
 * created instance sits over a static AdLoader, which initNugg builds only when ads are enabled;
 * showNuggAd and ensureInitialized create it on demand. The loader's listener turns each response
 * into a key=value&key=value string and stores it, plus the raw JSON text when a response object
 * exists. It falls back to config targets when the response is empty, or when an error arrives
 * before any keys are stored. Every public entry point catches exceptions, so failures do not
 * reach the caller.
 */
package com.garvonor.data;

import android.content.Context;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.util.AdConfig;
import com.garvonor.data.model.Pro7Data;

import java.util.Hashtable;

import org.json.JSONObject;

public class NuggAdManager {

    private static NuggAdManager instance;
    /**
     * Static, so ensureInitialized can test it without an instance; null means the loader is not
     * built yet.
     */
    private static ad.nugg.android.AdLoader nuggClient;

    public static NuggAdManager getInstance() {
        if (instance == null) {
            instance = new NuggAdManager();
        }
        return instance;
    }

    public void initNugg() {
        try {
            if (com.garvonor.app.common.AppUtils.isAdsEnabled()) {
                nuggClient = new ad.nugg.android.AdLoader(new ad.nugg.android.AdLoader.AdListener() {

                    @Override
                    public void onInterestDisabled() {

                    }

                    @Override
                    public void onError(Exception ex) {

                        // Fallback keys are written only if nothing was stored before, so an
                        // earlier successful result is kept.
                        if (AppPreferences.getInstance(Application.getAppContext()).getPro7NuggadKeys() == null) {
                            sendFallbackTargeting();
                        }

                    }

                    @Override
                    public void onAdReceived(JSONObject jsonObject) {
                        String data;

                        // Example: {"a":"1","b":"2"} loses its leading brace and quote and its
                        // closing brace, giving a":"1","b":"2". Dropping the quotes and mapping :
                        // to = and , to & then yields a=1&b=2. A null response, or text of four
                        // characters or fewer, takes the fallback path.
                        if (jsonObject != null && jsonObject.toString().length() > 4) {
                            String jsonTargets = jsonObject.toString();
                            jsonTargets = jsonTargets.substring(2, jsonObject.toString().length() - 1);
                            jsonTargets = jsonTargets.replace("\"", "");
                            jsonTargets = jsonTargets.replace(":", "=");
                            jsonTargets = jsonTargets.replace(",", "&");
                            data = jsonTargets;
                        } else {
                            String jsonTargets = "";
                            for (String[] fallback : AdConfig.getInstance().getPro7Data().getNuggAd().getFallbackTarget()) {
                                jsonTargets += fallback[0] + "=" + fallback[1] + "&";
                            }

                            // Drops the trailing &: pairs (a,1),(b,2) build a=1&b=2& and end as
                            // a=1&b=2, and no pairs leave "".
                            if (jsonTargets.length() > 0) {
                                jsonTargets = jsonTargets.substring(0, jsonTargets.length() - 1);
                            }
                            data = jsonTargets;
                        }
                        AppPreferences.getInstance(Application.getAppContext()).setPro7NuggadKeys(data);
                        // The fallback path with a null response leaves the earlier hash keys
                        // untouched.
                        if (jsonObject != null)
                            AppPreferences.getInstance(Application.getAppContext()).setPro7NuggadHashKeys(jsonObject.toString());

                    }

                    @Override
                    public boolean onMessage(String s) {
                        return false;
                    }

                    @Override
                    public boolean isDisclaimerAccepted() {
                        return true;
                    }
                });
            }
        } catch (Exception ex) {
        }
    }


    public void showNuggAd(Context context, String key) {
        try {
            initIfNeeded();
            // The ad loads only when ads are enabled, the config mapping and client are present,
            // and the stored preference allows it.
            if (com.garvonor.app.common.AppUtils.isAdsEnabled() && isNuggReady() && AppPreferences.getInstance(Application.getAppContext()).isShouldUseNuggad()) {
                Pro7Data.NuggAd.National ad = AdConfig.getInstance().getNationalAd(key);
                nuggClient.loadAd(context, ad.getContent(), ad.getStyle());
            }
        } catch (Exception ex) {
        }
    }

    private void initIfNeeded() {
        try {
            if (com.garvonor.app.common.AppUtils.isAdsEnabled() &&  nuggClient == null) {
                initNugg();
            }
        } catch (Exception ex) {
        }
    }


    public String getLeagueOrTeamKey(String teamId) {

        return (hasTeam(teamId)) ? AdConfig.nationalKey : AdConfig.internationalKey;
    }

    public String getKeyForType(int type) {
        // Types 5 and 6 map to the national key; every other value maps to the international key.
        return (type == 5 || type == 6) ? AdConfig.nationalKey : AdConfig.internationalKey;
    }


    private boolean isNuggReady() {
        return AdConfig.getInstance().getPro7Data() != null && AdConfig.getInstance().getPro7Data().getNuggAd() != null &&
                AdConfig.getInstance().getPro7Data().getNuggAd().getNuggAdMapping() != null && nuggClient != null;
    }


    public boolean hasTeam(String teamId) {

        return AdConfig.getInstance().getPro7Data() != null && AdConfig.getInstance().getPro7Data().getTeams() != null && AdConfig.getInstance().getPro7Data().getTeams().containsKey(teamId);
    }

    public static void ensureInitialized() {
        try {
            if (nuggClient == null) {
                getInstance().initNugg();
            }
        } catch (Exception ex) {

        }
    }

    public static void sendFallbackTargeting() {
        try {
            String data = "";
            Hashtable hashtable = new Hashtable();
            for (String[] fallback : AdConfig.getInstance().getPro7Data().getNuggAd().getFallbackTarget()) {
                data += fallback[0] + "=" + fallback[1] + "&";
                hashtable.put(fallback[0], fallback[1]);
            }

            if (data.length() > 0) {
                data = data.substring(0, data.length() - 1);
            }
            AppPreferences.getInstance(Application.getAppContext()).setPro7NuggadKeys(data);
            // Stores the Hashtable's toString form of the same pairs.
            AppPreferences.getInstance(Application.getAppContext()).setPro7NuggadHashKeys(hashtable.toString());
        } catch (Exception ex) {
        }
    }
}
