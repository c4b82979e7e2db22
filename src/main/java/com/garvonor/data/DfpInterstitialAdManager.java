/*
 * Sets up this app's interstitial and banner ads with the Google Mobile Ads publisher API. It
 * supplies the targeting and gating rules that the shared flows in InterstitialAdManager call back
 * into. Each format is shown only off tablets, when its preference flag is on, and when the user's
 * country is in that format's configured tiers. buildRequestBundle gathers the request key-values
 * from the team manager, the stored preferences and the per-request AdRequestParams. buildAdUnitId
 * builds the ad unit path from a property name and a label, and both of those depend on the build
 * flavour and environment.
 */
package com.garvonor.data;

import android.app.Activity;
import android.os.Bundle;

import com.garvonor.app.Application;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.GeoUtils;
import com.garvonor.data.model.AdRequestParams;
import com.garvonor.data.model.LeagueTeamItem;
import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.util.List;

public class DfpInterstitialAdManager extends InterstitialAdManager{


	@Override
	public boolean shouldShowSplash(AppPreferences appSettings, Activity activity) {
		// The last condition leaves out push intents that carry a "url" extra. This is the same
		// test hasUrlExtra applies in the PN flow. splashShownRecently blocks a second splash
		// until resetSplashShown clears it.
		return appSettings.isShowSplashInterstitial() && !appSettings.isFromTablet() && !splashShownRecently
														&& GeoUtils.isCountryInTiers(appSettings, appSettings.getSplashInterstitialTiers())
				&& !(AppUtils.isPushIntent(activity.getIntent())&&activity.getIntent().hasExtra("url"));
	}


	@Override
	protected String buildSlotAdUnitId(String slotId) {
		 return buildAdUnitId(slotId,"");
		}

	


	@Override
	protected boolean shouldShowPn(AppPreferences appSettings) {
		// isSplashDue comes last in the chain. Because of short-circuiting, the stored PN counter
		// advances only when the tablet, flag and tier checks have all passed. So each call that
		// gets that far uses up one slot of the one-in-three cycle.
		return  !appSettings.isFromTablet() &&appSettings.isShowPnInterstitial()
				&& GeoUtils.isCountryInTiers(appSettings, appSettings.getPnInterstitialTiers())
		&& isSplashDue(appSettings);
	}


	@Override
	public boolean shouldShowFeed(AppPreferences appSettings) {
		// feedInterstitialDisabled is static and becomes true once a feed interstitial has been
		// shown. From then on this returns false in every instance until the flag is set back.
		return !appSettings.isFromTablet() && appSettings.isShowFeedInterstitial()
														&& GeoUtils.isCountryInTiers(appSettings, appSettings.getFeedInterstitialTiers())
														&&!(feedInterstitialDisabled);
	}

	@Override
	public boolean shouldShowBanner(AppPreferences appSettings) {
		return 	!appSettings.isFromTablet() &&GeoUtils.isCountryInTiers(appSettings, appSettings.getFeedStickyBannerTiers()) && appSettings.isShowFeedStickyBannerPage();
	}

    @Override
	public String buildAdUnitId(String adTag,String feedsId) {
			// The tag and the fixed prefix are joined with "/". For example, a prod build of an
			// official app with property "p" and tag "SplashInterstitial" gives
			// "/DFP_NETWORK_CODE/p/Android/Official/SplashInterstitial". Outside prod, the
			// property becomes "p-test".
			return  "/DFP_NETWORK_CODE/"+getPropertyName()+"/Android/"
					+getAdLabel()+"/"+adTag;
		}






	@Override
	protected boolean isFeedReportingEnabled() {
		return true;
	}

	@Override
	public void onHostCreated() {
	}

	@Override
	public AdSize resolveAdSize(AdSize adSize)
	{
		return adSize;
	}

	@Override
	public Bundle buildRequestBundle(AdRequestParams adRequestParams)
	{

		// The key-values go out with the ad request as AdMob network extras through
		// buildAdRequest. The team manager's league and team are dereferenced directly, so a team
		// and league must already exist when a request is built. Missing country or account gives
		// "", and a null page source gives "feed".
		Gson gson = new Gson();
		Bundle bundle = new Bundle();
		bundle.putString("Property", getPropertyName());
		bundle.putString("Format", adRequestParams.getFormat());
		bundle.putString("Channel", adRequestParams.getChannel());
		bundle.putString("PageType", adRequestParams.getPageType());
		bundle.putString("FavLeague", Application.getTeamManager().getTeamLeagueInfo().getName());
		bundle.putString("FavTeam", Application.getTeamManager().getTeam().getName());
		bundle.putString("language", Application.getTeamManager().getLanguage());
		bundle.putString("FeedName",adRequestParams.getFeedName());
		bundle.putString("ArticleTemplate",adRequestParams.getArticleTemplate());
		bundle.putString("postID",adRequestParams.getPostid());
		bundle.putString("carrier", Application.getTeamManager().getCarrier());
		bundle.putString("countryCode", getCountryCode());
		bundle.putString("pageSource",orFeedDefault(adRequestParams.getPageSource()));
		bundle.putString("userId",getUserId());
		// Followed teams and leagues go out as JSON arrays of id strings. For example, ids 5 and
		// 12 become ["5","12"], and an empty list becomes [].
		bundle.putString("FollowedTeams", gson.toJson(getFollowedIds(AppPreferences.getInstance(Application.getAppContext()).getFollowedTeams())));
		bundle.putString("FollowedLeagues", gson.toJson(getFollowedIds(AppPreferences.getInstance(Application
				.getAppContext()).getFollowedLeagues())));
		bundle.putString("env", getEnvironment());
		bundle.putString("AppName",Application.getAppContext().getResources().getString(R.string.app_name).toLowerCase());
		if(adRequestParams.getFeaturedCategories()!=null) {
			bundle.putStringArrayList("categories", adRequestParams.getFeaturedCategories());
		}

		return bundle;
	}

	@Override
	public void reportAdEvent(Bundle bundle, String adUnitId, int status) {
		// Only the unit id, format, channel and status are forwarded, and the remaining fields are
		// sent empty. The base class passes 1 for a load and 0 for a failure.
		CoolaDataAnalytics.trackAdMonetization(adUnitId,
				bundle.getString("Format")
				,bundle.getString("Channel")
				,""
				,""
				,""
				,""
				,status);

	}


	private String orFeedDefault(String pageSource) {
		return pageSource==null?"feed":pageSource;
	}

	private String getCountryCode() {
		return AppPreferences.getInstance(Application.getAppContext()).getCountryCode()
																	==null?""
				:AppPreferences.getInstance(Application.getAppContext()).getCountryCode().toLowerCase();
	}

	private String getUserId() {
		return Application.getTeamManager().hasAccount()?
				Application.getTeamManager().getAccount().getUser().getId()
				:"";
	}

	private String[] getFollowedIds(List<LeagueTeamItem> followedTeams) {
		String[] ids = new String[followedTeams.size()];
		for (int i = 0; i < followedTeams.size(); i++) {
			ids[i] = String.valueOf(followedTeams.get(i).getId());
		}
		return ids;
	}

	public String getEnvironment() {

		return AppUtils.isProd()?"prod":"qa";
	}

	private String getAdLabel() {
		return (AppUtils.isTeamApp()||AppUtils.isLeagueApp()||AppUtils.isCupsApp())?"Official":"Whitelabel";
	}

	private String getPropertyName() {

		String packageName =Application.getAppContext().getResources().getString(R.string.ad_unit_property);
		return AppUtils.isProd()?packageName:packageName +"-test";
	}

}
