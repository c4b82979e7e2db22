/*
 * Holds the app's settings, flags and cached server data in one process-wide object backed by the
 * default SharedPreferences of the application context. The constructor loads most stored values
 * into fields once, each with a per-key default. Getters then serve those fields, and the
 * JSON-backed getters rebuild lists and maps with Gson on each call, so callers get fresh objects
 * and must pass changes back through the matching setter. Most setters change only memory, and
 * saveAll later writes that whole set in one batch. A few values, such as screen size and the
 * install time, are written at once by their own methods and are not part of saveAll. The language
 * is resolved lazily in getLanguage, which also derives the resource language code.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ScreenSize;
import com.garvonor.data.model.AdsTask;
import com.garvonor.data.model.LeagueTeamItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instances exist only through getInstance, because the constructor is private. All state lives in
 * instance fields except the shared Gson.
 */
public class AppPreferences {

    /**
     * Created by the first getInstance call and kept for the life of the process. Nothing here
     * resets it.
     */
    private static AppPreferences instance;
    /**
     * Holds the application context, because getInstance passes getApplicationContext().
     * getLanguage, isSmallTablet and isTabletPortrait use it for resources and configuration.
     */
    private Context context;
    /**
     * Null until getLanguage resolves it. After normalization it holds the app form, so "pt-BR",
     * "vn" and "id" appear here instead of "pt", "vi" and "in".
     */
    private String language;
    /**
     * The resource form of the language, derived from language in normalizeLanguageCode. Except
     * for "vn" and "id", it equals language.
     */
    private String languageCode;
    /**
     * Static but reassigned by every construction. It is shared by the JSON setters and most of
     * the JSON getters.
     */
    private static Gson gson;
    private boolean matchNotificationsEnabled;
    private boolean teamNewsNotificationsEnabled;

    /**
     * Each key constant is the SharedPreferences entry name. Changing a constant's value makes the
     * constructor miss data saved under the old name and fall back to its default.
     */
    private static final String KEY_KSMT = "KSMT";
    private static final String KEY_LEAGUE_MATCH_NOTIFICATIONS_ENABLED = "lmn";
    private static final String KEY_MATCH_NOTIFICATIONS_ENABLED = "mn";
    private static final String KEY_TEAM_NEWS_NOTIFICATIONS_ENABLED = "tnn";
    private static final String KEY_SHOULD_SOUND = "should sound";
    private static final String KEY_TEAMS_AND_LEAGUES_TO_REMIND_SET_PN_MAP = "KEY_TEAMS_AND_LEAGUES_TO_REMIND_SET_PN_MAP";
    public static final String KEY_SILENT_UNTIL_MINUTE = "KEY_SILENT_UNTIL_MINUTE";
    public static final String KEY_SILENT_FROM_MINUTE = "KEY_SILENT_FROM_MINUTE";
    public static final String KEY_SILENT_UNTIL_HOUR = "KEY_SILENT_UNTIL_HOUR";
    public static final String KEY_SILENT_FROM_HOUR = "KEY_SILENT_FROM_HOUR";
    public static final String KEY_SHOW_SPLASH_INTERSTITIAL = "KEY_SHOW_SPLASH_INTERSTITIAL";
    public static final String KEY_SHOW_PN_INTERSTITIAL = "KEY_SHOW_PN_INTERSTITIAL";
    public static final String KEY_SHOW_FEED_INTERSTITIAL = "KEY_SHOW_FEED_INTERSTITIAL";
    public static final String KEY_SHOW_BANNER = "key_should_show_banner";
    private static final String KEY_POSTS_BTWN_OB = "KEY_POSTS_BTWN_OB";
    private static final String KEY_FIRST_INSTALLATION_UNIX_TIME = "KEY_FIRST_INSTALLATION_UNIX_TIME";
    private static final String LATEST_UPDATE_INSTALLATION_VERSION_FIX = "latest_update_installation_version_fix";
    private static final String FIRST_INSTALLATION_DATE_FIX =  "first_installation_date_fix";
    private static final String KEY_APPS_FLYER_USER_ACTIVE_FOR_1_WEEK = "KEY_APPS_FLYER_USER_ACTIVE_FOR_1_WEEK";
    private static final String KEY_APPS_FLYER_USER_ACTIVE_FOR_1_MONTH = "KEY_APPS_FLYER_USER_ACTIVE_FOR_1_MONTH";
    private static final String KEY_DEFAULT_FEED = "KEY_DEFAULT_FEED";
    private static final String KEY_ENABLE_TABOOLA_ON_FEED = "KEY_ENABLE_TABOOLA_ON_FEED";
    private static final String KEY_LAST_SEEN_INTERSTITIAL_TIME = "KEY_LAST_SEEN_INTERSTITIAL_TIME";
    /**
     * JSON text of a String to AdsTask.AdTarget map, or null when nothing is stored. getTargetsMap
     * parses it.
     */
    private String targetsMap;
    private static final String KEY_LAST_KNOWN_LOCATION = "KEY_LAST_KNOWN_LOCATION";
    private boolean adInFeed;
    private boolean matchPageBanner;
    private boolean shouldSendInfonlineAnalytics;
    private boolean sendJsErrors;
    private boolean appVbetsSupportiveStatus;
    private String pro7Json;
    private boolean didInitialUaSilentModeInFirstLaunch;
    private String pro7NuggadKeys;
    private String pro7NuggadHashKeys;
    private String diffBetweenServerAndUserTime;
    private boolean shouldSendMatchMinuteAnalytics;

    private boolean shouldUseNuggad;

    private static final String KEY_POST__BANNER_TIERS = "KEY_POST__BANNER_TIERS";
    private static final String KEY_FEED_BANNER_TIERS = "KEY_FEED_BANNER_TIERS";
    private static final String KEY_FEED_INTERSTITIAL_TIERS = "KEY_FEED_INTERSTITIAL_TIERS";
    private static final String KEY_PN_INTERSTITIAL_TIERS = "KEY_PN_INTERSTITIAL_TIERS";
    private static final String KEY_SPLASH_INTERSTITIAL_TIERS = "KEY_SPLASH_INTERSTITIAL_TIERS";
    private static final String KEY_FIRST_TIER = "KEY_FIRST_TIER";
    private static final String KEY_SECOND_TIER = "KEY_SECOND_TIER";
    private static final String KEY_FEED_STICKY_BANNER_TIERS = "KEY_FEED_STICKY_BANNER_TIERS";
    private static final String KEY_SHOULD_SHOW_FEED_STICKY_BANNER_PAGE = "KEY_SHOULD_SHOW_FEED_STICKY_BANNER_PAGE";
    private static final String KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE";

    private static final String KEY_QA_DEV_LEVEL = "KEY_QA_DEV_LEVEL";

    private static final String PN_OPEN_COUNTER = "PN_OPEN_COUNTER";
    private static final String KEY_LAST_LOCATION_UPDATE_2 = "KEY_LAST_LOCATION_UPDATE_2";

    private static final String KEY_ACTION_BAR_USER_TYPE = "KEY_ACTION_BAR_USER_TYPE";
    private static final String KEY_WAS_ADD_FEED_INTRO_SHOWEN = "KEY_WAS_ADD_FEED_INTRO_SHOWEN";
    private static final String KEY_SESSION_COUNTER_FOR_ADD_FEED_INTRO = "KEY_SESSION_COUNTER_FOR_ADD_FEED_INTRO";
    private static final String KEY_USER_FEEDBACK_REF = "KEY_USER_FEEDBACK_REF";

    private static final String KEY_NEW_OR_RETURNING_USER_STR = "KEY_NEW_OR_RETURNING_USER_STR";

    private static final String KEY_LATEST_API_VERSION = "KEY_LATEST_API_VERSION";
    private static final String KEY_FIRST_OB_INDX = "KEY_FIRST_OB_INDX";
    private static final String KEY_VIDEO_AUTOPLAY_COUNTRIES = "KEY_VIDEO_AUTOPLAY_COUNTRIES";

    private static final String KEY_ADS_COUNT_PER_VIDEO = "KEY_ADS_COUNT_PER_VIDEO";

    private static final String KEY_TARGETS_MAP = "KEY_TARGETS_MAP";

    private static final String KEY_AD_IN_FEED = "KEY_AD_IN_FEED";
    private static final String KEY_MATCH_PAGE_BANNER = "KEY_MATCH_PAGE_BANNER";
    private static final String KEY_SHOULD_SEND_INFONLINE_ANALYTICS = "KEY_SHOULD_SEND_INFONLINE_ANALYTICS";

    private static final String KEY_SEND_JS_ERRORS = "KEY_SEND_JS_ERRORS";

    private static final String KEY_FTB90_USER_BETS = "KEY_FTB90_USER_BETS";
    private static final String KEY_FTB90_MINIMIZED_MATCHES = "KEY_FTB90_MINIMIZED_MATCHES";
    private static final String KEY_FINAL_MINUTE_TO_BET_ON_LIVE_MATCHE = "KEY_FINAL_MINUTE_TO_BET_ON_LIVE_MATCHE";
    private static final String KEY_VBETS_API_PREFIX = "KEY_VBETS_API_PREFIX";

    private static final String KEY_APP_VBETS_SUPPORTIVE_STATUS = "KEY_APP_VBETS_SUPPORTIVE_STATUS";
    private static final String KEY_PRO7_JSON = "KEY_PRO7_JSON";
    private static final String KEY_DID_INITIAL_UA_SILENT_MODE_IN_FIRST_LUNCH = "KEY_DID_INITIAL_UA_SILENT_MODE_IN_FIRST_LUNCH";
    private static final String PRO7_NUGGAD_KEYS_KEY = "PRO7_NUGGAD_KEYS_KEY";
    private static final String PRO7_NUGGAD_HASH_KEYS_KEY = "PRO7_NUGGAD_HASH_KEYS_KEY";

    private static final String KEY_MATCHES_BETTING_FTB90 = "KEY_MATCHES_BETTING_FTB90";

    private static final String KEY_USER_AD_ID = "KEY_USER_AD_ID";

    private static final String KEY_SHOULD_USE_NUGGAD = "KEY_SHOULD_USE_NUGGAD";

    private static final String KEY_DIFF_BETWEEN_SERVER_AND_USER_TIME = "KEY_DIFF_BETWEEN_SERVER_AND_USER_TIME";

    private static final String KEY_BETTING_PROVIDER_IMAGE_URL = "KEY_BETTING_PROVIDER_IMAGE_URL";
    private static final String KEY_BETTING_PROVIDER_URL = "KEY_BETTING_PROVIDER_URL";

