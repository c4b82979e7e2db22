/*
 * Holds process-wide setup and static state. onCreate configures analytics, the user agent string,
 * image caching, crash reporting, push notifications and the action-bar A/B group, then exposes
 * the results through static getters. Other classes read the context, team manager, language map,
 * cache path and dev level statically, so these fields are null until onCreate has run. Order
 * inside onCreate matters: devLevel must be set before initCrashlytics and initUrbanAirship
 * compare it to "prod", the tablet flag must be stored before initAbTest reads it, and the team
 * manager must exist before the last analytics init receives it.
 */
package com.garvonor.app;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.androidquery.callback.BitmapAjaxCallback;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.CacheUtils;
import com.garvonor.app.common.GeoUtils;
import com.garvonor.app.receivers.CustomNotificationFactory;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.NuggAdManager;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;
import com.urbanairship.UAirship;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application extends android.app.Application {

    private static String devLevel;
    private static String domain;
    private static String team;
    /**
     * setTeam only ever sets this to true, so a later empty team leaves it unchanged.
     */
    private static boolean teamSelected;
    private static String cachePath;
    private static Context appContext;

    public static Map<String, String> languageMap;

    private static GarvonorClient teamManager;

    protected static final String logTag = Application.class.getName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can be loaded on older
        // platforms that lack native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        configureComScore();

        setUserAgent();

        configureAndroidQuery();

        devLevel = getString(R.string.dev_level);
        domain = getString(R.string.domain);

        initLanguageMap();
        // An empty team string resource leaves hasTeam false.
        setTeam(getString(R.string.team));

        initCacheDir();

        AppPreferences.getInstance(getApplicationContext()).setFromTablet(getResources().getBoolean(R.bool.isTablet));

        initCrashlytics();

        initTeamManager();

        refreshDataStore();

        AnalyticsTracker.init(this);

        initUrbanAirship();

        com.appsflyer.AppsFlyerLib.setAppsFlyerKey(getResources().getString(R.string.apps_flyer_id));

        initCommonLibrary();

        initAbTest();

        CoolaDataAnalytics.init(getApplicationContext(), getTeamManager());
    }

    private void configureComScore() {
        comScore.setAppContext(this.getApplicationContext());
        comScore.setCustomerC2(getResources().getString(R.string.comscore_c2));
        comScore.setPublisherSecret(getResources().getString(R.string.comscore_publisher_secret));
    }

    /**
     * A stored value of -1 means no group has been chosen yet. Phones on Honeycomb or later land
     * in group 0 with a 50% chance; tablets, older platforms and the other half get 1. Once
     * stored, the value is kept on later launches, so a user stays in the same group.
     */
    private void initAbTest() {
        int abTestType;

        int savedUserType = AppPreferences.getInstance(getApplicationContext()).getActionBarUserType();
        if (savedUserType == -1) {
            boolean abTestActive = (Math.random() < .5);
            if (AppPreferences.getInstance(getApplicationContext()).isFromTablet() == false && abTestActive
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                abTestType = 0;
            } else {
                abTestType = 1;
            }
            AppPreferences.getInstance(getApplicationContext()).setActionBarUserType(abTestType);

        }
    }

    private void initCommonLibrary() {
        if (GeoUtils.isEnabled()) {
            GeoUtils.init(appContext);
        }
    }

    private void initTeamManager() {
        // The null check means the shared static client is created and initialised at most once
        // per process.
        if (teamManager == null) {
            teamManager = new GarvonorClient();
            teamManager.init(this);
        }
    }

    /**
     * Uses the external cache directory, and falls back to internal storage when
     * getExternalCacheDir returns null.
     */
    private void initCacheDir() {
        if (getExternalCacheDir() == null)
            setCachePath(getCacheDir().toString());
        else
            setCachePath(getExternalCacheDir().toString());
    }

    /**
     * Limits image loading to 8 network fetches at a time and 40 cached bitmaps; onLowMemory
     * clears that cache.
     */
    private void configureAndroidQuery() {
        BitmapAjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setCacheLimit(40);
    }

    /**
     * Builds a space-separated user agent from the manufacturer, model, OS release, app name and
     * version name. If the package lookup throws, the same string is built without the version.
     */
    private void setUserAgent() {
        try {
            CacheUtils.userAgent = "Android " + Build.MANUFACTURER + " " + Build.MODEL + " "
                    + Build.VERSION.RELEASE + " " + getResources().getString(R.string.app_name) + " "
                    + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

        } catch (Exception e) {
            CacheUtils.userAgent = "Android " + Build.MANUFACTURER + " " + Build.MODEL + " "
                    + Build.VERSION.RELEASE + " " + getResources().getString(R.string.app_name);
        }
    }

    private void initUrbanAirship() {
        // Production keys are chosen when devLevel equals "prod", which relies on devLevel having
        // been read earlier in onCreate.
        com.urbanairship.AirshipConfigOptions options = new com.urbanairship.AirshipConfigOptions.Builder()
                .setDevelopmentAppKey(appContext.getString(R.string.ua_developmentAppKey))
                .setDevelopmentAppSecret(appContext.getString(R.string.ua_developmentAppSecret))
                .setProductionAppKey(appContext.getString(R.string.ua_productionAppKey))
                .setProductionAppSecret(appContext.getString(R.string.ua_productionAppSecret))
                .setInProduction(Application.getDevLevel().equals("prod"))
                .setGcmSender(appContext.getString(R.string.ua_gcmSender))
                .build();

        // The notification factory is installed in the ready callback, while enablePushIfNeeded
        // below runs straight after takeOff.
        UAirship.takeOff(this, options, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {
                registerPushHandler(airship);
            }
        });

        enablePushIfNeeded();
    }

    private void registerPushHandler(UAirship airship) {
        UAirship.shared().getPushManager().setNotificationFactory(new CustomNotificationFactory(getAppContext()));
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
    }

    /**
     * Runs at most once per install: when match times are shown, it enables quiet time and then
     * stores a flag so later launches skip this step.
     */
    private void enablePushIfNeeded() {
        if (shouldEnablePush()) {
            UAirship.shared().getPushManager().setQuietTimeEnabled(true);
            NotificationSettingsFragment.applyQuietTime(null, null);
            AppPreferences.getInstance(this).setDidInitialUaSilentModeInFirstLaunch(true);
        }
    }

    private boolean shouldEnablePush() {
        return AppPreferences.getInstance(this).isShowMatchTimes()
                && !AppPreferences.getInstance(this).isDidInitialUaSilentModeInFirstLaunch();
    }

    private void initCrashlytics() {
        // Tags crash reports with the stored feedback reference number, and writes a marker to the
        // log on any non-prod build.
        Fabric.with(this, new Crashlytics());
        int userFeedbackRef = AppPreferences.getInstance(getApplicationContext()).getUserFeedbackRef();
        Crashlytics.setUserIdentifier(Integer.toString(userFeedbackRef));
        Crashlytics.log("User Identifier: " + userFeedbackRef);
        if (!Application.getDevLevel().equals("prod"))
            Crashlytics.log("QA DEVICE");
    }

    public static GarvonorClient getTeamManager() {
        return teamManager;
    }

    @Override
    public void onLowMemory() {
        BitmapAjaxCallback.clearCache();
        super.onLowMemory();
    }

    public static String getDevLevel() {
        return devLevel;
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDevLevel(String devLevel) {
        Application.devLevel = devLevel;
    }

    public static String getTeam() {
        return team;
    }

    public static boolean hasTeam() {
        return teamSelected;
    }

    public static void setTeam(String team) {
        Application.team = team;
        if (team.length() > 0)
            teamSelected = true;
    }

    public static String getCachePath() {
        return cachePath;
    }

    public static void setCachePath(String cachePath) {
        Application.cachePath = cachePath;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Map<String, String> getLanguageMap() {
        return languageMap;
    }

    /**
     * Keys are league ids as strings, and values are language codes. ChooseTeamActivity matches
     * these codes against getLanguage(). An id not listed maps to null.
     */
    private static void initLanguageMap() {
        // An anonymous HashMap subclass whose instance initializer adds the entries at
        // construction.
        languageMap = new HashMap<String, String>(){
            {
                put("1", "en");
                put("2", "en");
                put("3", "es");
                put("4", "it");
                put("5", "de");
                put("8", "es");
                put("9", "es");
                put("31", "fr");
                put("34", "pt-BR");
                put("33", "tr");

                put("999", "id");
                put("998", "vn");
                put("997", "th");


            }
        };

    }

    /**
     * Compares the team's languages with the client's getLanguage() value. This is the same
     * value the language map codes are matched to.
     */
    public static boolean isTeamSupportLang(Team team) {

        // Logs the team first, then returns true only if one of its language strings equals the
        // client's language exactly, since List.contains compares with equals.
        Crashlytics.log("isTeamSupportLang(Team team): team = " + team.toString());

        List<String> supportedLanguages = team.getSupportedLanguages();

        boolean isExists = supportedLanguages.contains(teamManager.getLanguage());

        return isExists;
    }

    private void refreshDataStore() {
        NuggAdManager.getInstance().initNugg();
    }
}
