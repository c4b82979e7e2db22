/*
 * Supplies ad settings and request extras by overriding InterstitialAdManager. Splash and PN ads
 * follow AppUtils.isAdsEnabled, while feed and banner ads are always off. buildRequestBundle picks
 * a slot table by format and copies its pairs into a Bundle. It then adds a team extra, the stored
 * nugg map and the user ad id, and AdConfig.putAdTargeting gets the finished Bundle. Ad unit ids
 * come from AdConfig, keyed by a name resolved from a League or Team string.
 */
package com.garvonor.data;

import android.app.Activity;
import android.os.Bundle;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.util.AdConfig;
import com.garvonor.data.model.AdRequestParams;
import com.garvonor.data.model.Pro7Data;
import com.google.android.gms.ads.AdSize;

import java.util.HashMap;

public class AdBundleBuilder extends InterstitialAdManager {

    @Override
    public boolean shouldShowSplash(AppPreferences mPrefs, Activity mContext) {
        return com.garvonor.app.common.AppUtils.isAdsEnabled();
    }

    @Override
    protected String buildSlotAdUnitId(String ad_format) {
        return AdConfig.getInstance().getDefaultAdUnit();
    }

    @Override
    protected boolean shouldShowPn(AppPreferences mPrefs) {
        return com.garvonor.app.common.AppUtils.isAdsEnabled();
    }

    @Override
    public boolean shouldShowFeed(AppPreferences mPrefs) {
        return false;
    }

    @Override
    public boolean shouldShowBanner(AppPreferences mPrefs) {
        return false;
    }

    @Override
    public String buildAdUnitId(String format, String teamLeagueString) {
        // A null or empty string falls back to the ad unit of the app's own team.
        if (teamLeagueString != null && !teamLeagueString.equals("")) {
            // A non-empty string is first turned into a name by resolveTargetName, so a value
            // holding neither "League" nor "Team" asks AdConfig for the unit of "".
            return AdConfig.getInstance().getDisplayAdUnit(resolveTargetName(teamLeagueString));
        } else {
            return AdConfig.getInstance().getDisplayAdUnit(Application.getTeam());
        }
    }

    @Override
    protected boolean isFeedReportingEnabled() {
        return false;
    }

    @Override
    public Bundle buildRequestBundle(AdRequestParams params) {
        // getFeedId turns a null feed id into "", so buildBundle can call contains on it without a
        // null check.
        Bundle bundle = buildBundle(getTargetingParams(params.getFormat()), isSplashInterstitial(params.getFormat()), params.getFeedId());
        return bundle;


    }


    @Override
    public void reportAdEvent(Bundle requestBundle, String adEvent, int adLocation) {
        // we do nothing
    }

    @Override
    public void onHostCreated() {
        new com.garvonor.tasks.OnHostCreatedTask().execute();
    }

    @Override
    public AdSize resolveAdSize(AdSize size) {
        // Only SMART_BANNER is swapped for the fixed BANNER size; any other size passes through
        // unchanged.
        if (size.equals(AdSize.SMART_BANNER)) {
            return AdSize.BANNER;
        }
        return size;

    }

    private boolean isSplashInterstitial(String adFormat){
        return adFormat.equals("SplashInterstitial");
    }


    private Bundle buildBundle(String[][] fields, boolean isSplashInterstitial, String debugInfo) {
        Bundle mAdRequest = new Bundle();
        
        // Each row is read as a key/value pair, so each must hold at least two entries; putString
        // replaces an existing key, so later rows win over earlier ones.
        for (int i = 0; i < fields.length; i++) {
            mAdRequest.putString(fields[i][0], fields[i][1]);
        }

        // Splash interstitials never get the team extra, even when the feed id names a team.
        if (debugInfo.contains("Team") && !isSplashInterstitial){

            putTeamExtra(debugInfo, mAdRequest);

        }
        // Order matters here: nugg mappings and then uuid replace any slot or team value stored
        // under the same key, since putString overwrites.
        putNuggMappings(mAdRequest);
        mAdRequest.putString("uuid", getUserUuid());
        AdConfig.getInstance().putAdTargeting(mAdRequest);

        return mAdRequest;
    }

    private void putTeamExtra(String debugInfo, Bundle mAdRequest) {
        // The team id is everything after the first four characters, so "Team42" looks up "42";
        // when no entry matches, nothing is added.
        Pro7Data.DisplayAd.Target.TeamExtra teamExtra = AdConfig.getInstance().getTeamExtras().get(debugInfo.substring("Team".length()));
        if(teamExtra != null){
            mAdRequest.putString(teamExtra.getKey(), teamExtra.getValue());

        }
    }

    private void putNuggMappings(Bundle mAdRequest) {
        HashMap<String, String>nuggMappings = AppPreferences.getInstance(Application.getAppContext()).getPro7NuggadHashKeys();
        if(nuggMappings != null && !nuggMappings.isEmpty()){
            for(String key : nuggMappings.keySet()){
                mAdRequest.putString(key, nuggMappings.get(key));
            }
        }
    }


    private String getUserUuid() {
        return AppPreferences.getInstance(Application.getAppContext()).getUserAdId();
    }

    private String[][] getTargetingParams(String adFormat) {
        // Format names are matched exactly and case-sensitively, and any other value gets the
        // banner slots.
        if (adFormat.equals("Reqtangle")) {
            return AdConfig.getInstance().getRectangleSlots();
        } else if(adFormat.equals("PNInterstitial") || adFormat.equals("SplashInterstitial")) {
            return AdConfig.getInstance().getPrestitialSlots();
        }else {
            return AdConfig.getInstance().getBannerSlots();
        }
    }

    protected String resolveTargetName(String teamLeagueString) {
        if (teamLeagueString != null && !teamLeagueString.equals("")) {
            // "League" is tested before "Team", so a string holding both is treated as a league.
            // "League7" gives "7", and "Team42" gives the name of the team with id "42" from the
            // team manager; anything else gives "".
            if (teamLeagueString.contains("League")) {
                return teamLeagueString.substring("League".length());
            } else if (teamLeagueString.contains("Team")) {
                String teamId = teamLeagueString.substring("Team".length());
                return Application.getTeamManager().getTeamById(teamId).getName();
            }
        }
        return "";
    }
}