    private static final String KEY_USER_LAST_BET_MATCH_ID = "KEY_USER_LAST_BET_MATCH_ID";
    private static final String KEY_USER_LAST_BET_PREDICTION = "KEY_USER_LAST_BET_PREDICTION";

    /**
     * Reads and writes use this string value, not the constant's name, so the entry on disk is
     * keyed by the value shown here.
     */
    private static final String KEY_NEXT_MATCH_HOURLY_AUTO_SYNC_INTERVAL = "KEY_INIT_PARAMS_NEXT_MATCH_HOURLY_AUTO_SYNCINTERVAL";

    private static final String KEY_POP_UP_IMAGE_URL = "KEY_POP_UP_IMAGE_URL";
    private static final String KEY_POP_UP_TITLE = "KEY_POP_UP_TITLE";
    private static final String KEY_POP_UP_INNER_TEXT = "KEY_POP_UP_INNER_TEXT";
    private static final String KEY_POP_UP_CONFIRM_BUTTON_TEXT = "KEY_POP_UP_CONFIRM_BUTTON_TEXT";
    private static final String KEY_POP_UP_CONFIRM_BUTTON_URL = "KEY_POP_UP_CONFIRM_BUTTON_URL";

    private static final String KEY_SHOULD_SHOW_APP_OPEN_POPUP = "KEY_SHOULD_SHOW_APP_OPEN_POPUP";

    private static final String KEY_SHOULD_SEND_MATCH_MINUTE_ANALYTICS = "KEY_SHOULD_SEND_MATCH_MINUTE_ANALYTICS";

    /**
     * Each tier field is the JSON text of a list of strings, or null when nothing is stored. The
     * getters turn null into an empty list.
     */
    private String postBannerTiers;
    private String feedBannerTiers;
    private String feedInterstitialTiers;
    private String pnInterstitialTiers;
    private String splashInterstitialTiers;
    private String firstTier;
    private String secondTier;
    private String feedStickyBannerTiers;
    private boolean showFeedStickyBannerPage;
    private String countryCode;
    private String qaDevLevel;
    /**
     * Loaded in the constructor and written by saveAll. No method here increments it, so it
     * changes only through setPnOpenCounter.
     */
    private int pnOpenCounter;
    /**
     * A calendar day as text in dd.MM.yyyy form, written by recordLocationUpdateToday and parsed
     * by getLastLocationUpdate.
     */
    private String lastLocationUpdate;
    private int actionBarUserType;
    private boolean wasAddFeedIntroShown;
    private int sessionCounterForAddFeedIntro;
    private String newOrReturningUser;
    /**
     * 0 means no reference has been generated yet. getUserFeedbackRef fills it in on first use and
     * commits it.
     */
    private int userFeedbackRef;
    private String latestApiVersion;
    private int firstObIndex;
    private String videoAutoplayCountries;
    private int adsCountPerVideo;

    private static final String FTN = "ftn";
    private static final String FL = "fl";
    private static final String UID = "uid";
    private static final String LTLU = "ltlu";
    private static final String LA = "la";
    private static final String APP_RES_LANGUAGE = "app_res_language";

    private static final String FOLLOW_TEAM_J = "follow_team_j";
    private static final String FOLLOW_LEAGUE_J = "follow_league_j";

    private String followLeagueJson;

    private static final String APPS_FLYER_USER_CHOSE_TEAM = "apps_flyer_user_chose_team";

    private static final String LEAGUES_AND_CUPS_JSON = "leaguesAndCupsJson";
    private static final String KEY_REACTIONS = "reactions";
    private static final String KEY_POST_ID_LIST = "post_id_list";

    private static final String KEY_SCREEN_WIDTH = "screen_width";
    private static final String KEY_SCREEN_HEIGHT = "screen_height";
    private static final String KEY_IS_FROM_TABLET = "isFromTablet";
    private static final String KEY_TEAM_CHANGED = "team_changed";

    private static final String KEY_MATCHES_TAGS = "KEY_MATCHES_TAGS";
    private static final String KEY_TEAMS_MATCHES_TAGS = "KEY_TEAMS_MATCHES_TAGS";
    private static final String KEY_LEAGUES_NEWS_TAGS = "KEY_LEAGUES_NEWS_TAGS";
    private static final String KEY_TEAMS_NEWS_TAGS = "KEY_TEAMS_NEWS_TAGS";
    private static final String KEY_PUSH_APID = "push_apid";

    private static final String KEY_PNS_RINGTONE = "KEY_PNS_RINGTONE";

    private static final String KEY_PN_SETTINGS = "krpnsl";

    private static final String KEY_NATIVE_POST_PAGE_ENABLED_FLAG = "NATIVE_POST_PAGE_ENABLED_FLAG";

    private static final String KEY_COUNT_TABLE = "count_table";

    private static final String KEY_MATCH_CALLS_TABLE = "match_calls_table";

    private int notificationId;

    private boolean firstLaunch;

    private int activationAttemptsCount;

    /**
     * After setScreenMetrics these hold the shorter side as width and the longer side as height,
     * whatever the orientation.
     */
    private int screenWidth;
    private int screenHeight;

    private boolean fromTablet;

    /**
     * The default preferences of the application context. Every load and store in this class goes
     * through it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Both are loaded as null when absent. saveAll writes them only when they are non-null.
     */
    private String latestUpdateVersion;
    private String firstInstallationDate;
    private String favoriteTeamJson;
    private String favoriteLeagueJson;

    private String facebookId;
    private String facebookAccessToken;
    private String accountJson;
    private long lastLaunchTime;
    private long adsTimeStamp;

    private String leaguesAndCupsJson;
    private String followTeamJson;
    private boolean leagueMatchNotificationsEnabled;
    private String reactionsJson;
    private String postIdListJson;
    private boolean soundEnabled;
    private String pushApid;
    private String deviceId;

    private boolean showPnInterstitial;
    private boolean showFeedInterstitial;
    private boolean showSplashInterstitial;

    private boolean pullToRefreshCancelled;
    private boolean firstPostsLaunch;
    private boolean enableTaboolaOnFeed;

    private boolean teamChanged;

    private boolean appsFlyerUserChoseTeam;
    /**
     * The empty string marks that no table is stored. getCountTable tests for it.
     */
    private String countTableJson;



    private String matchesTags;
    private String teamsMatchesTags;
    private String leaguesNewsTags;
    private String teamsNewsTags;
    /**
     * Stored only by setFirstInstallationUnixTime, which commits at once. It reads as 0 until that
     * setter has run.
     */
    private long firstInstallationUnixTime;
    private String defaultFeed;
    private int postsBetweenOb;
    private String teamsAndLeaguesToRemindSetPnMap;
    /**
     * Both read as "-1" when nothing is stored, and saveAll writes that marker back unchanged.
     */
    private String oldFavTeamId;
    private String oldFavLeagueId;
    private String pnRingtone;
    private String matchCallsTable;

    /**
     * With nothing stored, the silent window runs from hour 0, minute 0 until hour 7, minute 0.
     */
    private int silentFromHour;
    private int silentFromMinute;
    private int silentUntilHour;
    private int silentUntilMinute;
    private String pnSettings;
    private boolean showBanner;
    private long lastSeenInterstitialTime;
    private String lastKnownLocation;

    /**
     * Both flags are committed by their setters the moment they change, not by saveAll.
     */
    private boolean appsFlyerActiveForWeek;
    private boolean appsFlyerActiveForMonth;

    private boolean nativePostPageEnabled;

    private int finalMinuteToBetOnLiveMatch;
    private String vbetsApiPrefix;
    private String ftb90UserBets;
    private String ftb90MinimizedMatches;
    private String matchesBettingFtb90;
    private String bettingProviderImageUrl;
    private String bettingProviderUrl;

    /**
     * Kept as text even though setUserLastBetMatchId takes an int.
     */
    private String userLastBetMatchId;
    private String userLastBetPrediction;
    private String userAdId;
    private int nextMatchHourlyAutoSyncInterval;

    private boolean showAppOpenPopup;
    private String popUpImageUrl;
    private String popUpTitle;
    private String popUpInnerText;
    private String popUpConfirmButtonText;
    private String popUpConfirmButtonUrl;

    /**
     * Stored under KEY_KSMT and true when nothing is stored.
     */
    private boolean showMatchTimes;

