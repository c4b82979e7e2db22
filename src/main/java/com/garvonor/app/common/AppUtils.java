package com.garvonor.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.data.ApiException;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.InitParams;
import com.quantum.ftb90.R;

import java.text.DateFormatSymbols;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * App-wide helpers: build flags, the start-up remote settings (init params), push intents, feed
 * language, units.
 */
public class AppUtils {

    /**
     * Told when the init params have been fetched and stored, or failed to.
     */
    public interface InitParamsListener {
        void onTasksFinished();
    }

    /** Ads are a build setting (R.bool.ads_enabled). */
    public static boolean isAdsEnabled() {
        return Application.getAppContext().getResources().getBoolean(R.bool.ads_enabled);
    }

    /** Outside tracking is a build setting (R.bool.tracking_enabled). */
    public static boolean isTrackingDisabled() {
        return !Application.getAppContext().getResources().getBoolean(R.bool.tracking_enabled);
    }

    public static boolean isProd() {
        return "prod".equals(Application.getDevLevel());
    }

    /** A team's own app: built for one team. */
    public static boolean isTeamApp() {
        return Application.hasTeam();
    }

    public static boolean isLeagueApp() {
        return appName().contains("league");
    }

    public static boolean isCupsApp() {
        return appName().contains("cup");
    }

    private static String appName() {
        return Application.getAppContext().getString(R.string.init_params_app_name).toLowerCase(Locale.US);
    }

    /** Starts the ad status lines of the debug dialog: the dev level outside prod. */
    public static String getAdPrefix() {
        return isProd() ? "" : "[" + Application.getDevLevel() + "] ";
    }

    public static boolean isNotEmpty(Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    /**
     * A push open: the push receiver's launch intent always carries "title".
     */
    public static boolean isPushIntent(Intent intent) {
        return intent != null && intent.hasExtra("title");
    }

    /**
     * The language a team or league feed is asked in: the app's language when the team or league
     * has it, else the last language it has.
     */
    public static String getSubFeedKey(String id, boolean isGeneric, List<String> languages) {
        String language = Application.getTeamManager().getSessionToken();
        if (languages == null || languages.isEmpty() || languages.contains(language)) {
            return language;
        }
        return languages.get(languages.size() - 1);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static long toSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static long toMinutes(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    /** month: 1 for January. */
    public static String getMonthName(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    /**
     * Fetches the init params (GET init_params) off the main thread and stores every switch,
     * tier list and popup field in the preferences. The listener, if any, hears the end either
     * way.
     */
    public static void initParams(final GarvonorClient client, final AppPreferences prefs, final String appName,
                                  final InitParamsListener listener) {
        new AsyncTask<Void, Void, InitParams>() {
            @Override
            protected InitParams doInBackground(Void... voids) {
                try {
                    return client.getInitParams(appName);
                } catch (ApiException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(InitParams params) {
                if (params != null) {
                    storeInitParams(params, prefs);
                }
                if (listener != null) {
                    listener.onTasksFinished();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static void storeInitParams(InitParams p, AppPreferences prefs) {
        prefs.setDefaultFeed(p.getDefaultFeed());
        prefs.setEnableTaboolaOnFeed(p.shouldShowReccomandationsOnFeed());
        prefs.setShowBanner(p.shouldShowBannerInPostPage());
        prefs.setPostBannerTiers(p.getBannerOnPostPageTiers());
        prefs.setFeedBannerTiers(p.getDfpBannerInFeedTiers());
        prefs.setShowSplashInterstitial(p.shouldShowSplashInterstitial());
        prefs.setSplashInterstitialTiers(p.getInterstitialSplashTiers());
        prefs.setShowPnInterstitial(p.shouldShowPnInterstitial());
        prefs.setPnInterstitialTiers(p.getInterstitialPnTiers());
        prefs.setShowFeedInterstitial(p.shouldShowFeedInterstitial());
        prefs.setFeedInterstitialTiers(p.getInterstitialFeedTiers());
        prefs.setShowFeedStickyBannerPage(p.shouldShowFeedStickyBottomBanner());
        prefs.setFeedStickyBannerTiers(p.getFeedStickyBottomBannerTiers());
        prefs.setFirstTier(p.getFirstTierCountries());
        prefs.setSecondTier(p.getSecondTierCountries());
        prefs.setNativePostPageEnabled(p.isNativePostPageEnable());
        prefs.setPostsBetweenOb(p.getPostsBetweenOBOnFeed());
        prefs.setFirstObIndex(p.getFirstOBIndex());
        prefs.setAdsCountPerVideo(p.getAdsCountPerVideo());
        prefs.setVideoAutoplayCountries(p.getVideoAutoPlayCountries());
        prefs.setAdInFeed(p.shouldShowAdItemWithinFeed());
        prefs.setMatchPageBanner(p.shouldShowMatchPageBanner());
        prefs.setSendJsErrors(p.shouldSendJavaScriptErrorsToCrashlytics());
        prefs.setFinalMinuteToBetOnLiveMatch(p.getFinalMinuteToBetOnLiveMatch());
        prefs.setVbetsApiPrefix(p.getVbetsApiPrefix());
        prefs.setAppVbetsSupportiveStatus(p.isBettingFeatureEnabled());
        if (p.getBettingProvider() != null) {
            prefs.setBettingProviderImageUrl(p.getBettingProvider().getImageUrl());
        }
        prefs.setShouldSendMatchMinuteAnalytics(p.shouldSendMatchMinuteAnalytics());
        prefs.setNextMatchHourlyAutoSyncInterval(p.getNextMatchHourlyAutoSyncInterval());
        InitParams.AppOpenPopUp popUp = p.getAppOpenPopUp();
        prefs.setShowAppOpenPopup(popUp != null);
        if (popUp != null) {
            prefs.setPopUpImageUrl(popUp.getImageUrl());
            prefs.setPopUpTitle(popUp.getTitle());
            prefs.setPopUpInnerText(popUp.getInnerText());
            prefs.setPopUpConfirmButtonText(popUp.getConfirmButtonText());
            prefs.setPopUpConfirmButtonUrl(popUp.getConfirmButtonUrl());
        }
        prefs.saveAll();
    }

    /**
     * The match page arguments {matchId, start time in unix seconds, origin}, as
     * MainActivity.showMatchPage reads them.
     */
    public static String[] buildMatchArg(String matchId, String startUnixTime, String origin) {
        return new String[]{matchId, startUnixTime, origin};
    }

    /** Predictions are on when the init params said the app supports them. */
    public static boolean isBettingEnabled() {
        return AppPreferences.getInstance(Application.getAppContext()).isAppVbetsSupportiveStatus();
    }

    /** Breadcrumb: a team or league logo (or name) could not be shown. */
    public static void logMissingLogo(String name) {
        com.crashlytics.android.Crashlytics.log("missing logo: " + name);
    }

    /** Breadcrumb: the calling screen has made its view. */
    public static void logViewCreated() {
        com.crashlytics.android.Crashlytics.log(new Throwable().getStackTrace()[1].getClassName() + ": onCreateView");
    }
}
