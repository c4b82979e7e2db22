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
     * A launch MainActivity dispatches: a pushed post or match, a login status change, or an app
     * link's data.
     */
    public static boolean isFromPush(Intent intent) {
        return intent != null && (intent.hasExtra("url") || intent.hasExtra("match_id")
                || intent.hasExtra("USER_CHANGED_LOGIN_STATUS") || intent.hasExtra("al_applink_data"));
    }

    /**
     * The language a team or league feed is asked in: the app's language when the team or league
     * has it, else the last language it has.
     */
    public static String getSubFeedKey(String id, boolean isGeneric, List<String> languages) {
        String language = Application.getTeamManager().getLanguage();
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
            java.util.Hashtable<String, String> urls = p.getBettingProvider().getBettingUrls();
            prefs.setBettingProviderUrl(urls == null ? null : urls.containsKey(String.valueOf(prefs.getCountryCode())) ? urls.get(prefs.getCountryCode()) : urls.get("default"));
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
     * How many screens lie over the feed: the fragments added to R.id.content (0 = the feed is on
     * top). Screens shown as dialogs are not counted.
     */
    public static int getBackStackCount(android.support.v4.app.FragmentActivity activity) {
        int count = 0;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isAdded() && f.getId() == R.id.content) count++;
        }
        return count;
    }

    /** Predictions need the vbets service, whose prefix comes with the init params. */
    public static boolean isPredictionsAvailable() {
        return AppPreferences.getInstance(Application.getAppContext()).getVbetsApiPrefix() != null;
    }

    /** The drawer shows its predictions row (the same rule as LeftMenuAdapter's). */
    public static boolean isPhoneLayout() {
        return isPredictionsAvailable() && isBettingEnabled();
    }

    /** [0] match id, [1] start time, [2] where the match was opened from. */
    public static String[] buildMatchArg(String matchId, String startTime, String origin) {
        return new String[]{matchId, startTime, origin};
    }

    public static String formatPageTitle(String title) {
        return title == null ? "" : title.trim();
    }

    public static void initScreenMetrics() {
        AppPreferences.getInstance(Application.getAppContext()).setScreenMetrics(Application.getAppContext().getResources().getDisplayMetrics());
    }

    /** The web address an app link points at, or null when it has none. */
    public static String resolveTargetUrl(String targetUrl, String appName) {
        return targetUrl == null || targetUrl.isEmpty() ? null : targetUrl;
    }

    /** The cached image file to attach, or null when the image is not cached. */
    public static java.io.File toCacheFile(java.io.File cachedFile, String imageUrl) {
        return cachedFile != null && cachedFile.exists() ? cachedFile : null;
    }

    private static long backgroundSince;

    public static void beginSession() {
        backgroundSince = 0;
    }

    public static void endSession() {
        backgroundSince = System.currentTimeMillis();
    }

    /** True between endSession (the main screen stopped) and the next beginSession. */
    public static boolean isFromBackground() {
        return backgroundSince != 0;
    }

    /**
     * How feed pages start their view: 0 in the general app (only the page on screen), 1 in a
     * team's app and 2 in a league's app (every team or league feed as it loads).
     */
    public static int getTeamPolicy(Context context) {
        return isTeamApp() ? 1 : isLeagueApp() ? 2 : 0;
    }

    /** A live previous match is polled again every minute in every build. */
    public static boolean isLiveMatchRefreshEnabled() {
        return true;
    }

    /** The id of the team or league a feed shows. */
    public static String getTeamKey(com.garvonor.data.model.LeagueTeamItem item) {
        return item == null ? "" : item.getId();
    }

    /**
     * Hooks that the screens call, for which the code shows no job: the feed view tracked, the
     * splash created and left without the main screen, the main screen resumed and its feed
     * shown. They do nothing.
     */
    public static void onFeedViewTracked() {
    }

    public static void setup() {
    }

    public static void release() {
    }

    public static void resetCounters() {
    }

    public static void updateLastVisit() {
    }

    public static void logInvalidIndex(int index, List<com.garvonor.data.model.LeagueTeamItem> items) {
        com.crashlytics.android.Crashlytics.log("feed item " + index + " of " + items.size() + " has no logo");
    }

    /** How feed images are cut: ROUND_CORNERS rounds them by 4dp. */
    public enum ImageStyle {
        ROUND_CORNERS
    }

    /** id, when given, is the image's cache key. An empty URL clears the view. */
    public static void loadImage(android.widget.ImageView view, String url, String id) {
        loadImage(view, url, null, id);
    }

    public static void loadImage(android.widget.ImageView view, String url, ImageStyle style) {
        loadImage(view, url, style, null);
    }

    public static void loadImage(android.widget.ImageView view, String url, ImageStyle style, String id) {
        if (url == null || url.isEmpty()) {
            view.setImageDrawable(null);
            return;
        }
        com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(view.getContext()).load(url);
        if (id != null) request.stableKey(id);
        if (style == ImageStyle.ROUND_CORNERS) {
            request.transform(new com.garvonor.app.external.RoundedTransformation(dpToPx(view.getContext(), 4), 0));
        }
        request.into(view);
    }

    public static boolean isTablet() {
        return AppPreferences.getInstance(Application.getAppContext()).isFromTablet();
    }

    /** Predictions on match cards and the match page: the init params' betting switch. */
    public static boolean isBettingEnabled() {
        return AppPreferences.getInstance(Application.getAppContext()).isAppVbetsSupportiveStatus();
    }

    public static void logMissingLogo(String teamName) {
        com.crashlytics.android.Crashlytics.log("missing logo: " + teamName);
    }

    /**
     * createdAt is in epoch seconds; the result is the time since then ("5 min. ago"), spelled out
     * in full when fullText is true. Empty for a time that does not parse.
     */
    public static String formatTime(Context context, String createdAt, boolean fullText) {
        try {
            long millis = Long.parseLong(createdAt) * 1000;
            return android.text.format.DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                    android.text.format.DateUtils.MINUTE_IN_MILLIS,
                    fullText ? 0 : android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static void setBackgroundDrawable(android.view.View view, android.graphics.drawable.Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Breadcrumb: the calling screen has made its view. */
    public static void logViewCreated() {
        com.crashlytics.android.Crashlytics.log(new Throwable().getStackTrace()[1].getClassName() + ": onCreateView");
    }

    /** View alpha; the view's own setAlpha on every supported level. */
    public static void setAlphaCompat(android.view.View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** Hides (or shows again) the status bar while content plays full screen. */
    public static void setFullscreen(android.support.v7.app.AppCompatActivity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Counts a read of the post with the counter service (reads?user=&post=...), off the main thread. */
    public static void reportPostView(String postId, AppPreferences prefs) {
        GarvonorClient client = Application.getTeamManager();
        String userId = client.hasAccount() ? client.getAccount().getUser().getId() : "";
        new com.garvonor.tasks.AsyncApiTask(new com.garvonor.data.ApiClient(Application.getAppContext(), client.getLanguage()), 3)
                .execute(userId, postId, "", "", "", prefs.getLanguageCode(), Long.toString(System.currentTimeMillis() / 1000));
    }

    /** Breadcrumb: the calling screen is in front. */
    public static void onActivityResumed() {
        com.crashlytics.android.Crashlytics.log(new Throwable().getStackTrace()[1].getClassName() + ": onResume");
    }

    /** A post opened from anywhere counts as read: its id joins the stored read set. */
    public static void markPostAsRead(String postId, AppPreferences prefs) {
        java.util.HashMap<String, Boolean> read = prefs.getPostIdList();
        read.put(postId, true);
        prefs.setPostIdList(read);
        prefs.saveAll();
    }

    /** The build's language list (R.array.supported_lang) is the South-East Asian one. */
    public static boolean isSouthEastAsia() {
        return java.util.Arrays.asList("en", "id", "vn", "th").equals(supportedLanguages());
    }

    /** The build's language list is the Indian one. */
    public static boolean isIndia() {
        return java.util.Arrays.asList("en", "hi").equals(supportedLanguages());
    }

    private static List<String> supportedLanguages() {
        return java.util.Arrays.asList(Application.getAppContext().getResources().getStringArray(R.array.supported_lang));
    }

    /**
     * The add-feed introduction lifts its button on short phone screens (under 600dp high),
     * where the drawer's add-feed row sits higher.
     */
    public static boolean isTopOffsetNeeded() {
        android.util.DisplayMetrics m = Application.getAppContext().getResources().getDisplayMetrics();
        return m.heightPixels / m.density < 600;
    }

}