    /**
     * Reads the stored values into fields once. Later writes made straight to SharedPreferences by
     * other code are not seen through these fields.
     */
    private AppPreferences(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Each construction replaces the static Gson. The singleton keeps this to a single
        // construction per process.
        gson = new Gson();
        this.context = context;

        // fromTablet is loaded before setScreenMetrics because that call ends in saveScreenSize,
        // which writes fromTablet back. Loading it later would overwrite a stored true with the
        // field's default false.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        fromTablet = sharedPreferences.getBoolean(KEY_IS_FROM_TABLET, false);
        setScreenMetrics(metrics);

        // Defaults differ by kind. Map-style JSON fields such as reactions default to "", and
        // their getters test for "". List and tier fields default to null, and their getters test
        // for null. A new key should use the default its getter checks.
        latestUpdateVersion = sharedPreferences.getString(LATEST_UPDATE_INSTALLATION_VERSION_FIX, null);
        firstInstallationDate = sharedPreferences.getString(FIRST_INSTALLATION_DATE_FIX,null);
        favoriteTeamJson = sharedPreferences.getString(FTN, null);
        favoriteLeagueJson = sharedPreferences.getString(FL, null);
        accountJson = sharedPreferences.getString(UID, null);
        lastLaunchTime = sharedPreferences.getLong(LTLU, 0);
        leaguesAndCupsJson = sharedPreferences.getString(LEAGUES_AND_CUPS_JSON, null);
        followTeamJson = sharedPreferences.getString(FOLLOW_TEAM_J, null);
        followLeagueJson = sharedPreferences.getString(FOLLOW_LEAGUE_J, null);

        matchNotificationsEnabled = sharedPreferences.getBoolean(KEY_MATCH_NOTIFICATIONS_ENABLED, true);
        teamNewsNotificationsEnabled= sharedPreferences.getBoolean(KEY_TEAM_NEWS_NOTIFICATIONS_ENABLED, true);
        showMatchTimes = sharedPreferences.getBoolean(KEY_KSMT, true);

        // Loads the same key as the earlier read, so followLeagueJson ends with the same value.
        followLeagueJson = sharedPreferences.getString(FOLLOW_LEAGUE_J, null);
        leagueMatchNotificationsEnabled = sharedPreferences.getBoolean(KEY_LEAGUE_MATCH_NOTIFICATIONS_ENABLED, true);
        soundEnabled = sharedPreferences.getBoolean(KEY_SHOULD_SOUND, true);
        // The "" default is what getReactions treats as "no reactions stored".
        reactionsJson = sharedPreferences.getString(KEY_REACTIONS, "");
        postIdListJson = sharedPreferences.getString(KEY_POST_ID_LIST, "");
        pushApid = sharedPreferences.getString(KEY_PUSH_APID, "");
        deviceId = sharedPreferences.getString("ftb_device_id", null);
        notificationId = sharedPreferences.getInt("notification_id", 0);
        // True only until the first saveAll, which writes false under this key on every call.
        firstLaunch = sharedPreferences.getBoolean("first_launch", true);
        activationAttemptsCount = sharedPreferences.getInt("ftb_activation_attamps_count", 0);

        // These re-read what setScreenMetrics committed a few lines above. They therefore return
        // the portrait-normalized values just stored rather than the 320 and 480 defaults.
        screenWidth = sharedPreferences.getInt(KEY_SCREEN_WIDTH, 320);
        screenHeight = sharedPreferences.getInt(KEY_SCREEN_HEIGHT, 480);

        showPnInterstitial = sharedPreferences.getBoolean(KEY_SHOW_PN_INTERSTITIAL, true);
        showFeedInterstitial = sharedPreferences.getBoolean(KEY_SHOW_FEED_INTERSTITIAL, true);
        showSplashInterstitial = sharedPreferences.getBoolean(KEY_SHOW_SPLASH_INTERSTITIAL, true);

        firstPostsLaunch = sharedPreferences.getBoolean("first_posts_launch", true);
        teamChanged = sharedPreferences.getBoolean(KEY_TEAM_CHANGED, false);

        pullToRefreshCancelled = sharedPreferences.getBoolean("cancelPullToRefresh", false);

        countTableJson = sharedPreferences.getString(KEY_COUNT_TABLE, "");

        matchesTags = sharedPreferences.getString(KEY_MATCHES_TAGS, "");
        teamsMatchesTags = sharedPreferences.getString(KEY_TEAMS_MATCHES_TAGS, "");
        leaguesNewsTags = sharedPreferences.getString(KEY_LEAGUES_NEWS_TAGS, "");
        teamsNewsTags = sharedPreferences.getString(KEY_TEAMS_NEWS_TAGS, "");
        oldFavTeamId = sharedPreferences.getString("oldFavTeamId", "-1");
        oldFavLeagueId = sharedPreferences.getString("oldFavLeagueId", "-1");
        // Defaults to the text form of the system's default notification sound URI, so a user who
        // never picked a ringtone gets the platform sound.
        pnRingtone = sharedPreferences.getString(KEY_PNS_RINGTONE, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
        matchCallsTable = sharedPreferences.getString(KEY_MATCH_CALLS_TABLE,"");

        appsFlyerUserChoseTeam = sharedPreferences.getBoolean(APPS_FLYER_USER_CHOSE_TEAM, false);
        appsFlyerActiveForWeek = sharedPreferences.getBoolean(KEY_APPS_FLYER_USER_ACTIVE_FOR_1_WEEK, false);
        appsFlyerActiveForMonth = sharedPreferences.getBoolean(KEY_APPS_FLYER_USER_ACTIVE_FOR_1_MONTH, false);
        enableTaboolaOnFeed = sharedPreferences.getBoolean(KEY_ENABLE_TABOOLA_ON_FEED, false);
        postsBetweenOb = sharedPreferences.getInt(KEY_POSTS_BTWN_OB, 5);

        adsTimeStamp = sharedPreferences.getLong("KEY_ADS_TIME_STAMP", 0L);

        firstInstallationUnixTime = sharedPreferences.getLong(KEY_FIRST_INSTALLATION_UNIX_TIME, 0);
        defaultFeed = sharedPreferences.getString(KEY_DEFAULT_FEED, "");
        teamsAndLeaguesToRemindSetPnMap = sharedPreferences.getString(KEY_TEAMS_AND_LEAGUES_TO_REMIND_SET_PN_MAP, null);
        silentFromHour = sharedPreferences.getInt(KEY_SILENT_FROM_HOUR, 0);
        silentFromMinute = sharedPreferences.getInt(KEY_SILENT_FROM_MINUTE, 0);
        // The silent-hours defaults of hour 0 and hour 7 are applied here when no schedule is
        // stored.
        silentUntilHour = sharedPreferences.getInt(KEY_SILENT_UNTIL_HOUR, 7);
        silentUntilMinute = sharedPreferences.getInt(KEY_SILENT_UNTIL_MINUTE, 0);
        pnSettings = sharedPreferences.getString(KEY_PN_SETTINGS, "");
        showBanner = sharedPreferences.getBoolean(KEY_SHOW_BANNER, true);
        lastSeenInterstitialTime = sharedPreferences.getLong(KEY_LAST_SEEN_INTERSTITIAL_TIME, 0);
        lastKnownLocation = sharedPreferences.getString(KEY_LAST_KNOWN_LOCATION, null);

        postBannerTiers = sharedPreferences.getString(KEY_POST__BANNER_TIERS, null);
        feedBannerTiers = sharedPreferences.getString(KEY_FEED_BANNER_TIERS, null);
        feedInterstitialTiers = sharedPreferences.getString(KEY_FEED_INTERSTITIAL_TIERS, null);
        pnInterstitialTiers = sharedPreferences.getString(KEY_PN_INTERSTITIAL_TIERS, null);
        splashInterstitialTiers = sharedPreferences.getString(KEY_SPLASH_INTERSTITIAL_TIERS, null);
        feedStickyBannerTiers = sharedPreferences.getString(KEY_FEED_STICKY_BANNER_TIERS, null);
        showFeedStickyBannerPage = sharedPreferences.getBoolean(KEY_SHOULD_SHOW_FEED_STICKY_BANNER_PAGE, true);
        firstTier = sharedPreferences.getString(KEY_FIRST_TIER, null);
        secondTier = sharedPreferences.getString(KEY_SECOND_TIER, null);

        countryCode = sharedPreferences.getString(KEY_COUNTRY_CODE, null);
        qaDevLevel = sharedPreferences.getString(KEY_QA_DEV_LEVEL, null);

        pnOpenCounter = sharedPreferences.getInt(PN_OPEN_COUNTER, 0);

        lastLocationUpdate = sharedPreferences.getString(KEY_LAST_LOCATION_UPDATE_2, null);
        // -1 when nothing is stored.
        actionBarUserType = sharedPreferences.getInt(KEY_ACTION_BAR_USER_TYPE, -1);

        wasAddFeedIntroShown = sharedPreferences.getBoolean(KEY_WAS_ADD_FEED_INTRO_SHOWEN, false);
        sessionCounterForAddFeedIntro = sharedPreferences.getInt(KEY_SESSION_COUNTER_FOR_ADD_FEED_INTRO, 0);
        newOrReturningUser = sharedPreferences.getString(KEY_NEW_OR_RETURNING_USER_STR, "");
        nativePostPageEnabled = sharedPreferences.getBoolean(KEY_NATIVE_POST_PAGE_ENABLED_FLAG, true);

        userFeedbackRef = sharedPreferences.getInt(KEY_USER_FEEDBACK_REF, 0);

        latestApiVersion = sharedPreferences.getString(KEY_LATEST_API_VERSION, null);

        firstObIndex = sharedPreferences.getInt(KEY_FIRST_OB_INDX, 3);
        // Reads the same key as the earlier load, so userFeedbackRef keeps the same value.
        userFeedbackRef = sharedPreferences.getInt(KEY_USER_FEEDBACK_REF, 0);

        adsCountPerVideo = sharedPreferences.getInt(KEY_ADS_COUNT_PER_VIDEO, 1);
        videoAutoplayCountries = sharedPreferences.getString(KEY_VIDEO_AUTOPLAY_COUNTRIES, null);
        targetsMap = sharedPreferences.getString(KEY_TARGETS_MAP, null);
        adInFeed = sharedPreferences.getBoolean(KEY_AD_IN_FEED, false);
        matchPageBanner = sharedPreferences.getBoolean(KEY_MATCH_PAGE_BANNER, false);
        shouldSendInfonlineAnalytics = sharedPreferences.getBoolean(KEY_SHOULD_SEND_INFONLINE_ANALYTICS, true);
        sendJsErrors = sharedPreferences.getBoolean(KEY_SEND_JS_ERRORS, false);
        ftb90UserBets = sharedPreferences.getString(KEY_FTB90_USER_BETS, null);
        ftb90MinimizedMatches = sharedPreferences.getString(KEY_FTB90_MINIMIZED_MATCHES, null);
        // -1 when nothing is stored.
        finalMinuteToBetOnLiveMatch = sharedPreferences.getInt(KEY_FINAL_MINUTE_TO_BET_ON_LIVE_MATCHE, -1);
        vbetsApiPrefix = sharedPreferences.getString(KEY_VBETS_API_PREFIX, null);
        matchesBettingFtb90 = sharedPreferences.getString(KEY_MATCHES_BETTING_FTB90, null);
        bettingProviderImageUrl = sharedPreferences.getString(KEY_BETTING_PROVIDER_IMAGE_URL, null);
        bettingProviderUrl = sharedPreferences.getString(KEY_BETTING_PROVIDER_URL, null);
        userLastBetMatchId = sharedPreferences.getString(KEY_USER_LAST_BET_MATCH_ID, null);
        userLastBetPrediction = sharedPreferences.getString(KEY_USER_LAST_BET_PREDICTION, null);
        appVbetsSupportiveStatus = sharedPreferences.getBoolean(KEY_APP_VBETS_SUPPORTIVE_STATUS, false);
        pro7Json = sharedPreferences.getString(KEY_PRO7_JSON, null);
        // "0" rather than null when nothing is stored.
        userAdId = sharedPreferences.getString(KEY_USER_AD_ID, "0");
        didInitialUaSilentModeInFirstLaunch = sharedPreferences.getBoolean(KEY_DID_INITIAL_UA_SILENT_MODE_IN_FIRST_LUNCH, false);
        pro7NuggadKeys = sharedPreferences.getString(PRO7_NUGGAD_KEYS_KEY, "");
        pro7NuggadHashKeys = sharedPreferences.getString(PRO7_NUGGAD_HASH_KEYS_KEY, "");
        shouldUseNuggad = sharedPreferences.getBoolean(KEY_SHOULD_USE_NUGGAD, true);
        diffBetweenServerAndUserTime = sharedPreferences.getString(KEY_DIFF_BETWEEN_SERVER_AND_USER_TIME, "");
        shouldSendMatchMinuteAnalytics = sharedPreferences.getBoolean(KEY_SHOULD_SEND_MATCH_MINUTE_ANALYTICS, false);

        // 72 when nothing is stored.
        nextMatchHourlyAutoSyncInterval = sharedPreferences.getInt(KEY_NEXT_MATCH_HOURLY_AUTO_SYNC_INTERVAL, 72);

        showAppOpenPopup = sharedPreferences.getBoolean(KEY_SHOULD_SHOW_APP_OPEN_POPUP, false);
        popUpImageUrl = sharedPreferences.getString(KEY_POP_UP_IMAGE_URL, "");
        popUpTitle = sharedPreferences.getString(KEY_POP_UP_TITLE, "");
        popUpInnerText = sharedPreferences.getString(KEY_POP_UP_INNER_TEXT, "");
        popUpConfirmButtonText = sharedPreferences.getString(KEY_POP_UP_CONFIRM_BUTTON_TEXT, "");
        popUpConfirmButtonUrl = sharedPreferences.getString(KEY_POP_UP_CONFIRM_BUTTON_URL, "");


    }

    /**
     * Creates the instance lazily on the first call from that caller's application context. Every
     * later call returns the same object, and its context argument is not used.
     */
    public static AppPreferences getInstance(Context context){
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes most in-memory fields in one editor batch. Values that have their own immediate
     * writers (screen size, tablet flag, install time, the week and month flags, the team-choice
     * flag and the feedback reference) are not in this batch, so they keep whatever their own
     * methods last wrote.
     */
    public void saveAll(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written as false on every save, so the next construction loads firstLaunch as false. The
        // field itself is not changed in this process.
        editor.putBoolean("first_launch", false);
        editor.putBoolean(KEY_TEAM_CHANGED, teamChanged);
        editor.putInt("notification_id", notificationId);

        // Guarded puts leave the stored entry untouched when the field is null. Unguarded
        // putString calls further down pass null through, which removes the key, so the next load
        // falls back to the constructor default.
        if (facebookAccessToken != null)
            editor.putString("facebook_access_token", facebookAccessToken);
        if (facebookId != null)
            editor.putString("facebook_id", facebookId);

        if (firstInstallationDate != null)
            editor.putString(FIRST_INSTALLATION_DATE_FIX, firstInstallationDate);

        if (latestUpdateVersion != null)
            editor.putString(LATEST_UPDATE_INSTALLATION_VERSION_FIX, latestUpdateVersion);

        if (pushApid != null)
            editor.putString(KEY_PUSH_APID, pushApid);

        // Both values are null until getLanguage() has run, and then these puts remove the keys.
        // The constructor never loads LA; getLanguage() reads it lazily.
        editor.putString(APP_RES_LANGUAGE, languageCode);
        editor.putString(LA, language);
        editor.putLong(LTLU, lastLaunchTime);

        if (favoriteLeagueJson != null)
            editor.putString(FL, favoriteLeagueJson);

        if (favoriteTeamJson != null)
            editor.putString(FTN, favoriteTeamJson);

        if (deviceId != null)
            editor.putString("ftb_device_id", deviceId);

        if (leaguesAndCupsJson != null)
            editor.putString(LEAGUES_AND_CUPS_JSON, leaguesAndCupsJson);

        if (followTeamJson != null)
            editor.putString(FOLLOW_TEAM_J, followTeamJson);

        if (followLeagueJson != null)
            editor.putString(FOLLOW_LEAGUE_J, followLeagueJson);

        // When no id was ever set, the "-1" defaults loaded by the constructor are written back as
        // they are.
        editor.putString("oldFavLeagueId", oldFavLeagueId);
        editor.putString("oldFavTeamId", oldFavTeamId);

        editor.putInt("ftb_activation_attamps_count", activationAttemptsCount);

        // These JSON strings are written even when they hold the "" default, which reloads as the
        // same empty marker.
        editor.putString(KEY_REACTIONS, reactionsJson);
        editor.putString(KEY_POST_ID_LIST, postIdListJson);
        editor.putString(UID, accountJson);
        editor.putString(KEY_COUNT_TABLE, countTableJson);

        editor.putString(KEY_PN_SETTINGS, pnSettings);
        editor.putString(KEY_MATCH_CALLS_TABLE, matchCallsTable);

        editor.putBoolean(KEY_MATCH_NOTIFICATIONS_ENABLED, matchNotificationsEnabled);
        editor.putBoolean(KEY_TEAM_NEWS_NOTIFICATIONS_ENABLED, teamNewsNotificationsEnabled);
        editor.putBoolean(KEY_KSMT, showMatchTimes);

        editor.putString(KEY_COUNT_TABLE, countTableJson);
        editor.putString(KEY_TEAMS_MATCHES_TAGS, teamsMatchesTags);
        editor.putString(KEY_LEAGUES_NEWS_TAGS, leaguesNewsTags);
        editor.putString(KEY_TEAMS_NEWS_TAGS, teamsNewsTags);
        editor.putString(KEY_MATCHES_TAGS, matchesTags);
        editor.putString(KEY_PNS_RINGTONE, pnRingtone);
        editor.putString(KEY_TEAMS_AND_LEAGUES_TO_REMIND_SET_PN_MAP, teamsAndLeaguesToRemindSetPnMap);
        editor.putString(KEY_MATCH_CALLS_TABLE, matchCallsTable);

        editor.putBoolean(KEY_LEAGUE_MATCH_NOTIFICATIONS_ENABLED, leagueMatchNotificationsEnabled);
        editor.putBoolean(KEY_SHOULD_SOUND, soundEnabled);

        editor.putBoolean("cancelPullToRefresh", pullToRefreshCancelled);
        editor.putBoolean("first_posts_launch", firstPostsLaunch);
        editor.putBoolean(KEY_ENABLE_TABOOLA_ON_FEED, enableTaboolaOnFeed);
        editor.putInt(KEY_POSTS_BTWN_OB, postsBetweenOb);

        editor.putString(KEY_DEFAULT_FEED, defaultFeed);
        editor.putLong("KEY_ADS_TIME_STAMP", adsTimeStamp);

        editor.putInt(KEY_SILENT_FROM_HOUR, silentFromHour);
        editor.putInt(KEY_SILENT_UNTIL_HOUR, silentUntilHour);
        editor.putInt(KEY_SILENT_FROM_MINUTE, silentFromMinute);
        editor.putInt(KEY_SILENT_UNTIL_MINUTE, silentUntilMinute);
        editor.putBoolean(KEY_SHOW_BANNER, showBanner);
        editor.putBoolean(KEY_SHOW_PN_INTERSTITIAL, showPnInterstitial);
        editor.putBoolean(KEY_SHOW_FEED_INTERSTITIAL, showFeedInterstitial);
        editor.putBoolean(KEY_SHOW_SPLASH_INTERSTITIAL, showSplashInterstitial);
        editor.putBoolean(KEY_NATIVE_POST_PAGE_ENABLED_FLAG, nativePostPageEnabled);
        editor.putLong(KEY_LAST_SEEN_INTERSTITIAL_TIME, lastSeenInterstitialTime);

        // A null location string removes the key, and the constructor then reads it back as null.
        editor.putString(KEY_LAST_KNOWN_LOCATION, lastKnownLocation);

        editor.putString(KEY_POST__BANNER_TIERS, postBannerTiers);
        editor.putString(KEY_FEED_BANNER_TIERS, feedBannerTiers);
        editor.putString(KEY_FEED_INTERSTITIAL_TIERS, feedInterstitialTiers);
        editor.putString(KEY_PN_INTERSTITIAL_TIERS, pnInterstitialTiers);
        editor.putString(KEY_SPLASH_INTERSTITIAL_TIERS, splashInterstitialTiers);
        editor.putString(KEY_FIRST_TIER, firstTier);
        editor.putString(KEY_SECOND_TIER, secondTier);
        editor.putString(KEY_FEED_STICKY_BANNER_TIERS, feedStickyBannerTiers);
        editor.putBoolean(KEY_SHOULD_SHOW_FEED_STICKY_BANNER_PAGE, showFeedStickyBannerPage);
        editor.putString(KEY_COUNTRY_CODE, countryCode);
        editor.putString(KEY_QA_DEV_LEVEL, qaDevLevel);

        editor.putInt(PN_OPEN_COUNTER, pnOpenCounter);
        editor.putString(KEY_LAST_LOCATION_UPDATE_2, lastLocationUpdate);
        editor.putInt(KEY_ACTION_BAR_USER_TYPE, actionBarUserType);

        editor.putBoolean(KEY_WAS_ADD_FEED_INTRO_SHOWEN, wasAddFeedIntroShown);
        editor.putInt(KEY_SESSION_COUNTER_FOR_ADD_FEED_INTRO, sessionCounterForAddFeedIntro);

        // An empty string is stored as it is; only a null value would remove the key.
        editor.putString(KEY_NEW_OR_RETURNING_USER_STR, newOrReturningUser);

        editor.putString(KEY_LATEST_API_VERSION, latestApiVersion);

        editor.putInt(KEY_FIRST_OB_INDX, firstObIndex);
        editor.putInt(KEY_ADS_COUNT_PER_VIDEO, adsCountPerVideo);
        editor.putString(KEY_VIDEO_AUTOPLAY_COUNTRIES, videoAutoplayCountries);
        editor.putString(KEY_TARGETS_MAP, targetsMap);
        editor.putBoolean(KEY_AD_IN_FEED, adInFeed);
        editor.putBoolean(KEY_MATCH_PAGE_BANNER, matchPageBanner);
        editor.putBoolean(KEY_SHOULD_SEND_INFONLINE_ANALYTICS, shouldSendInfonlineAnalytics);
        editor.putBoolean(KEY_SEND_JS_ERRORS, sendJsErrors);
        editor.putString(KEY_FTB90_USER_BETS, ftb90UserBets);
        editor.putString(KEY_FTB90_MINIMIZED_MATCHES, ftb90MinimizedMatches);
        editor.putInt(KEY_FINAL_MINUTE_TO_BET_ON_LIVE_MATCHE, finalMinuteToBetOnLiveMatch);
        editor.putString(KEY_VBETS_API_PREFIX, vbetsApiPrefix);
        editor.putString(KEY_MATCHES_BETTING_FTB90, matchesBettingFtb90);
        editor.putString(KEY_BETTING_PROVIDER_IMAGE_URL, bettingProviderImageUrl);
        editor.putString(KEY_BETTING_PROVIDER_URL, bettingProviderUrl);
        editor.putString(KEY_USER_LAST_BET_MATCH_ID, userLastBetMatchId);
        editor.putString(KEY_USER_LAST_BET_PREDICTION, userLastBetPrediction);
        editor.putBoolean(KEY_APP_VBETS_SUPPORTIVE_STATUS, appVbetsSupportiveStatus);
        editor.putString(KEY_PRO7_JSON, pro7Json);
        editor.putString(KEY_USER_AD_ID, userAdId);
        editor.putBoolean(KEY_DID_INITIAL_UA_SILENT_MODE_IN_FIRST_LUNCH, didInitialUaSilentModeInFirstLaunch);
        editor.putString(PRO7_NUGGAD_KEYS_KEY, pro7NuggadKeys);
        editor.putString(PRO7_NUGGAD_HASH_KEYS_KEY, pro7NuggadHashKeys);
        editor.putBoolean(KEY_SHOULD_USE_NUGGAD, shouldUseNuggad);
        editor.putString(KEY_DIFF_BETWEEN_SERVER_AND_USER_TIME, diffBetweenServerAndUserTime);
        editor.putBoolean(KEY_SHOULD_SEND_MATCH_MINUTE_ANALYTICS, shouldSendMatchMinuteAnalytics);
        editor.putInt(KEY_NEXT_MATCH_HOURLY_AUTO_SYNC_INTERVAL, nextMatchHourlyAutoSyncInterval);
        editor.putBoolean(KEY_SHOULD_SHOW_APP_OPEN_POPUP, showAppOpenPopup);
        editor.putString(KEY_POP_UP_IMAGE_URL, popUpImageUrl);
        editor.putString(KEY_POP_UP_TITLE, popUpTitle);
        editor.putString(KEY_POP_UP_INNER_TEXT, popUpInnerText);
        editor.putString(KEY_POP_UP_CONFIRM_BUTTON_TEXT, popUpConfirmButtonText);
        editor.putString(KEY_POP_UP_CONFIRM_BUTTON_URL, popUpConfirmButtonUrl);


        // apply() exists from API level 9 on and returns at once while the disk write happens in
        // the background. commit() blocks and returns whether the write succeeded, and this branch
        // uses it only below that level.
        if (Build.VERSION.SDK_INT >= 9)
            editor.apply();
        else
            editor.commit();
    }

    /**
     * Commits synchronously, so the constructor's re-read right after setScreenMetrics sees the
     * new width and height.
     */
    public void saveScreenSize(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_FROM_TABLET, fromTablet);
        editor.putInt(KEY_SCREEN_WIDTH, screenWidth);
        editor.putInt(KEY_SCREEN_HEIGHT, screenHeight);
        editor.commit();
    }

    /**
     * The team-choice flag is not in saveAll, so its setter changes only memory until this method
     * runs.
     */
    public void saveAppsFlyerTeamChoice(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(APPS_FLYER_USER_CHOSE_TEAM, appsFlyerUserChoseTeam);
        editor.commit();
    }

    public String getAccountJson() {
        return accountJson;
    }

    public void setAccountJson(String accountJson) {
        this.accountJson = accountJson;
    }

    public long getFirstInstallationUnixTime() {
        return firstInstallationUnixTime;
    }

    /**
     * Unlike most setters, this one commits at once. saveAll never writes this key, so this method
     * is the only place it is stored.
     */
    public void setFirstInstallationUnixTime(long firstInstallationUnixTime) {
        this.firstInstallationUnixTime = firstInstallationUnixTime;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_FIRST_INSTALLATION_UNIX_TIME, firstInstallationUnixTime);
        editor.commit();
    }

    public boolean isAppsFlyerActiveForWeek() {
        return appsFlyerActiveForWeek;
    }

    /**
     * Committed immediately, because saveAll does not include this flag.
     */
    public void setAppsFlyerActiveForWeek(boolean appsFlyerActiveForWeek) {
        this.appsFlyerActiveForWeek = appsFlyerActiveForWeek;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_APPS_FLYER_USER_ACTIVE_FOR_1_WEEK, appsFlyerActiveForWeek);
        editor.commit();
    }

    public boolean isAppsFlyerActiveForMonth() {
        return appsFlyerActiveForMonth;
    }

    /**
     * Committed immediately, in the same way as the weekly flag above.
     */
    public void setAppsFlyerActiveForMonth(boolean appsFlyerActiveForMonth) {
        this.appsFlyerActiveForMonth = appsFlyerActiveForMonth;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_APPS_FLYER_USER_ACTIVE_FOR_1_MONTH, appsFlyerActiveForMonth);
        editor.commit();
    }

    public String getFirstInstallationDate() {
        return this.firstInstallationDate;
    }

    /**
     * saveAll stores this only when it is non-null. Setting null therefore changes memory but
     * leaves the previously stored date on disk.
     */
    public void setFirstInstallationDate(String firstInstallationDate) {
        this.firstInstallationDate = firstInstallationDate;
    }

    public String getPushApid() {return this.pushApid;}

    /**
     * A null value here is skipped by saveAll, so the earlier stored id stays on disk.
     */
    public void setPushApid(String pushApid){
        this.pushApid = pushApid;
    }

    public String getLatestUpdateVersion() {
        return latestUpdateVersion;
    }

    /**
     * saveAll skips a null here, in the same way as the first installation date.
     */
    public void setLatestUpdateVersion(String latestUpdateVersion) {
        this.latestUpdateVersion = latestUpdateVersion;
    }

    /**
     * Resolves the language once per process and caches it in the field; later calls go straight
     * to normalizeLanguageCode. A stored choice under LA wins over the device locale, and a device
     * locale whose toString is pt_PT becomes English. A value missing from the supported_lang
     * array is replaced by the array's first entry unless it is already one of the app forms.
     */
    public String getLanguage() {
        if (language == null) {
            // Entry 0 of this resource array is the fallback language, so the order of the array
            // matters.
            String[] languages = context.getResources().getStringArray(R.array.supported_lang);
            // Falls back to the device's language code only when nothing is stored under LA.
            language = sharedPreferences.getString(LA, Locale.getDefault().getLanguage());
            if (language.equals(Locale.getDefault().getLanguage()) && language.equals("pt") && Locale.getDefault().toString().equals("pt_PT")) {
                language = "en"; // pt_PT device locale falls back to English
            }
            // isStandardLanguage tests the value before normalization. A plain "pt", "vi" or "in"
            // that is missing from the array therefore counts as standard and is replaced by
            // languages[0]. Only a stored "pt-BR", "vn" or "id" survives this step.
            if (!Arrays.asList(languages).contains(language)) {
                if (isStandardLanguage()) {
                    language = languages[0];
                }
            }
        }
        // Runs on every call and is idempotent. Once "pt" has become "pt-BR", later calls leave it
        // as it is and only derive languageCode again. This call is also what sets languageCode
        // the first time.
        normalizeLanguageCode();
        return language;
    }

    /**
     * Maps locale codes to the app's forms and back. "pt" gives language "pt-BR" and code "pt-BR";
     * "vi" gives "vn" and code "vi"; "in" gives "id" and code "in". Any other value, such as "de",
     * is used for both.
     */
    private void normalizeLanguageCode() {
        if (language.equals("pt")) {
            language = "pt-BR";
        } else if (language.equals("vi")) {
            language = "vn";
        } else if (language.equals("in")) {
            language = "id";
        }
        if (language.equals("vn")) {
            languageCode = "vi";
        } else if (language.equals("id")) {
            languageCode = "in";
        } else {
            languageCode = language;
        }
    }

    /**
     * True for every value except the three app-specific forms, including the plain codes those
     * forms are mapped from.
     */
    private boolean isStandardLanguage() {
        return !(language.equals("pt-BR") || language.equals("vn") || language.equals("id"));
    }

    /**
     * Takes the value as given and leaves languageCode unchanged until the next getLanguage call.
     * That call skips the lookup and only normalizes, so "vi" reads back as "vn" with code "vi".
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFavoriteTeamJson() {
        return favoriteTeamJson;
    }

    public void setFavoriteTeamJson(String favoriteTeamJson) {
        this.favoriteTeamJson = favoriteTeamJson;
    }

    public String getFavoriteLeagueJson() {
        return favoriteLeagueJson;
    }

    public void setFavoriteLeagueJson(String favoriteLeagueJson) {
        this.favoriteLeagueJson = favoriteLeagueJson;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * Kept in memory only; saveAll writes it under LTLU.
     */
    public void setLastLaunchTime(long currentTimeMillis) {
        lastLaunchTime= currentTimeMillis;
    }

    public String getLeaguesAndCupsJson() {
        return leaguesAndCupsJson;
    }

    public void setLeaguesAndCupsJson(String leaguesAndCupsJson){
        this.leaguesAndCupsJson = leaguesAndCupsJson;
    }
    /**
     * Parses followTeamJson into a new list on each call, so changing the result stores nothing
     * until setFollowedTeams and saveAll run. Returns an empty list when nothing was ever stored.
     */
    public List<LeagueTeamItem> getFollowedTeams(){
        List<LeagueTeamItem> result = new ArrayList<LeagueTeamItem>();
        Type itemListType = new TypeToken<List<LeagueTeamItem>>(){}.getType();
        if (followTeamJson != null){
            result = gson.fromJson(followTeamJson, itemListType);
        }
        return result;
    }

    /**
     * A null argument is ignored, so this cannot clear the stored list. An empty list is stored as
     * "[]".
     */
    public void setFollowedTeams(List<LeagueTeamItem> teams){
        if (teams != null)
            this.followTeamJson = gson.toJson(teams);
    }

    /**
     * Parses followLeagueJson the same way getFollowedTeams parses the team list.
     */
    public List<LeagueTeamItem> getFollowedLeagues(){
        List<LeagueTeamItem> result = new ArrayList<LeagueTeamItem>();
        Type itemListType = new TypeToken<List<LeagueTeamItem>>(){}.getType();
        if (followLeagueJson != null){
            result = gson.fromJson(followLeagueJson, itemListType);
        }
        return result;
    }

    /**
     * Null is ignored, as in setFollowedTeams.
     */
    public void setFollowedLeagues(List<LeagueTeamItem> leagues){
        if (leagues != null)
            this.followLeagueJson = gson.toJson(leagues);
    }

    public boolean isAppsFlyerUserChoseTeam() {
        return appsFlyerUserChoseTeam;
    }

    public void setAppsFlyerUserChoseTeam(boolean appsFlyerUserChoseTeam) {
        this.appsFlyerUserChoseTeam = appsFlyerUserChoseTeam;
    }

    /**
     * When reactionsJson holds its "" default, this returns an empty map. Otherwise the parsed
     * entries are copied into a new map whose load factor of 100 lets it hold far more entries
     * than its capacity of 100 before resizing.
     */
    public HashMap<String, Integer> getReactions(){
        HashMap<String, Integer> result = new HashMap<String, Integer>(100,100);
        TypeToken<HashMap<String, Integer>> token = new TypeToken<HashMap<String, Integer>>() {};
        if (!reactionsJson.equals("")){
            result.putAll(gson.<HashMap<String, Integer>>fromJson(reactionsJson, token.getType()));
        }
        return result;
    }

    /**
     * Follows the same pattern as getReactions over countTableJson, with string values.
     */
    public HashMap<String, String> getCountTable(){
        HashMap<String, String> result = new HashMap<String, String>(100, 100);
        TypeToken<HashMap<String, String>> token = new TypeToken<HashMap<String, String>>() {};
        if (!countTableJson.equals("")){
            result.putAll(gson.<HashMap<String, String>>fromJson(countTableJson, token.getType()));
        }
        return result;
    }

    /**
     * Replaces the whole stored table with the serialized map, which reaches disk on the next
     * saveAll.
     */
    public void setCountTable(HashMap<String, String> countTable){
        this.countTableJson = gson.toJson(countTable);
    }

    /**
     * Returns an empty map while matchCallsTable is "", and otherwise a new map holding the parsed
     * entries.
     */
    public HashMap<String, String> getMatchCallsTable(){
        HashMap<String, String> result = new HashMap<String, String>(100, 100);
        TypeToken<HashMap<String, String>> token = new TypeToken<HashMap<String, String>>() {};
        if (!matchCallsTable.equals("")){
            result = new HashMap<String, String>(100,100);
            result.putAll(gson.<HashMap<String, String>>fromJson(matchCallsTable, token.getType()));
        }
        return result;
    }

    /**
     * Replaces the whole stored table; callers edit the map from getMatchCallsTable and pass it
     * back.
     */
    public void setMatchCallsTable(HashMap<String, String> table){
        this.matchCallsTable = gson.toJson(table);
    }

    /**
     * Serializes the complete map. Callers add to the result of getReactions and pass it back
     * here.
     */
    public void setReactions(HashMap<String, Integer> reactions){
        this.reactionsJson = gson.toJson(reactions);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Stores the shorter side as width and the longer side as height whatever the current
     * orientation. For example, 1920x1080 in landscape and 1080x1920 in portrait both give width
     * 1080 and height 1920. A square display takes the else branch and gets the same value for
     * both.
     */
    public void setScreenMetrics(DisplayMetrics metrics) {
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        if (h > w) { //portrait
            screenWidth = w;
            screenHeight = h;
        } else {//landscape
            screenWidth = h;
            screenHeight = w;
        }

        // Commits at once, together with the current fromTablet value.
        saveScreenSize();
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Stores the given size as it is, with no orientation rule, and commits it.
     */
    public void setScreenSize(ScreenSize size) {
        screenWidth = size.getWidth();
        screenHeight = size.getHeight();
        saveScreenSize();
    }

    /**
     * Kept in memory until saveAll writes it under its own key, and only when non-null. The
     * constructor does not load it back, so after a restart the field is null until it is set
     * again.
     */
    public void setFacebookAccessToken(String token) {
        this.facebookAccessToken = token;
    }

    public void setFacebookId(String id) {
        this.facebookId = id;
    }

    public boolean isTeamChanged() {
        return teamChanged;
    }

    public void setTeamChanged(boolean changed) {
        this.teamChanged = changed;
    }

    /**
     * Returns an empty map while postIdListJson is "", and otherwise a fresh map of the parsed
     * ids.
     */
    public HashMap<String, Boolean> getPostIdList() {
        HashMap<String, Boolean> result = new HashMap<String, Boolean>(100,100);
        TypeToken<HashMap<String, Boolean>> token = new TypeToken<HashMap<String, Boolean>>(){};
        if (!postIdListJson.equals("")){
            result = new HashMap<String, Boolean>();
            result.putAll(gson.<HashMap<String, Boolean>>fromJson(postIdListJson, token.getType()));
        }
        return result;
    }

    /**
     * Serializes the complete map, which is stored on the next saveAll.
     */
    public void setPostIdList(HashMap<String, Boolean> idList){
        this.postIdListJson = gson.toJson(idList);
    }

    public void setPullToRefreshCancelled(boolean cancelled){
        pullToRefreshCancelled = cancelled;
    }

    public boolean isFromTablet() {
        return fromTablet;
    }

    /**
     * True only for tablets whose shorter side, converted from pixels with AppUtils.pxToDp, is
     * below 720. Larger tablets and phones return false.
     */
    public boolean isSmallTablet() {
        return fromTablet && AppUtils.pxToDp(context, Math.min(screenHeight, screenWidth)) < 720;
    }

    /**
     * Reads the live configuration orientation rather than the stored sizes, because those are
     * always portrait-normalized and cannot show the orientation.
     */
    public boolean isTabletPortrait() {
        return isSmallTablet() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isFirstPostsLaunch() {
        return firstPostsLaunch;
    }

    public void setFirstPostsLaunch(boolean firstPostsLaunch) {
        this.firstPostsLaunch = firstPostsLaunch;
    }

    public int getPostsBetweenOb() {
        return postsBetweenOb;
    }

    public void setPostsBetweenOb(int obCount) {
        this.postsBetweenOb = obCount;
    }

    public String getDefaultFeed() {
        return defaultFeed;
    }

    public void setDefaultFeed(String defaultFeed) {
        this.defaultFeed = defaultFeed;
    }

    /**
     * Commits immediately. saveAll does not write this key, and saveScreenSize writes it again
     * with the same value.
     */
    public void setFromTablet(boolean fromTablet) {
        this.fromTablet = fromTablet;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_FROM_TABLET, fromTablet);
        editor.commit();
    }

    public String getMatchesTags() {
        return matchesTags;
    }

    public void setMatchesTags(String matchesTags) {
        this.matchesTags = matchesTags;
    }

    public String getTeamsMatchesTags() {
        return teamsMatchesTags;
    }

    public void setTeamsMatchesTags(String teamsMatchesTags) {
        this.teamsMatchesTags = teamsMatchesTags;
    }

    public String getLeaguesNewsTags() {
        return leaguesNewsTags;
    }

    public void setLeaguesNewsTags(String leaguesNewsTags) {
        this.leaguesNewsTags = leaguesNewsTags;
    }

    public String getTeamsNewsTags() {
        return teamsNewsTags;
    }

    public void setTeamsNewsTags(String teamsNewsTags) {
        this.teamsNewsTags = teamsNewsTags;
    }

    public String getTeamsAndLeaguesToRemindSetPnMap() {
        return teamsAndLeaguesToRemindSetPnMap;
    }

    /**
     * The text is stored as given, without being parsed.
     */
    public void setTeamsAndLeaguesToRemindSetPnMap(String setPnTimeStampHashTable) {
        this.teamsAndLeaguesToRemindSetPnMap = setPnTimeStampHashTable;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isLeagueMatchNotificationsEnabled() {
        return leagueMatchNotificationsEnabled;
    }

    public void setLeagueMatchNotificationsEnabled(boolean leagueMatchNotificationsEnabled) {
        this.leagueMatchNotificationsEnabled = leagueMatchNotificationsEnabled;
    }

    public boolean isShowMatchTimes() {
        return showMatchTimes;
    }

    public void setShowMatchTimes(boolean showMatchTimes) {
        this.showMatchTimes = showMatchTimes;
    }

    public int getSilentUntilMinute() {
        return silentUntilMinute;
    }

    public void setSilentUntilMinute(int silentUntilMinute) {
        this.silentUntilMinute = silentUntilMinute;
    }

    public int getSilentFromMinute() {
        return silentFromMinute;
    }

    public void setSilentFromMinute(int silentFromMinute) {
        this.silentFromMinute = silentFromMinute;
    }

    public int getSilentUntilHour() {
        return silentUntilHour;
    }

    public void setSilentUntilHour(int silentUntilHour) {
        this.silentUntilHour = silentUntilHour;
    }

    public int getSilentFromHour() {
        return silentFromHour;
    }

    public void setSilentFromHour(int silentFromHour) {
        this.silentFromHour = silentFromHour;
    }

    public String getPnSettings() {
        return pnSettings;
    }

    public void setPnSettings(String pnSettings) {
        this.pnSettings = pnSettings;
    }

    /**
     * saveAll persists this. Until a value is set, the field holds the default notification URI
     * loaded by the constructor.
     */
    public void setPnRingtone(String ringtone){
        this.pnRingtone = ringtone;
    }

    public void setOldFavTeamId(String oldFavTeamId) {
        this.oldFavTeamId = oldFavTeamId;
    }

    public void setOldFavLeagueId(String oldFavLeagueId) {
        this.oldFavLeagueId = oldFavLeagueId;
    }

    public String getOldFavTeamId() {
        return oldFavTeamId;
    }

    public String getOldFavLeagueId() {
        return oldFavLeagueId;
    }

    /**
     * Null until getLanguage() has run at least once in this process.
     */
    public String getLanguageCode(){
        return languageCode;
    }

   public boolean isShowBanner(){
        return this.showBanner;
   }

    public void setShowBanner(boolean showBanner){
        this.showBanner = showBanner;
    }

    public boolean isShowSplashInterstitial() {
        return showSplashInterstitial;
    }

    public void setShowSplashInterstitial(boolean show) {
        this.showSplashInterstitial = show;
    }

    public boolean isShowPnInterstitial() {
        return showPnInterstitial;
    }

    public void setShowPnInterstitial(boolean show) {
        this.showPnInterstitial = show;
    }

    public boolean isShowFeedInterstitial() {
        return showFeedInterstitial;
    }

    public void setShowFeedInterstitial(boolean show) {
        this.showFeedInterstitial = show;
    }

    /**
     * Kept in memory and written as a long by saveAll.
     */
    public void setLastSeenInterstitialTime(long timeSeconds) {
        lastSeenInterstitialTime = timeSeconds;
    }

    /**
     * Serializes the Location's fields with the shared Gson. A null argument gives the JSON text
     * null, which getLastKnownLocation parses back to null.
     */
    public void setLastKnownLocation(Location lastKnownLocation){
        this.lastKnownLocation = gson.toJson(lastKnownLocation);
    }

    /**
     * Builds the Location from the stored JSON with a new Gson instance, and returns null when
     * nothing is stored.
     */
    public Location getLastKnownLocation(){
        return lastKnownLocation == null ? null : new Gson().fromJson(lastKnownLocation, Location.class);
    }

    /**
     * Null is ignored, so the stored tiers cannot be cleared through this setter.
     */
    public void setPostBannerTiers(List<String> postBannerTiers) {
        if (postBannerTiers != null)
            this.postBannerTiers = gson.toJson(postBannerTiers);
    }

    /**
     * Null is ignored, as in setPostBannerTiers.
     */
    public void setFeedBannerTiers(List<String> feedBannerTiers) {
        if (feedBannerTiers != null)
            this.feedBannerTiers = gson.toJson(feedBannerTiers);
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise it returns a new list parsed from
     * the JSON on every call, using a locally created Gson.
     */
    public List<String> getFeedInterstitialTiers(){
        if (feedInterstitialTiers == null) {
            return new ArrayList<String>();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(feedInterstitialTiers, collectionType);
        }
    }

    public void setFeedInterstitialTiers(List<String> tiers) {
        if (tiers != null)
            this.feedInterstitialTiers = gson.toJson(tiers);
    }

    /**
     * Uses the same null-to-empty parsing as getFeedInterstitialTiers, over pnInterstitialTiers.
     */
    public List<String> getPnInterstitialTiers(){
        if (pnInterstitialTiers == null) {
            return new ArrayList<String>();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(pnInterstitialTiers, collectionType);
        }
    }

    public void setPnInterstitialTiers(List<String> tiers) {
        if (tiers != null)
            this.pnInterstitialTiers = gson.toJson(tiers);
    }

    /**
     * Uses the same null-to-empty parsing as getFeedInterstitialTiers, over
     * splashInterstitialTiers.
     */
    public List<String> getSplashInterstitialTiers(){
        if (splashInterstitialTiers == null) {
            return new ArrayList<String>();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(splashInterstitialTiers, collectionType);
        }
    }

    public void setSplashInterstitialTiers(List<String> tiers) {
        if (tiers != null)
            this.splashInterstitialTiers = gson.toJson(tiers);
    }

    /**
     * Uses the same null-to-empty parsing as getFeedInterstitialTiers, over firstTier.
     */
    public List<String> getFirstTier(){
        if (firstTier == null) {
            return new ArrayList<String>();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(firstTier, collectionType);
        }
    }

    public void setFirstTier(List<String> tiers) {
        if (tiers != null)
            this.firstTier = gson.toJson(tiers);
    }

    /**
     * Uses the same null-to-empty parsing as getFeedInterstitialTiers, over secondTier.
     */
    public List<String> getSecondTier(){
        if (secondTier == null) {
            return new ArrayList<String>();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(secondTier, collectionType);
        }
    }

    public void setSecondTier(List<String> tiers) {
        if (tiers != null)
            this.secondTier = gson.toJson(tiers);
    }

    /**
     * Uses the same null-to-empty parsing as getFeedInterstitialTiers, over feedStickyBannerTiers.
     */
    public List<String> getFeedStickyBannerTiers(){
        if (feedStickyBannerTiers == null) {
            return new ArrayList<String>();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(feedStickyBannerTiers, collectionType);
        }
    }

    public void setFeedStickyBannerTiers(List<String> feedStickyBannerTiers) {
        if (feedStickyBannerTiers != null)
            this.feedStickyBannerTiers = gson.toJson(feedStickyBannerTiers);
    }

    public boolean isShowFeedStickyBannerPage() {
        return showFeedStickyBannerPage;
    }

    public void setShowFeedStickyBannerPage(boolean showFeedStickyBannerPage) {
        this.showFeedStickyBannerPage = showFeedStickyBannerPage;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getQaDevLevel() {
        return qaDevLevel;
    }

    public void setQaDevLevel(String qaDevLevel) {
        this.qaDevLevel = qaDevLevel;
    }

    public void setEnableTaboolaOnFeed(boolean enableTaboolaOnFeed) {
        this.enableTaboolaOnFeed = enableTaboolaOnFeed;
    }

    public boolean isEnableTaboolaOnFeed() {
        return this.enableTaboolaOnFeed;
    }

    public boolean isMatchNotificationsEnabled() {
        return matchNotificationsEnabled;
    }

    public void setMatchNotificationsEnabled(boolean matchNotificationsEnabled) {
        this.matchNotificationsEnabled = matchNotificationsEnabled;
    }

    public boolean isTeamNewsNotificationsEnabled() {
        return teamNewsNotificationsEnabled;
    }

    public void setTeamNewsNotificationsEnabled(boolean teamNewsNotificationsEnabled) {
        this.teamNewsNotificationsEnabled = teamNewsNotificationsEnabled;
    }

    public int getPnOpenCounter() {
        return pnOpenCounter;
    }

    public void setPnOpenCounter(int pnOpenCounter) {
        this.pnOpenCounter = pnOpenCounter;
    }

    /**
     * Parses the stored day in dd.MM.yyyy form into a Calendar set to midnight local time of that
     * day. Returns null when nothing is stored or the text does not parse.
     */
    public Calendar getLastLocationUpdate() {
        if (lastLocationUpdate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            try {
                Date date = sdf.parse(lastLocationUpdate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar;
            } catch (ParseException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Records only the calendar day, in the dd.MM.yyyy form the getter parses. The value reaches
     * disk on the next saveAll.
     */
    public void recordLocationUpdateToday() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        lastLocationUpdate = sdf.format(new Date());
    }

    public int getActionBarUserType() {
        return actionBarUserType;
    }

    public void setActionBarUserType(int actionBarUserType) {
        this.actionBarUserType = actionBarUserType;
    }

    public void setWasAddFeedIntroShown(boolean wasAddFeedIntroShown) {
        this.wasAddFeedIntroShown = wasAddFeedIntroShown;
    }

    public boolean isWasAddFeedIntroShown() {
        return wasAddFeedIntroShown;
    }

    /**
     * The counter starts at 0 when nothing is stored and grows by one per increment, so this
     * becomes true after the second increment.
     */
    public boolean hasMultipleSessionsForFeedIntro() {
        return sessionCounterForAddFeedIntro > 1;
    }

    /**
     * Memory only; the new count is stored by the next saveAll.
     */
    public void incrementSessionCounterForFeedIntro() {
        sessionCounterForAddFeedIntro++;
    }

    public void setNewOrReturningUser(String newOrReturningUser) {
        this.newOrReturningUser = newOrReturningUser;
    }

    public String getNewOrReturningUser() {
        return newOrReturningUser;
    }

    public void setNativePostPageEnabled(boolean enabled) {
        this.nativePostPageEnabled = enabled;
    }
    public boolean isNativePostPageEnabled() {
        return nativePostPageEnabled;
    }

    /**
     * Creates the reference lazily, with 0 meaning none yet. The first call draws a number from 0
     * to 9,999,999 and commits it at once; for example, Math.random() returning 0.1234567 gives
     * 1,234,567. A draw that truncates to 0 leaves the value unset, and the next call draws again.
     */
    public int getUserFeedbackRef() {
        if (userFeedbackRef == 0) {
            userFeedbackRef = (int) (Math.random() * 10_000_000);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(KEY_USER_FEEDBACK_REF, userFeedbackRef);
            editor.commit();
        }
        return userFeedbackRef;
    }

    public void setLatestApiVersion(String latestApiVersion) {
        this.latestApiVersion = latestApiVersion;
    }

    public String getLatestApiVersion() {
        return latestApiVersion;
    }

    public int getFirstObIndex() {
        return firstObIndex;
    }

    public void setFirstObIndex(int firstObIndex) {
        this.firstObIndex = firstObIndex;
    }

    /**
     * Null is ignored; otherwise the list is stored as JSON.
     */
    public void setVideoAutoplayCountries(List<String> videoAutoplayCountries) {
        if (videoAutoplayCountries != null) {
            this.videoAutoplayCountries = gson.toJson(videoAutoplayCountries);
        }
    }

    /**
     * Returns an empty list when nothing is stored, and otherwise a new parsed list on each call.
     */
    public List<String> getVideoAutoplayCountries() {
        if (videoAutoplayCountries == null) {
            return new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<String>>(){}.getType();
            return gson.fromJson(videoAutoplayCountries, collectionType);
        }
    }

    /**
     * Reads as 1 when nothing is stored; saveAll writes the current value.
     */
    public void setAdsCountPerVideo(int adsCountPerVideo) {
        this.adsCountPerVideo = adsCountPerVideo;
    }

    public int getAdsCountPerVideo() {
        return adsCountPerVideo;
    }

    /**
     * Parses targetsMap into a new map on each call, and returns an empty map when nothing is
     * stored.
     */
    public HashMap<String, AdsTask.AdTarget> getTargetsMap() {
        HashMap<String, AdsTask.AdTarget> result = new HashMap<>();
        TypeToken<HashMap<String, AdsTask.AdTarget>> token = new TypeToken<HashMap<String, AdsTask.AdTarget>>(){};
        if (targetsMap != null){
            result.putAll(gson.<HashMap<String, AdsTask.AdTarget>>fromJson(targetsMap, token.getType()));
        }
        return result;
    }

    /**
     * Accepts any Map, but the value always reads back as a HashMap. It is stored on the next
     * saveAll.
     */
    public void setTargetsMap(Map<String, AdsTask.AdTarget> targets) {
        targetsMap = gson.toJson(targets);
    }

    public void setAdInFeed(boolean adInFeed) {
        this.adInFeed = adInFeed;
    }

    public void setMatchPageBanner(boolean matchPageBanner) {
        this.matchPageBanner = matchPageBanner;
    }

    public boolean isAdInFeed() {
        return adInFeed;
    }

    public boolean isMatchPageBanner() {
        return matchPageBanner;
    }

    public boolean isShouldUseNuggad() {
        return shouldUseNuggad;
    }

    public void setShouldUseNuggad(boolean shouldUseNuggad) {
        this.shouldUseNuggad = shouldUseNuggad;
    }

    public boolean isShouldSendInfonlineAnalytics() {
        return shouldSendInfonlineAnalytics;
    }

    public void setShouldSendInfonlineAnalytics(boolean shouldSendInfonlineAnalytics) {
        this.shouldSendInfonlineAnalytics = shouldSendInfonlineAnalytics;
    }

    public void setSendJsErrors(boolean sendJsErrors) {
        this.sendJsErrors = sendJsErrors;
    }

    public boolean isSendJsErrors() {
        return sendJsErrors;
    }

    /**
     * Gson writes the Integer keys as JSON strings, and the TypeToken turns them back into Integer
     * on read. For example, key 12 with value "x" is stored as {"12":"x"}. Returns an empty
     * Hashtable when nothing is stored.
     */
    public Hashtable<Integer,String> getFtb90UserBets(){
        Hashtable<Integer, String> result;

        TypeToken<Hashtable<Integer, String>> token = new TypeToken<Hashtable<Integer, String>>(){};

        if (ftb90UserBets != null){
            result = gson.fromJson(ftb90UserBets, token.getType());
        } else {
            result = new Hashtable<>();
        }

        return result;
    }

    /**
     * Replaces the whole stored table with the serialized one.
     */
    public void setFtb90UserBets(Hashtable<Integer, String> FTB90UserBets) {
        this.ftb90UserBets = gson.toJson(FTB90UserBets);
    }

    /**
     * Parses the table the same way getFtb90UserBets does, with Boolean values.
     */
    public Hashtable<Integer,Boolean> getFtb90MinimizedMatches(){
        Hashtable<Integer, Boolean> result;

        TypeToken<Hashtable<Integer, Boolean>> token = new TypeToken<Hashtable<Integer, Boolean>>(){};

        if (ftb90MinimizedMatches != null){
            result = gson.fromJson(ftb90MinimizedMatches, token.getType());
        } else {
            result = new Hashtable<>();
        }

        return result;
    }

    /**
     * The field defaults to "" rather than null, so the empty-map branch runs only after its
     * setter is given null. With the "" default, Gson's fromJson returns null for empty input, so
     * callers then get null rather than an empty map.
     */
    public HashMap<String, String> getPro7NuggadHashKeys(){
        HashMap<String, String> result;

        TypeToken<HashMap<String, String>> token = new TypeToken<HashMap<String, String>>(){};

        if (pro7NuggadHashKeys != null){
            result = gson.fromJson(pro7NuggadHashKeys, token.getType());
        } else {
            result = new HashMap<>();
        }

        return result;
    }

    /**
     * Takes the JSON text as given, without checking it. The getter parses it as a
     * string-to-string map.
     */
    public void setPro7NuggadHashKeys(String pro7NuggadHashKeys) {
        this.pro7NuggadHashKeys = pro7NuggadHashKeys;
    }

    /**
     * Does a read-modify-write of the whole betting table. It parses the stored JSON, puts
     * matchBetting under matchId (replacing any earlier entry for that id) and serializes the
     * table again. The change reaches disk only on saveAll.
     */
    public void putMatchBetting(Hashtable<String,Integer> matchBetting, int matchId) {
        Hashtable<Integer, Hashtable<String, Integer>> betting = getMatchesBettingFtb90();
        // Guards against a null result from parsing, so the new entry always has a table to go
        // into.
        if (betting == null) {
            betting = new Hashtable<>();
        }
        betting.put(matchId, matchBetting);

        this.matchesBettingFtb90 = gson.toJson(betting);
    }

    /**
     * Parses a new table from the JSON on each call, and returns an empty one when nothing is
     * stored. The TypeToken makes the inner maps come back as Hashtable with Integer values.
     */
    public Hashtable<Integer, Hashtable<String, Integer>>  getMatchesBettingFtb90(){
        Hashtable<Integer, Hashtable<String, Integer>> result;

        TypeToken<Hashtable<Integer, Hashtable<String, Integer>>> token = new TypeToken<Hashtable<Integer, Hashtable<String, Integer>>>(){};

        if (matchesBettingFtb90 != null){
            result = gson.fromJson(matchesBettingFtb90, token.getType());
        } else {
            result = new Hashtable<>();
        }

        return result;
    }

    /**
     * Replaces the whole stored table; callers edit the result of getFtb90MinimizedMatches and
     * pass it back.
     */
    public void setFtb90MinimizedMatches(Hashtable<Integer, Boolean> ftb90MinimizedMatches) {
        this.ftb90MinimizedMatches = gson.toJson(ftb90MinimizedMatches);
    }

    public int getFinalMinuteToBetOnLiveMatch() {
        return finalMinuteToBetOnLiveMatch;
    }

    public void setFinalMinuteToBetOnLiveMatch(int finalMinuteToBetOnLiveMatch) {
        this.finalMinuteToBetOnLiveMatch = finalMinuteToBetOnLiveMatch;
    }

    public void setVbetsApiPrefix(String vbetsApiPrefix) {
        this.vbetsApiPrefix = vbetsApiPrefix;
    }

    public String getVbetsApiPrefix() {
        return vbetsApiPrefix;
    }

    public void setBettingProviderImageUrl(String bettingProviderImageUrl) {
        this.bettingProviderImageUrl = bettingProviderImageUrl;
    }

    public void setBettingProviderUrl(String bettingProviderUrl) {
        this.bettingProviderUrl = bettingProviderUrl;
    }

    public String getBettingProviderUrl() {
        return bettingProviderUrl;
    }

    public String getBettingProviderImageUrl() {
        return bettingProviderImageUrl;
    }

    /**
     * Stores the id as text, so 4711 becomes "4711", and the getter returns that string.
     */
    public void setUserLastBetMatchId(int userLastBetMatchId) {
        this.userLastBetMatchId = "" + userLastBetMatchId;
    }

    public String getUserLastBetMatchId() {
        return userLastBetMatchId;
    }

    public void setUserLastBetPrediction(String userLastBetPrediction) {
        this.userLastBetPrediction = userLastBetPrediction;
    }

    public String getUserLastBetPrediction() {
        return userLastBetPrediction;
    }

    public void setAppVbetsSupportiveStatus(boolean appVbetsSupportiveStatus) {
        this.appVbetsSupportiveStatus = appVbetsSupportiveStatus;
    }

    public boolean isAppVbetsSupportiveStatus() {
        return appVbetsSupportiveStatus;
    }

    public void setPro7Json(String pro7Json) {
        this.pro7Json = pro7Json;
    }

    public String getPro7Json() {
        return pro7Json;
    }

    /**
     * Returns "0" when no id has been stored.
     */
    public String getUserAdId() {
        return userAdId;
    }

    public void setUserAdId(String userAdId) {
        this.userAdId = userAdId;
    }

    public boolean isDidInitialUaSilentModeInFirstLaunch() {
        return didInitialUaSilentModeInFirstLaunch;
    }

    public void setDidInitialUaSilentModeInFirstLaunch(boolean didInitialUaSilentModeInFirstLaunch) {
        this.didInitialUaSilentModeInFirstLaunch = didInitialUaSilentModeInFirstLaunch;
    }

    public void setPro7NuggadKeys(String pro7NuggadKeys) {
        this.pro7NuggadKeys = pro7NuggadKeys;
    }

    public String getPro7NuggadKeys() {
        return pro7NuggadKeys;
    }

    public void setDiffBetweenServerAndUserTime(String diffBetweenServerAndUserTime) {
        this.diffBetweenServerAndUserTime = diffBetweenServerAndUserTime;
    }

    /**
     * Returns "" when nothing is stored; the text is kept exactly as it was set.
     */
    public String getDiffBetweenServerAndUserTime() {
        return diffBetweenServerAndUserTime;
    }

    public boolean isShouldSendMatchMinuteAnalytics() {
        return shouldSendMatchMinuteAnalytics;
    }

    public void setShouldSendMatchMinuteAnalytics(boolean shouldSendMatchMinuteAnalytics) {
        this.shouldSendMatchMinuteAnalytics = shouldSendMatchMinuteAnalytics;
    }

    /**
     * Returns 72 unless a different value has been stored.
     */
    public int getNextMatchHourlyAutoSyncInterval() {
        return nextMatchHourlyAutoSyncInterval;
    }

    public void setNextMatchHourlyAutoSyncInterval(int nextMatchHourlyAutoSyncInterval) {
        this.nextMatchHourlyAutoSyncInterval = nextMatchHourlyAutoSyncInterval;
    }

    public void setShowAppOpenPopup(boolean showAppOpenPopup) {
        this.showAppOpenPopup = showAppOpenPopup;
    }

    /**
     * False unless a stored value says otherwise; the popup texts and URLs default to "".
     */
    public boolean isShowAppOpenPopup() {
        return showAppOpenPopup;
    }

    public void setPopUpImageUrl(String popUpImageUrl) {
        this.popUpImageUrl = popUpImageUrl;
    }

    public String getPopUpImageUrl() {
        return popUpImageUrl;
    }

    public void setPopUpTitle(String popUpTitle) {
        this.popUpTitle = popUpTitle;
    }

    public String getPopUpTitle() {
        return popUpTitle;
    }

    public void setPopUpInnerText(String popUpInnerText) {
        this.popUpInnerText = popUpInnerText;
    }

    public String getPopUpInnerText() {
        return popUpInnerText;
    }

    public void setPopUpConfirmButtonText(String popUpConfirmButtonText) {
        this.popUpConfirmButtonText = popUpConfirmButtonText;
    }

    public String getPopUpConfirmButtonText() {
        return popUpConfirmButtonText;
    }

    public void setPopUpConfirmButtonUrl(String popUpConfirmButtonUrl) {
        this.popUpConfirmButtonUrl = popUpConfirmButtonUrl;
    }

    public String getPopUpConfirmButtonUrl() {
        return popUpConfirmButtonUrl;
    }


    /**
     * Whether the push channel id must be sent again although it did not change.
     */
    public boolean shouldResendApid() {
        // Reads the store directly instead of a cached field, so it sees what setShouldResendApid
        // wrote without waiting for saveAll.
        return sharedPreferences.getBoolean("resend_apid", false);
    }

    public void setShouldResendApid(boolean resend) {
        // Applied immediately and on its own, because saveAll does not include this key.
        sharedPreferences.edit().putBoolean("resend_apid", resend).apply();
    }
}
