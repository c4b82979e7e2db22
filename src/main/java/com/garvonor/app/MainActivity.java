/*
 * Runs the app's main screen: a shell with a left drawer that stacks feature screens over a main
 * feed, sends push and deep-link intents to match or post pages, and handles sharing, feedback and
 * back navigation. onCreate reads preferences, starts the trackers and builds the views, and
 * onStart looks up the main feed fragment. onResume then handles any pending launch intent and
 * sends local broadcasts that the feed screens listen for. Screens open through openScreen,
 * openScreenWithArgs and openScreenWithBundle, which either show a dialog fragment or add a tagged
 * fragment to the content container, and most later logic finds those fragments again by tag.
 * Flags such as isFirstResume, hasPendingIntent, needsReloadBroadcast and isPushOpen carry
 * decisions from one lifecycle callback to the next and are cleared once acted on.
 */
package com.garvonor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.garvonor.app.adapters.LeftMenuAdapter;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.BundleKeys;
import com.garvonor.app.common.FeedFilter;
import com.garvonor.app.common.GeoUtils;
import com.garvonor.app.common.ScreenSize;
import com.garvonor.app.dialog.NoteForUserDialog;
import com.garvonor.app.FeedPagerManager.PagerRefreshListener;
import com.garvonor.app.interfaces.ArticleActionListener;
import com.garvonor.app.interfaces.FeedActionListener;
import com.garvonor.app.interfaces.ScrollBoundsListener;
import com.garvonor.app.interfaces.TweetUpdateListener;
import com.garvonor.app.monetization.SplashImage;
import com.garvonor.app.monetization.TabController;
import com.garvonor.app.posts.DeviceChecks;
import com.garvonor.app.posts.PhonePostsFragment;
import com.garvonor.app.posts.PostContentHelper;
import com.garvonor.app.posts.PostsFragment;
import com.garvonor.app.reactions.ReactionsBaseFragment;
import com.garvonor.app.reactions.BaseReactionFragment;
import com.garvonor.app.util.AdConfig;
import com.garvonor.app.util.FeedSource;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.app.views.MatchFeedRenderer;
import com.garvonor.app.views.AdViewCache;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.Team;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.Reaction;
import com.garvonor.data.model.dataItems.RecommendationDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.garvonor.tasks.DataLoadTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener interface it implements is answered here, and most of those callbacks end in one
 * of two places: an openScreen* call that stacks a new screen, or handleBackNavigation, which
 * takes one off. mainFragment is the only fragment kept in a field; every other screen is found
 * again through the FragmentManager by its tag string, such as "posts", "match_page" or
 * "settings". A tag changed where a fragment is added must therefore also change everywhere it is
 * looked up, or the back handling and refresh callbacks silently stop finding it.
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity implements BaseMatchesFragment.MatchSelectionListener,
        NotificationsFragment.OnNotificationOpenListener, NotificationSettingsFragment.NotificationSettingsListener,
        SettingsFragment.NewsSettingsListener, TableFragment.OnTeamSelectedListener, VbetsFragment.PredictionTabListener,
        FeedActionListener, ArticleActionListener, ScrollBoundsListener,
        TweetUpdateListener, GeoUtils.PermissionListener,
        ReactionsBaseFragment.ReactionListener, BaseReactionFragment.ReactionListener,
        PagerRefreshListener, FeedSelectionFragment.FeedSelectionListener,
        BaseFragment.FragmentStateListener, PostsFragment.PostsListener,
        MatchNotificationsDialog.OnTagsSavedListener, MatchPageFragment.BackListener, MatchPageHost,
        MatchFeedRenderer.FeedNameProvider {
    /**
     * Screen ids passed to the openScreen* methods. The ids 0 to 8 double as left-menu row
     * positions once mapDrawerPosition has adjusted them, so onDrawerItemSelected can switch on
     * the row index directly. MATCH_PAGE and the ids above it are opened from code paths such as
     * push handling, feed clicks and the options menu.
     */
    private static final int SCORES = 0;
    private static final int STANDINGS = 1;
    private static final int STATS = 2;
    private static final int VBETS = 3;
    private static final int NOTIFICATIONS = 4;
    private static final int FEEDS = 5;
    private static final int ABOUT = 6;
    private static final int SETTINGS_FEEDBACK = 7;
    private static final int SETTINGS = 8;
    private static final int MATCH_PAGE = 10;
    private static final int TEAM_OR_LEAGUE_FEED = 11;
    private static final int POSTS = 12;
    private static final int SETTINGS_NOTIFICATIONS = 13;
    private static final int PROMO_POPUP = 14;

    private DrawerLayout drawerLayout;
    private ViewStub splashStub;
    /**
     * Set in onRestart and read by the onResume that follows, which sends the refresh broadcast
     * once and clears it, so each restart produces exactly one refresh.
     */
    private boolean isRestarted;
    /**
     * Static, so other classes can read it without holding this activity; trackLaunchCohort sets
     * it when the stored app version differs from the running one, and nothing in this class
     * clears it.
     */
    public static boolean isUpgraded = false;
    private boolean fromNotification;
    private AppPreferences prefs;
    /**
     * "-1" means no match is selected. On tablets showMatchPage compares the requested id against
     * it so the same match is not opened twice, and handleBackNavigation puts "-1" back when the
     * tablet matches screen is closed.
     */
    public static String selectedMatchId = "-1";
    private Article currentArticle;
    /**
     * Guard against opening the post screen twice from quick taps: showTweet and openPostPager set
     * it, ignore calls while it is true, and clear it 500 ms later. Two taps 200 ms apart open one
     * post; a third tap at 600 ms opens another.
     */
    private boolean isArticleOpening = false;
    /**
     * True for 3.5 seconds after the first back press on the bare feed; a second press inside that
     * window finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * Set in onCreate when the launch intent carries extras not yet marked handled, and in
     * onRestart after an expired session; onResume reports one app-open event for it and then
     * clears it.
     */
    private boolean hasPendingIntent;
    /**
     * Set on the first resume when the launch intent has a "url" extra; onFeedLoaded consumes it
     * to ask the feed for a network reload, and onStop clears it so a later stop and start does
     * not repeat the reload.
     */
    private boolean shouldReloadFromNetwork = false;
    private boolean needsReloadBroadcast = false;
    /**
     * Wall-clock milliseconds at which the user was last seen on the bare feed, with no screen
     * stacked on top. Zero means no timing is in progress, which logTimeOnFeed checks before
     * reporting.
     */
    private long feedTimeStartTracking;
    private LeagueTeamItem selectedLeagueItem;
    private boolean isFirstResume;
    private Menu optionsMenu;
    /**
     * Stamped with the current time in onStop and compared in onRestart to decide whether the
     * background period was long enough to count as a new session.
     */
    private Calendar backgroundTime;
    private Gson gson;
    private InterstitialAdManager adManager;
    private MainFragment mainFragment;
    private Team currentTeam;
    private boolean isTeamSelectionBusy = false;
    /**
     * Remembers the wanted visibility of the my_feeds item when updateDrawerState runs before the
     * options menu exists; onCreateOptionsMenu applies it on tablets.
     */
    private boolean showMyFeeds = true;
    /**
     * Title shown before settings or notification settings were opened from the options menu,
     * restored by navigateBackFromSettings when settings close.
     */
    private String previousTitle;
    private static GarvonorClient appData;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private CallbackManager callbackManager;
    /**
     * "match" or "post" while a push intent is being handled. onResume sends it with the app-open
     * events and then sets it back to null, so a later open is not reported as a push.
     */
    private String pageType;
    private static ListView drawerList;
    private int currentScreen;
    /**
     * True after onCreate and after an expired session; onResume calls appData.trackEvent once an
     * account exists and clears it, so the event is sent once per session rather than on every
     * resume.
     */
    private boolean needsRefresh;
    /**
     * Kept in step with the reactions overlay through onVisibilityChanged. While true, each touch
     * and the back key send the overlay a close broadcast.
     */
    private boolean overlayVisible = false;
    /**
     * Marks that the screen about to open comes from a push. showFragmentScreen passes it to
     * TabController and, through createPostsFragment, to the feed-ad check, then clears it once
     * the screen is added.
     */
    private boolean isPushOpen;
    /**
     * Static flag read through isDeepLinked. Both push handlers set it when they open a match or a
     * post, and onFragmentClosed clears it when that screen is closed.
     */
    private static boolean deepLinkOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first because onActivityResult forwards unclaimed results to it, and the
        // Facebook share dialog and VbetsFragment register with this same instance.
        callbackManager = CallbackManager.Factory.create();

        Crashlytics.log("MainActivity onCreate()");
        checkPlayServices();
        isFirstResume = true;
        // prefs and appData must be ready before trackLaunchCohort, configureImageCache and
        // initViews, which all read stored settings or the team data.
        prefs = AppPreferences.getInstance(getApplicationContext());
        prefs.setPullToRefreshCancelled(false);
        appData = Application.getTeamManager();
        gson = new Gson();
        adManager = InterstitialAdManager.getInstance();

        com.appsflyer.AppsFlyerLib.sendTracking(this);
        UrbanAirshipIntegration.getInstance((Context) this).initiate(this);
        AnalyticsTracker.init(this);
        // Decides between fresh install, first launch after an upgrade and an ordinary launch by
        // comparing the stored app version with the running one.
        trackLaunchCohort();

        configureImageCache();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initViews assigns splashStub, drawerLayout and drawerToggle; setSplashStub below and
        // onPostCreate depend on these being set by now.
        initViews();
        configureAppsFlyer();

        currentTeam = appData.getTeam();
        // Starts at the creation time, so an onRestart within ten minutes of creation, before any
        // onStop has stamped it, is not treated as an expired session.
        backgroundTime = Calendar.getInstance();
        needsRefresh = true;
        AdConfig.getInstance().fetchConfig(this);

        adManager.setSplashStub(splashStub);
        AdViewCache.initCache();
        // Extras missing or already marked handled: the flag is written back as false and the
        // launch counts as a plain start. Any other extras mean a push or deep link is waiting,
        // and hasPendingIntent makes onResume report the open once it has been dispatched.
        if (getIntent().getExtras() == null || getIntent().getExtras().getBoolean(BundleKeys.ALREADY_HANDLED)) {
            getIntent().putExtra(BundleKeys.ALREADY_HANDLED, false);
        } else {
            hasPendingIntent = true;
        }

        AudienceMeasurementTracker.getInstance().startSession(this);
        // Runs last; fromNotification is still false this early, so only the "url" and "match_id"
        // extras and the stored preference decide whether the promo dialog appears.
        showPromoDialog();
    }

    private void initViews() {
        setContentView(R.layout.activity_main);

        // The splash stub is inflated only when the splash image is enabled, and is hidden
        // straight away. If it was never inflated, setting it VISIBLE in onRestart inflates the
        // layout at that point.
        splashStub = (ViewStub) findViewById(R.id.splash_overlay);
        splashStub.setLayoutResource(R.layout.activity_splash);
        showSplashAd();
        splashStub.setVisibility(View.GONE);

        UrbanAirshipIntegration.getInstance((Context) this).initiate(this);

        // These two layout buttons show the push channel id with its tags, and the interstitial
        // manager's status dialog.
        findViewById(R.id.show_ua_tags_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApidDialog();
            }
        });

        findViewById(R.id.show_monetization_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonetization();
            }
        });

        // Set up the actionbar and create the drawer toggle
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setupDrawerToggle(toolbar);
        // The toggle receives drawer open and close events, which its subclass in
        // setupDrawerToggle reports to analytics.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        disableMenuKey();

        // Set up the left menu
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // Row labels come from the left_menu_items array, and clicks go through
        // DrawerItemClickListener, which maps each row index to a screen id.
        LeftMenuAdapter adapter = new LeftMenuAdapter(this, R.layout.left_menu_row, getResources().getStringArray(R.array.left_menu_items));
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    private void showSplashAd() {
        if (SplashImage.isEnabled()) {
            View splashView = splashStub.inflate();
            // SplashImage.load fills the image view inside the freshly inflated splash layout.
            SplashImage.load((ImageView) splashView.findViewById(R.id.ad_image), this);
        }
    }

    protected void showMonetization() {
        adManager.showStatusDialog(prefs, this);
    }

    /**
     * Uses reflection to set the ViewConfiguration field sHasPermanentMenuKey to false, so the
     * toolbar acts as if the device has no hardware menu key. If the field is absent or
     * inaccessible the exception is swallowed and the default behaviour stays.
     */
    private void disableMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's state after the activity has been
        // restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_activity_actions, menu);

        optionsMenu = menu;
        // Tablets get the my_feeds item, whose visibility follows showMyFeeds; phones get the
        // add_feed item instead.
        if (prefs.isFromTablet()) {
            updateMyFeedsMenu(menu);
        } else {
            updateAddFeedMenu(menu);
        }
        return true;
    }

    private void updateMyFeedsMenu(Menu menu) {
        menu.findItem(R.id.my_feeds).setVisible(showMyFeeds);
    }

    private void updateAddFeedMenu(Menu menu) {
        // An action-bar user type of 0 shows the add_feed item; every other value hides it.
        // recordAddFeedIntro reads the same setting when describing the user.
        boolean hasNoFeeds = prefs.getActionBarUserType() == 0;
        if (hasNoFeeds) {
            menu.findItem(R.id.add_feed).setVisible(true);
        } else {
            menu.findItem(R.id.add_feed).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While the drawer is closed, my_feeds only toggles the feed strip and the item is
        // consumed. On tablets, picking any other item hides the strip before that item is
        // handled.
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT) && item.getItemId() == R.id.my_feeds) {
            mainFragment.toggleStrip();
            return true;
        }
        if (prefs.isFromTablet()) {
            mainFragment.hideStrip();
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the drawer indicator is enabled and the toggle consumed the tap, the drawer
                // was opened or closed and only the tracking differs. With the indicator disabled,
                // because a screen is stacked, home acts as back.
                if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        TabController.onMenuClicked(mainFragment.getAdapter());
                    } else {
                        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.MENU);
                    }
                    return true;
                }
                handleBackNavigation();
                return true;
            case R.id.feedback:
                onDrawerItemSelected(SETTINGS_FEEDBACK);
                return true;
            case R.id.settings:
                // previousTitle is saved so navigateBackFromSettings can put the title back once
                // settings close.
                previousTitle = (String) getTitle();
                onDrawerItemSelected(SETTINGS);
                return true;
            case R.id.add_feed:
                // A second add_feed tap while the feed selection screen is already showing does
                // nothing, which keeps the screen from being stacked twice.
                if (getSupportFragmentManager().findFragmentByTag("feed selection menu fragment") == null) {
                    onDrawerItemSelected(FEEDS);
                }
                return true;
            case R.id.notifications_settings:
                previousTitle = (String) getTitle();
                onDrawerItemSelected(SETTINGS_NOTIFICATIONS);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Looked up in onStart rather than onCreate, so the field is set before the first onResume
        // and the drawer and back handlers use mainFragment.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        AnalyticsTracker.getInstance().startSession(this);
        super.onStart();

        AudienceMeasurementTracker.getInstance().resumeSession();
    }

    private void setupDrawerToggle(Toolbar toolbar) {
        // The anonymous subclass keeps the toggle's own open and close handling and adds a
        // side-menu analytics event once the drawer has fully settled.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                trackSideMenuState(false);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                trackSideMenuState(true);
            }
        };
        // The toolbar navigation button calls this listener while the drawer indicator is
        // disabled, which updateDrawerState does whenever a screen is stacked, so the button then
        // works as back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Lets a restored posts screen rebuild its state, since only the activity receives the
        // restore callback here.
        PostsFragment fragment = (PostsFragment) getSupportFragmentManager().findFragmentByTag("posts");
        if (fragment != null) {
            fragment.onStateRestored();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 234 is the one initUrbanAirshipIfNeeded uses to start
        // AddFeedIntroductionActivity, and 123 is the ringtone picker's, taken only with
        // RESULT_OK. Anything else, a cancelled ringtone pick included, goes to the Facebook
        // callback manager, which is how share dialog results reach registerFacebookCallback.
        if (requestCode == 234) {
            closeAddFeedIntro();
            GeoUtils.setLocationPending(true);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            handleRingtonePicked(intent);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void handleRingtonePicked(Intent intent) {
        intent.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null URI, for example when the picker returns without a choice, leaves the stored
        // notification sound as it was.
        Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if (uri != null) {
            FollowStore.getInstance().setNotificationSound(uri);
        }
    }

    private void closeAddFeedIntro() {
        // Opens the feed selection screen and closes the drawer only when the intro activity
        // reports that the add-feed step was opened.
        if (AddFeedIntroductionActivity.addFeedOpened) {
            openScreen(FEEDS);
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void openRingtonePicker() {
        // The picker is limited to notification sounds with no silent entry, and its result
        // returns through onActivityResult under request code 123.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Ringtones");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(intent, 123);
    }


    private void logShareSuccess() {
        // Reads currentArticle, which openFacebookShare sets before showing the dialog, so this
        // must run only after a share started there.
        AnalyticsTracker.getInstance().trackEventWithLabel("reactions", "User successfully completed share on facebook", currentArticle.getArticleUrl());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so the onResume that follows, and its processPendingIntent,
        // read the new extras instead of the launch ones.
        setIntent(intent);

        // Any open reactions overlay is closed when a new intent arrives.
        BaseReactionFragment.sendCloseBroadcast(this, true, 0, 0);

        if (intent.getBooleanExtra("user_switched_fav_team", false)) {
            onFavoriteTeamSwitched();
        }
    }

    /** The new favourite team's follows and push tags; also for a MainActivity created by the switch. */
    private void onFavoriteTeamSwitched() {
        // Refreshes currentTeam from the team data, then removes the new favourite team and its
        // league from the stored followed lists by name, and updates the push tags for both.
        currentTeam = appData.getTeam();
        LeagueOrCupInformation league = appData.getTeamLeagueInfo();

        updateFollowedLeagues(new LeagueTeamItem(currentTeam));
        updateFollowedLeagues(new LeagueTeamItem(league));

        FollowStore.getInstance().updateFavoriteTags(league, currentTeam);

        mainFragment.refreshTabs();

        // The drawer is unlocked and the feed title restored only when no settings screen is on
        // top, so a switch made from settings leaves that screen in place.
        if (getSupportFragmentManager().findFragmentByTag("settings") == null) {
            updateDrawerState(true);
        }
    }

    /**
     * Pulls the target URL from the app-link arguments and resolves it against the lowercased app
     * name. The post id and title come from the intent's data string, so a link without them opens
     * nothing.
     */
    private void handleDeepLink(AppLinkData appLinkData) {
        Crashlytics.log("MainActivity: processDeepLink --> true");
        String link = getIntent().getDataString();

        Bundle arguments = appLinkData.getArgumentBundle();
        if (arguments == null) {
            return;
        }

        String webUrl = arguments.getString("target_url");
        String webUrlTitle = getResources().getString(R.string.app_name).toLowerCase();
        String url = AppUtils.resolveTargetUrl(webUrl, webUrlTitle);
        if (url == null) {
            return;
        }
        String postId = null;
        String deepLinkPageTitle = null;

        // For a link whose part after "posts/" is 123/Some%20Title?ref=a, group 2 is 123 and group
        // 4 is Some%20Title. Both groups are greedy, so with extra slashes such as posts/a/b/c?x
        // the id becomes a/b and the title c.
        if (link.contains("sportsnews-official://") && link.contains("?")) {
            Pattern r = Pattern.compile("(sportsnews-official://posts/)(.*)(\\/)(.*)(\\?)(.*)");
            Matcher m = r.matcher(link);
            if (m.matches()) {
                postId = m.group(2);
                deepLinkPageTitle = m.group(4);
            }
        }
        // If the pattern did not match, postId stays null and openDeepLinkPost returns without
        // opening anything.
        openDeepLinkPost(postId, url, deepLinkPageTitle);
    }

    private void openDeepLinkPost(String postId, String url, String postTitle) {
        // Both the post id and the resolved URL are needed to build the article item; missing
        // either drops the deep link without a message.
        if (url == null || postId == null) return;
        String deepLinkContext = "Deep Link context";
        AnalyticsTracker.getInstance().trackEventWithLabel("Post Page", deepLinkContext, url);
        // Closes any stacked screen and the drawer first, so the post opens straight on top of the
        // feed.
        resetTitleToMain();
        try {
            // The title comes URL-encoded from the link path, so "some%20title" becomes "some
            // title". An encoding error or a malformed escape keeps the raw title.
            postTitle = URLDecoder.decode(postTitle, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        } catch (IllegalArgumentException ignored) {
        }
        // The item is marked as coming from a deep link so the post screen can tell it apart from
        // feed and push posts.
        ArticleDataItem articleDataItem = new ArticleDataItem(postId, url, postTitle);
        articleDataItem.setFromDeepLink(true);
        openArticle(articleDataItem, null, "deeplink");
        AnalyticsTracker.getInstance().trackEventWithLabel("Deep Link", "open", "url = " + url);
    }

    private void updateFollowedLeagues(LeagueTeamItem newItem) {
        List<LeagueTeamItem> items;

        // An item that carries league information is taken as a league and edited in the
        // followed-leagues list; any other item is treated as a team and edited in the
        // followed-teams list. The changed list is written back either way.
        if (newItem.getLeagueInformation() != null) {
            items = prefs.getFollowedLeagues();
            removeLeagueFromList(newItem, items);
            prefs.setFollowedLeagues(items);
        } else {
            items = prefs.getFollowedTeams();
            removeLeagueFromList(newItem, items);
            prefs.setFollowedTeams(items);
        }
    }

    /**
     * Removes only the first entry whose name equals the new item's name and stops there, so a
     * duplicate name further down stays in the list. An empty list is left unchanged.
     */
    private void removeLeagueFromList(LeagueTeamItem newItem, List<LeagueTeamItem> items) {
        String newItemName = newItem.getName();
        for (int i = 0; i < items.size(); i++) {
            String current = items.get(i).getName();
            if (current.equals(newItemName)) {
                items.remove(i);
                break;
            }
        }
    }

    /**
     * Only intents that AppUtils reports as coming from a push are dispatched; a plain launch is
     * left alone.
     */
    private void processPendingIntent() {
        if (AppUtils.isFromPush(getIntent())) {
            dispatchLaunchIntent();
        }
    }

    /**
     * Checks extras in a fixed order: a "url" extra opens a post, a "match_id" extra opens a match
     * page, and otherwise, unless the intent marks a login status change, app-link data is tried
     * as a deep link. The match and deep-link branches replace the intent with an empty one so the
     * next onResume does not act on it again.
     */
    private void dispatchLaunchIntent() {
        Intent pendingIntent = getIntent();
        if (pendingIntent.hasExtra("url")) {
            handleUrlIntent(pendingIntent);
        } else if (pendingIntent.hasExtra("match_id")) {
            handleMatchIntent(pendingIntent);
            setIntent(new Intent());
        } else if (!pendingIntent.getBooleanExtra("USER_CHANGED_LOGIN_STATUS", false)) {
            AppLinkData applinkData = AppLinkData.createFromActivity(this);
            if (applinkData != null) {
                handleDeepLink(applinkData);
            }
            setIntent(new Intent());
        }
    }

    /**
     * If the push interstitial is shown, the post is not opened here and the intent is kept, so
     * handlePendingUrlIntent can open the post from it when it is called.
     */
    private void handleUrlIntent(Intent pendingIntent) {
        fromNotification = true;
        deepLinkOpened = true;
        if (!adManager.tryShowPnInterstitial(this)) {
            handlePostNotification(pendingIntent);
        }
    }

    /**
     * Marks the open as a push and a deep link, closes the drawer and opens the match page.
     * buildMatchArg is given "MATCH_FROM_PN", which showMatchPage reads as coming from a push.
     */
    private void handleMatchIntent(Intent intent) {
        fromNotification = true;
        deepLinkOpened = true;
        String matchId = intent.getStringExtra("match_id");
        // Screens stacked over the feed are closed only when the pushed match differs from the one
        // already selected, so a push for the open match does not tear down the screen.
        if (!matchId.equals(selectedMatchId)) {
            resetTitleToMain();
        }
        isPushOpen = true;
        pageType = "match";
        String string = "Match ID = " + intent.getStringExtra("match_id") + ", " + intent.getStringExtra("title");
        drawerLayout.closeDrawer(Gravity.LEFT);
        String[] matchDataArray = new String[2];
        matchDataArray[0] = intent.getStringExtra("match_id");
        matchDataArray[1] = "true";
        AnalyticsTracker.getInstance().trackEventWithLabel("Push Notification", "open", string);
        onMatchOpened(AppUtils.buildMatchArg(intent.getStringExtra("match_id"), "", "MATCH_FROM_PN"), true);
        CoolaDataAnalytics.trackPushOpened(intent.getStringExtra("match_id"), pageType);
    }

    /**
     * resetTitle(true) tells the closing screens that a push post is about to open, then the post
     * is opened with source "pn" and the intent is cleared so it is not handled again.
     */
    private void handlePostNotification(Intent intent) {
        isPushOpen = true;
        pageType = "post";
        resetTitle(true);

        String url = intent.getStringExtra("url");
        String postId = intent.getStringExtra("post_id");
        String postTitle = intent.getStringExtra("title");
        String directLink = intent.getStringExtra("direct_link_url");
        ArticleDataItem pnArticle = new ArticleDataItem(postId, url, postTitle, directLink);
        pnArticle.setFromPN(true);

        openArticle(pnArticle, null, "pn");
        AnalyticsTracker.getInstance().trackEventWithLabel("Push Notification", "open", "url = " + url);
        CoolaDataAnalytics.trackPushOpened(postId, pageType);
        setIntent(new Intent());
    }

    /**
     * Opens the post only when the stored intent is a push carrying a "url" extra, and clears the
     * intent in every case, so a second call does nothing.
     */
    public void handlePendingUrlIntent() {
        if (AppUtils.isFromPush(getIntent()) && getIntent().hasExtra("url")) {
            handlePostNotification(getIntent());
        }
        setIntent(new Intent());
    }


    private void resetTitleToMain() {
        resetTitle(false);
    }

    /**
     * Sets the app name as the title, asks every stacked screen to close through a local
     * broadcast, and closes the drawer.
     */
    private void resetTitle(boolean isPostFromPn) {
        setTitle(getResources().getString(R.string.app_name));
        sendCloseFragmentBroadcast(isPostFromPn);
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * A background period of more than ten minutes starts a new session: ad caches and counters
     * are reset, SDK parameters sent again, the feed is reloaded on resume, and the splash
     * interstitial may be shown with the action bar hidden. A shorter absence only sends the SDK
     * parameters again when AppUtils reports the app came from the background.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarted = true;
        if (isSessionExpired(backgroundTime)) {
            AdViewCache.initCache();
            // The feed-intro session counter grows once per expired session until the stored
            // preference reports several sessions.
            if (!prefs.hasMultipleSessionsForFeedIntro()) {
                prefs.incrementSessionCounterForFeedIntro();
            }
            initSdkParams();
            hasPendingIntent = true;
            updateDrawerState(true);
            needsReloadBroadcast = true;
            adManager.setFeedInterstitialDisabled(false);
            needsRefresh = true;
            adManager.setSplashShownRecently(false);
            if (adManager.shouldShowSplash(prefs, this)) {
                getSupportActionBar().hide();
                splashStub.setVisibility(View.VISIBLE);
                adManager.loadSplashInterstitial(this);
                adManager.startSplash(true, this);
            }
            AdConfig.getInstance().fetchConfig(this);
        } else if (AppUtils.isFromBackground()) {
            initSdkParams();
        }
    }

    /**
     * Tells local receivers to refresh; onResume sends it once after each restart.
     */
    private void sendRefreshBroadcast() {
        Intent i = new Intent();
        i.setAction("PPFHBONRBR");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void initSdkParams() {
        AppUtils.initParams(appData, prefs, getResources().getString(R.string.init_params_app_name), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        // The match vote cache starts empty on every resume, so votes kept from before the pause
        // are dropped.
        MatchBettingHelper.voteCache = new Hashtable<>();
        startSessionTracking();
        // Asks for location access on each resume while the permission is missing; the answer
        // comes back through onRequestPermissionsResult.
        if (!GeoUtils.hasLocationPermission()) {
            GeoUtils.requestLocationPermission(this);
        }

        GeoUtils.setLocationPending(false);
        checkPlayServices();

        pauseAndTrackResume();

        // Skipped on the first resume, since mainFragment and the ad manager were just set up in
        // onCreate and onStart.
        if (!isFirstResume) {
            TabController.onFeedResumed(AppUtils.getBackStackCount(this), mainFragment.getAdapter());
            InterstitialAdManager.getInstance().onHostCreated();
        }
        // A NullPointerException while sending push tags is logged, and DataLoadTask is started to
        // load data again; other exceptions are not caught here.
        try {
            FollowStore.getInstance().sendPnTagsToUa();
        } catch (NullPointerException npe) {
            Crashlytics.log("Received NullPointerException from sendPNTagsToUA, calling RefreshLeagueAndCups()");
            Crashlytics.logException(npe);
            DataLoadTask task = new DataLoadTask();
            task.execute();
        }
        AppUtils.resetCounters();

        // The banner resumes and the main feed screen view is counted only when nothing is stacked
        // over the feed.
        if (AppUtils.getBackStackCount(this) == 0) {
            adManager.resumeBanner();
            AnalyticsTracker.getInstance().trackScreen("Main Feed");
        }

        AppUtils.updateLastVisit();

        // onCreate locks portrait; tablets get the user's orientation back here.
        if (prefs.isFromTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // Runs off the main thread because it may sleep while waiting for a push channel id.
        new UaTagSyncThread().start();
        recordFeedStartTime();

        Account account = appData.getAccount();

        // A push post on the first resume means the feed should load from the network once it has
        // loaded; onFeedLoaded acts on this flag.
        if (isFirstResume && getIntent().hasExtra("url")) {
            shouldReloadFromNetwork = true;
        }
        if (isFirstResume && getIntent().getBooleanExtra("user_switched_fav_team", false)) {
            onFavoriteTeamSwitched();
        }

        // Cleared before the intent is processed below, so later resumes skip the first-resume
        // work even if handling the intent fails.
        isFirstResume = false;

        if (needsRefresh && account != null) {
            appData.trackEvent(account.getUser().getId());
            needsRefresh = false;
        }
        if (isRestarted) {
            sendRefreshBroadcast();
            isRestarted = false;
        }

        // After an expired session the stacked screens are closed, the drawer is closed, the feed
        // is scrolled to its default position and the feed screens are told to reload.
        if (needsReloadBroadcast) {
            resetFeedView();
            sendReloadBroadcast();
            needsReloadBroadcast = false;
        }

        // Must run before the app-open report below, because the push handlers set pageType, which
        // that report sends.
        processPendingIntent();

        if (hasPendingIntent) {
            hasPendingIntent = false;
            CoolaDataAnalytics.trackOpenApp(pageType);
            AnalyticsTracker.getInstance().trackOpenApp();
            pageType = null;
        }

        // After an upgrade trackLaunchCohort leaves the old version stored, so the first resume
        // sees the difference here, stores the new version and API version, and logs the follow
        // counts once.
        String currentVersion = appData.getAppVersionName();
        if (!prefs.getLatestUpdateVersion().equals(currentVersion)) {
            prefs.setLatestUpdateVersion(currentVersion);
            prefs.setLatestApiVersion(getResources().getString(R.string.api_version));
            AnalyticsTracker.getInstance().trackEventWithLabel("User General", "follow " + prefs.getFollowedTeams().size() + " teams, " + prefs.getFollowedLeagues().size() + " leagues", describeFollowedItems(prefs.getFollowedTeams(), prefs.getFollowedLeagues()));
        }

        prefs.saveAll();
        initUrbanAirshipIfNeeded();
        // Cleared only after initUrbanAirshipIfNeeded has read it, so the intro is not shown
        // during a resume that came from a notification.
        fromNotification = false;

        adManager.resetSplashClosed();
    }

    private void startSessionTracking() {
        AppUtils.beginSession();
    }

    /**
     * Opens the drawer and starts AddFeedIntroductionActivity 300 ms later, with request code 234,
     * only when the intro was not shown yet, several sessions were counted, the resume did not
     * come from a notification, and the API level is 11 or more. The result is handled in
     * onActivityResult.
     */
    private void initUrbanAirshipIfNeeded() {
        if (!prefs.isWasAddFeedIntroShown() && prefs.hasMultipleSessionsForFeedIntro() && !fromNotification && Build.VERSION.SDK_INT >= 11) {
            fromNotification = false;
            final Intent intent = new Intent(this, AddFeedIntroductionActivity.class);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    startActivityForResult(intent, 234);
                }
            }, 300);
        }

    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private void showPromoDialog() {
        if (!fromNotification && !getIntent().hasExtra("url") && !getIntent().hasExtra("match_id") && prefs.isShowAppOpenPopup()) {
            openScreen(PROMO_POPUP);
        }
    }

    /**
     * One followed team and no leagues, or the reverse, gives that item's name. Anything else
     * lists ids with an "L" or "T" prefix, sorted as text ignoring case: leagues 3 and 10 with
     * team 7 give "L10, L3, T7, ". No teams and no leagues give an empty string.
     */
    private String describeFollowedItems(List<LeagueTeamItem> teams, List<LeagueTeamItem> leagues) {
        String followedItemsDesc;
        if (teams.size() == 1 && leagues.size() == 0) {
            followedItemsDesc = teams.get(0).getName();
        } else if (teams.size() == 0 && leagues.size() == 1) {
            followedItemsDesc = leagues.get(0).getName();
        } else {
            StringBuilder sb = new StringBuilder("");
            ArrayList itemsIds = new ArrayList();
            for (LeagueTeamItem league : leagues) {
                itemsIds.add("L" + league.getId());
            }
            for (LeagueTeamItem team : teams) {
                itemsIds.add("T" + team.getId());
            }
            Collections.sort(itemsIds, String.CASE_INSENSITIVE_ORDER);
            for (Iterator iterator = itemsIds.iterator(); iterator.hasNext(); ) {
                String itemId = (String) iterator.next();
                sb.append(itemId + ", ");
            }
            followedItemsDesc = sb.toString();
        }
        return followedItemsDesc;
    }

    /**
     * Closes stacked screens and the drawer, and scrolls the feed to its default position.
     */
    private void resetFeedView() {
        sendCloseFragment();
        drawerLayout.closeDrawer(Gravity.LEFT);
        mainFragment.getAdapter().scrollToDefault();
    }


    /**
     * backgroundTime is stamped before onRestart can read it, and the feed time is logged before
     * the trackers end their sessions.
     */
    @Override
    protected void onStop() {
        AppUtils.endSession();
        backgroundTime.setTimeInMillis(System.currentTimeMillis());
        logTimeOnFeed();
        shouldReloadFromNetwork = false;
        AnalyticsTracker.getInstance().endSession();
        super.onStop();
    }

    /**
     * If saving state throws IllegalStateException, the event is logged, the feed pager adapter is
     * cleared and saving is tried once more; a second failure is not caught.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            Crashlytics.log("app crashed on onSavedInstance");
            Crashlytics.logException(new Throwable());
            mainFragment.getAdapter().clearPagerAdapter();
            super.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The banner is paused only when the bare feed was showing; openScreenWithBundle pauses it
        // when a screen is stacked.
        if (AppUtils.getBackStackCount(this) == 0) {
            adManager.pauseBanner();
        }
        TabController.onFeedPaused(AppUtils.getBackStackCount(this));
        GeoUtils.stopLocation(this);
        // Followed items and preferences are saved on every pause, so a process killed while in
        // the background keeps the latest changes.
        FollowStore.getInstance().persist();
        prefs.saveAll();
        comScore.onExitForeground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The image cache is trimmed only when this activity is the task root. Limits follow the
        // stored screen width: 720 falls in the 700 band and passes 30,000,000 and 1,500,000,
        // while 400 falls through to 8,000,000 and 2,000,000.
        if (isTaskRoot()) {
            long cacheSizeMemory;
            long queryCacheStorage;
            int resolution = prefs.getScreenWidth();
            if (resolution >= 1050) {
                cacheSizeMemory = 40000000;
                queryCacheStorage = 20000000;
            } else if (resolution >= 700) {
                cacheSizeMemory = 30000000;
                queryCacheStorage = 1500000;
            } else if (resolution >= 450) {
                cacheSizeMemory = 15000000;
                queryCacheStorage = 7000000;
            } else {
                cacheSizeMemory = 8000000;
                queryCacheStorage = 2000000;
            }
            com.androidquery.util.AQUtility.cleanCacheAsync(this, cacheSizeMemory, queryCacheStorage);
        }

        CoolaDataAnalytics.flush();
        releaseAds();

        AudienceMeasurementTracker.getInstance().endSession();
    }

    /**
     * Clears the feed interstitial counters, the push timeout and listener, and the splash-shown
     * state, so the next activity instance starts from fresh ad state.
     */
    private void releaseAds() {
        adManager.setFeedInterstitialDisabled(false);
        adManager.resetFeedAdCounter();
        adManager.cancelPnTimeout();
        adManager.clearPnListener();
        adManager.resetSplashShown();
    }

    /**
     * For a push that carries a "url" extra, the feed is told not to load from the network yet;
     * onFeedLoaded later sends the request with true once the feed has loaded.
     */
    private void pauseAndTrackResume() {

        Intent intent = getIntent();
        if (AppUtils.isFromPush(intent) && intent.hasExtra("url")) {
            Crashlytics.log("Came from Article PN");
            sendLoadFromNetworkBroadcast(false);
        }
    }

    /**
     * The session counts as expired when the background time is earlier than ten minutes before
     * now. Backgrounded 11 minutes ago gives true; backgrounded 9 minutes ago gives false.
     */
    private boolean isSessionExpired(Calendar background) {
        Calendar sessionTime = Calendar.getInstance();
        sessionTime.setTimeInMillis(System.currentTimeMillis() - 10 * 60 * 1000);
        return background.before(sessionTime);
    }


    /**
     * Static so code without this activity can ask the feed to refresh a single post by id;
     * onReactionSelected uses it after a reaction is chosen.
     */
    public static void sendShouldRefreshBroadcast(Context context, String postId) {
        Intent i = new Intent();
        i.setAction("shouldRefreshBroadcast");
        i.putExtra("post_id", postId);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }


    private void sendRefreshMatchesBroadcast(Context context) {
        Intent i = new Intent();
        i.setAction("refreshMatchesInFeed");
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    private void sendReloadBroadcast() {
        Intent i = new Intent();
        i.setAction("shouldReloadBroadcast");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void sendLoadFromNetworkBroadcast(boolean shouldReloadFromNetwork) {
        Intent i = new Intent();
        i.setAction("should_load_from_network");
        i.putExtra("should_reload_from_network_extra", shouldReloadFromNetwork);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Reports only visits longer than 3000 ms, and anything above 60 in the value from
     * AppUtils.toSeconds becomes "Over a minute". A 2,500 ms visit logs nothing, but the start
     * time is still reset to 0, so nothing is counted twice.
     */
    private void logTimeOnFeed() {
        if (feedTimeStartTracking != 0) {
            long spentOnFeed = System.currentTimeMillis() - feedTimeStartTracking;
            if (spentOnFeed > 3000) {
                long spentOnFeedSeconds = AppUtils.toSeconds(spentOnFeed);
                String timeSpent;
                if (spentOnFeedSeconds > 60) {
                    timeSpent = "Over a minute";
                } else {
                    timeSpent = String.valueOf(spentOnFeedSeconds);
                }
                AnalyticsTracker.getInstance().trackEventWithLabel("Main Feed", "Time on feed (All Feeds)", timeSpent);
            }
            feedTimeStartTracking = 0;
        }
    }

    private void sendCloseFragment() {
        sendCloseFragmentBroadcast(false);
    }

    /**
     * The flag tells closing screens whether a push post is about to open in their place.
     */
    private void sendCloseFragmentBroadcast(boolean isPostFromPn) {
        Intent i = new Intent();
        i.setAction("key_close_fragment");
        i.putExtra("KEY_IS_POST_FROM_PN", isPostFromPn);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * A null match argument shows a toast instead of a page; otherwise the arguments go to the
     * MATCH_PAGE screen.
     */
    @Override
    public void onMatchOpened(String[] matchDataArray, boolean isNotification) {
        if (matchDataArray != null) {
            openScreenWithArgs(MATCH_PAGE, matchDataArray);
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.match_without_teams), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void openNewsSettings() {
        // A null tag opens notification settings without a preselected tag.
        showTag((String) null);
    }

    @Override
    public void showTag(String tag) {
        openScreenWithArgs(SETTINGS_NOTIFICATIONS, new String[]{tag});
    }

    @Override
    public void showMatch(Match match) {
        // The "matchFromFeed" marker makes showMatchPage show the page as a fragment.
        String[] matchDataArray = AppUtils.buildMatchArg(Integer.toString(match.getMatchId()), match.getStartTimeInUnixTime(), "matchFromFeed");
        onMatchOpened(matchDataArray, false);
    }

    /**
     * Starts FeedbackTask to upload device details under the stored reference id, then opens a
     * mail chooser whose subject carries that same id, so the upload and the message can be
     * matched.
     */
    private void sendFeedback() {
        AnalyticsTracker.getInstance().trackEvent("Settings", "User opened feedback");

        String appVersion = appData.getAppVersionName();
        int referenceId = prefs.getUserFeedbackRef();

        FeedbackTask feedbackTask = new FeedbackTask(appVersion, referenceId);
        feedbackTask.execute();

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", getFeedbackEmail(), null));

        String subject = getResources().getString(R.string.user_feedback)
                + " ("
                + getResources().getString(R.string.ticket_numbet)
                + " " + referenceId + ")";

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(intent, getString(R.string.give_us_feedback)));
    }

    /**
     * Chooses the feedback address by comparing app_name with three known names, falling back to a
     * fourth address for any other name.
     */
    private String getFeedbackEmail() {
        return getResources().getString(R.string.app_name).equals("AppOne") ? "feedback@appone.example"
                : getResources().getString(R.string.app_name).equals("AppTwo") ? "app@apptwo.example"
                : getResources().getString(R.string.app_name).equals("AppThree") ? "feedback+android@appthree.example" : "feedback+android@appfour.example";
    }

    /**
     * Called on FeedbackTask's background thread. user_id is added only when an account exists.
     */
    private HashMap<String, Object> buildDeviceInfo() {
        HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
        deviceInfo.put("device_model", Build.MANUFACTURER + " " + Build.MODEL);
        deviceInfo.put("network_interface", Application.getTeamManager().getNetworkType());
        deviceInfo.put("os_version", Build.VERSION.RELEASE);
        deviceInfo.put("apid", com.urbanairship.UAirship.shared().getPushManager().getChannelId());
        deviceInfo.put("country", GeoUtils.getUserCountry(prefs));
        deviceInfo.put("date_of_first_install", new Date(prefs.getFirstInstallationUnixTime()).toString());
        deviceInfo.put("user_language", prefs.getLanguage());
        deviceInfo.put("user_team_id", Application.getTeamManager().getTeam().getId());
        deviceInfo.put("user_team", Application.getTeamManager().getTeam().getName());
        deviceInfo.put("timezone", TimeZone.getDefault().getDisplayName());
        deviceInfo.put("diff_between_server_and_user_time", prefs.getDiffBetweenServerAndUserTime());
        deviceInfo.put("app_name", getResources().getString(R.string.app_name));
        deviceInfo.put("pn_tags", com.urbanairship.UAirship.shared().getPushManager().getTags().toString());
        if (Application.getTeamManager().hasAccount()) {
            deviceInfo.put("user_id", Application.getTeamManager().getAccount().getUser().getId());
        }
        return deviceInfo;
    }

    @Override
    public void openFollowTeams() {
        openScreen(FEEDS);
    }

    @Override
    public void openMatch(Match match) {
        showMatch(match);
    }

    /**
     * If Play Services is unavailable, a recoverable error shows the library's error dialog and
     * any other error finishes the activity; either way it returns false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the year and month of this launch, adding 1 because Calendar.MONTH counts from 0, so
     * March gives month 3, with no leading zero. No stored version means a fresh install and saves
     * install data; a different stored version is an upgrade; the same version only counts a
     * session for the feed intro. The activation event is sent in every case.
     */
    private void trackLaunchCohort() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
        String installDate = Integer.toString(calendar.get(Calendar.YEAR)) + "-" + month;

        String currentVersion = appData.getAppVersionName();
        String savedVersion = prefs.getLatestUpdateVersion();

        if (savedVersion == null) { // First install
            Crashlytics.log("First Launch after: Fresh Install" + " - version: " + currentVersion + ",  install date: " + installDate);
            AnalyticsTracker.getInstance().trackEventWithLabel("Cohort", "Fresh Install", currentVersion);
            prefs.setFirstInstallationDate(installDate);
            prefs.setFirstInstallationUnixTime(currentTime);
            prefs.setLatestUpdateVersion(currentVersion);
            prefs.setLatestApiVersion(getResources().getString(R.string.api_version));
            recordAddFeedIntro("New User ", false);
        } else if (!savedVersion.equals(currentVersion)) {
            if (!prefs.hasMultipleSessionsForFeedIntro()) {
                recordAddFeedIntro("Returning User ", true);
            }

            isUpgraded = true;
            Crashlytics.log("First Launch after Upgrade, from version: " + savedVersion + " to version: " + currentVersion);
            AnalyticsTracker.getInstance().trackEventWithLabel("Cohort", "First Launch after Upgrade", currentVersion);
            AnalyticsTracker.getInstance().trackEventWithLabel("Tracking", "User favorite team", appData.getTeam().getName());
            // On upgrade the stored screen size is set to 100 by 100.
            prefs.setScreenSize(new ScreenSize(100, 100));
        } else if (!prefs.hasMultipleSessionsForFeedIntro()) {
            prefs.incrementSessionCounterForFeedIntro();
        }

        prefs.saveAll();
        AnalyticsTracker.getInstance().trackEventWithLabel("Cohort", "Activation", prefs.getFirstInstallationDate());
    }

    /**
     * Adds one session to the feed-intro counter, or two when the flag is true, as it is for a
     * returning user, then records and tracks whether the add-feed item shows in the action bar.
     */
    private void recordAddFeedIntro(String userType, boolean notTabletLayout) {
        prefs.incrementSessionCounterForFeedIntro();
        if (notTabletLayout) {
            prefs.incrementSessionCounterForFeedIntro();
        }
        String addFeedLocation;
        if (prefs.getActionBarUserType() == 0) {
            addFeedLocation = "with add feed in action bar ";
        } else {
            addFeedLocation = "without add feed in action bar ";
        }
        prefs.setNewOrReturningUser(userType + addFeedLocation);
        AnalyticsTracker.getInstance().trackEventWithLabel("Add Feed Introduction", userType + "is from type ", addFeedLocation);
    }

    /**
     * Images are cached under the external files folder, and bitmap pixel limits follow the stored
     * screen width: 720 uses the first band, 480 the second, and smaller widths the last.
     */
    private void configureImageCache() {

        com.androidquery.util.AQUtility.setCacheDir(new File(getExternalFilesDir(null) + "/cache_images"));

        if (prefs.getScreenWidth() >= 700) {
            com.androidquery.callback.BitmapAjaxCallback.setPixelLimit(921600);
            com.androidquery.callback.BitmapAjaxCallback.setMaxPixelLimit(25000000);
        } else if (prefs.getScreenWidth() >= 450) {
            com.androidquery.callback.BitmapAjaxCallback.setPixelLimit(384000);
            com.androidquery.callback.BitmapAjaxCallback.setMaxPixelLimit(10000000);
        } else {
            com.androidquery.callback.BitmapAjaxCallback.setPixelLimit(153600);
            com.androidquery.callback.BitmapAjaxCallback.setMaxPixelLimit(4000000);
        }
    }

    @Override
    public String getFeedName() {
        String feedName;
        // No "team_or_league" fragment found means the main feed is showing, so this returns "Main
        // Feed"; otherwise it returns "Team Feed".
        boolean isTeamFeedOpen = getSupportFragmentManager().findFragmentByTag("team_or_league") == null;
        if (isTeamFeedOpen) {
            feedName = "Main Feed";
        } else {
            feedName = "Team Feed";
        }
        return feedName;
    }

    /**
     * Builds the feedback JSON and saves it through appData on a background thread. A
     * JSONException while building leaves the payload partly filled, and it is still saved.
     */
    private class FeedbackTask extends AsyncTask<Void, Void, Void> {
        private String appVersion;
        private int referenceId;

        public FeedbackTask(String appVersion, int referenceId) {
            this.appVersion = appVersion;
            this.referenceId = referenceId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject feedbackPayload = new JSONObject();
            try {
                feedbackPayload.put("device_family", "Android");
                feedbackPayload.put("ref", referenceId);
                feedbackPayload.put("version", appVersion);
                feedbackPayload.put("data", buildDeviceInfo());
            } catch (JSONException e) {
            }
            appData.saveJsonResponse(feedbackPayload);
            return null;

        }
    }

    /**
     * Checked in order: settings close first, then the reactions overlay, then a team feed once at
     * least two screens are stacked, then feed selection when exactly two are stacked, then the
     * posts screen's own back handling, then its web view history. Anything left goes to
     * handleBackNavigation.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().findFragmentByTag("settings") != null) {
            navigateBackFromSettings(false);
        } else if (overlayVisible) {
            BaseReactionFragment.sendCloseBroadcast(this, true, 0, 0);
        } else if (AppUtils.getBackStackCount(this) >= 2 && isTeamFeedOpen()) {
            navigateBackFromTeamFeed();
        } else if (AppUtils.getBackStackCount(this) == 2
                && getSupportFragmentManager().findFragmentByTag("feed selection menu fragment") != null) {
            ((FeedSelectionFragment) getSupportFragmentManager().findFragmentByTag("feed selection menu fragment")).closeFragment();
        } else if (canPopPostsFragment()) {
            ((PostsFragment) getSupportFragmentManager().findFragmentByTag("posts")).handleBack();
        } else if (canWebViewGoBack()) {
            ((PostsFragment) getSupportFragmentManager().findFragmentByTag("posts")).goBackInWebView();
        } else {
            handleBackNavigation();
        }
    }

    /**
     * After the team feed closes, the title follows whichever screen is underneath, feed selection
     * or tables; tables also resets the tracking placement.
     */
    private void navigateBackFromTeamFeed() {
        ((TeamOrLeagueFeedFragment) getSupportFragmentManager().findFragmentByTag("team_or_league")).closeFragment();
        if (getSupportFragmentManager().findFragmentByTag("feed selection menu fragment") != null) {
            setTitle(getResources().getString(R.string.feeds));
        } else if (getSupportFragmentManager().findFragmentByTag("table") != null) {
            setTitle(getResources().getString(R.string.tables));
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
        }
    }


    private boolean canPopPostsFragment() {
        boolean canBeRemoved;
        PostsFragment fragment = (PostsFragment) getSupportFragmentManager().findFragmentByTag("posts");
        canBeRemoved = fragment != null && fragment.canHandleBack();
        return canBeRemoved;
    }

    /**
     * Allows going back in the post's web view only when the API level is above 11, the current
     * entry is not about:blank, and the previous entry, or entry 0 when already at the start, has
     * an original URL without the lowercase marker written in the code. A first entry at index 0
     * compares with itself.
     */
    private boolean canWebViewGoBack() {
        boolean canGoBack = false;
        if (Build.VERSION.SDK_INT > 11) {
            PostsFragment fragment = (PostsFragment) getSupportFragmentManager().findFragmentByTag("posts");
            if (fragment != null && fragment.getWebView().canGoBack()) {
                WebBackForwardList history = fragment.getWebView().copyBackForwardList();
                int indexToLook = history.getCurrentIndex() > 0 ? history.getCurrentIndex() - 1 : 0;
                if (!history.getItemAtIndex(history.getCurrentIndex()).getUrl().equals("about:blank")
                        && history.getItemAtIndex(indexToLook).getOriginalUrl() != null) {
                    if (!history.getItemAtIndex(indexToLook).getOriginalUrl().contains("Taboola".toLowerCase())) {
                        canGoBack = true;
                    }
                }
            }
        }
        return canGoBack;
    }


    /**
     * Hides the keyboard, reports the back action, then closes the top screen by priority:
     * settings, a post, the tablet matches list, a match page, any other stacked screen. With
     * nothing stacked it asks to exit.
     */
    private void handleBackNavigation() {
        hideKeyboard();
        TabController.trackBackNavigation(mainFragment.getAdapter(), isTeamFeedOpen(), AppUtils.getBackStackCount(this));

        if (getSupportFragmentManager().findFragmentByTag("settings") != null) {
            popSettingsBack();
        } else if (getSupportFragmentManager().findFragmentByTag("posts") != null) {
            popPostsBack();
        } else if (prefs.isFromTablet() && getSupportFragmentManager().findFragmentByTag("matches") != null) {
            selectedMatchId = "-1";
            updateDrawerState(true);
            sendCloseFragment();
        } else if (getSupportFragmentManager().findFragmentByTag("match_page") != null) {
            popMatchPage();
        } else if (AppUtils.getBackStackCount(this) > 0) {
            updateDrawerState(true);
            sendCloseFragment();
        } else {
            promptToExit();
        }
    }

    /**
     * After closing the post, the tracking placement or drawer state follows the screen now
     * showing: notifications, a match page, which is also refreshed, or the bare feed, where the
     * drawer is unlocked.
     */
    private void popPostsBack() {
        ((PostsFragment) getSupportFragmentManager().findFragmentByTag("posts")).close();
        if (getSupportFragmentManager().findFragmentByTag("notifications_page") != null) {
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.NOTIFICATION);
        } else if (getSupportFragmentManager().findFragmentByTag("match_page") != null) {
            ((MatchPageFragment) getSupportFragmentManager().findFragmentByTag("match_page")).refresh();
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
        } else if (getSupportFragmentManager().findFragmentByTag("team_or_league") == null) {
            updateDrawerState(true);
        }
    }

    /**
     * Tablets close just the settings screen and restore the previous title; phones close every
     * stacked screen and unlock the drawer.
     */
    private void popSettingsBack() {
        if (prefs.isFromTablet()) {
            navigateBackFromSettings(false);
        } else {
            navigateBackFromSettings(true);
        }
    }

    /**
     * When no view has focus or it has no window token, the keyboard is left as it is and the
     * event is logged as a non-fatal report.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            String extra = "";
            if (getCurrentFocus() == null) {
                extra = "getCurrentFocus() = null";
            } else if (getCurrentFocus().getWindowToken() == null) {
                extra = "getCurrentFocus().getWindowToken() = null";
            }
            Crashlytics.log("imm is null? " + (imm != null) + extra);
            Crashlytics.logException(new Throwable("startFeedViewEventIfNeeded keyboard null exception"));
        }
    }

    /**
     * The title then follows the screen below, matches or tables; with neither, the app is back on
     * the feed and the drawer is unlocked.
     */
    private void popMatchPage() {
        ((MatchPageFragment) getSupportFragmentManager().findFragmentByTag("match_page")).closeFragment();
        if (getSupportFragmentManager().findFragmentByTag("matches") != null) {
            setTitle(getResources().getString(R.string.matches));
        } else if (getSupportFragmentManager().findFragmentByTag("table") != null) {
            setTitle(getResources().getString(R.string.tables));
        } else {
            updateDrawerState(true);
        }
    }

    /**
     * Notification settings stacked on settings close first and the settings title returns. With
     * true, every stacked screen closes; otherwise only the settings screen closes, and the drawer
     * is unlocked only when it was the single stacked screen.
     */
    private void navigateBackFromSettings(boolean settingsFragment) {
        if (getSupportFragmentManager().findFragmentByTag("Notification Settings") != null) {
            ((NotificationSettingsFragment) getSupportFragmentManager().findFragmentByTag("Notification Settings")).closeFragment();
            setTitle(getString(R.string.settings));
        } else if (settingsFragment) {
            sendCloseFragment();
            updateDrawerState(true);
        } else {
            if (AppUtils.getBackStackCount(this) == 1) {
                updateDrawerState(true);
            }
            ((SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings")).closeFragment();
            setTitle(previousTitle);
        }
    }


    /**
     * First press shows a toast and opens a 3.5 second window; a second press inside it finishes
     * the activity. After 3.5 seconds the next press starts over.
     */
    private void promptToExit() {
        if (exitPending) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exitPending = false;
                }
            }, 3500);
        }
    }

    /**
     * True only when the app's language is in the item's supported languages; an empty list gives
     * false.
     */
    private boolean isSupportedLanguage(LeagueTeamItem item) {
        boolean isSupported = false;
        for (int i = 0; i < item.getSupportedLanguages().size(); i++) {
            if (((String) item.getSupportedLanguages().get(i)).equals(appData.getLanguage())) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    /**
     * Ignored while a selection is in progress. A league whose supported languages lack the app
     * language asks for confirmation first, and "No" or cancelling clears the busy flag.
     */
    private void confirmLeagueSelection(final LeagueTeamItem item) {
        if (!isTeamSelectionBusy) {
            if (isSupportedLanguage(item)) {
                selectLeagueWithDelay(item);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = String.format(Locale.US, getString(R.string.content_not_availabe), item.getName());
                builder.setTitle(getString(R.string.alert));
                builder.setMessage(message);
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectLeagueWithDelay(item);
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isTeamSelectionBusy = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        isTeamSelectionBusy = false;
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Marks a selection as busy and opens the feed 400 ms later, then clears the flag, so taps
     * during the delay are ignored by confirmLeagueSelection.
     */
    private void selectLeagueWithDelay(final LeagueTeamItem item) {
        isTeamSelectionBusy = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectLeagueFeed(item);
                isTeamSelectionBusy = false;
            }
        }, 400);
    }

    @Override
    public void onLeagueSelected(LeagueTeamItem item) {
        confirmLeagueSelection(item);
        isTeamSelectionBusy = true;
    }

    @Override
    public void onTeamSelected(LeagueTeamItem item) {
        confirmLeagueSelection(item);
    }

    /**
     * Posts opened from a match page are reported with source "match" and tell the page a post
     * opened; the item is flagged to be loaded again from the API.
     */
    @Override
    public void openNotification(String postUrl, String postId, String postTitle, String directLinkUrl, FeedFilter feedFilter) {
        String source = "notifications";
        if (getSupportFragmentManager().findFragmentByTag("match_page") != null) {
            ((MatchPageFragment) getSupportFragmentManager().findFragmentByTag("match_page")).onPostOpened();
            source = "match";
        }
        ArticleDataItem articleDataItem = new ArticleDataItem(postId, postUrl, postTitle, directLinkUrl);
        articleDataItem.setShouldGetItemFromApi(true);
        openArticle(articleDataItem, feedFilter, source);
    }

    /**
     * Forwards the chosen page index to the matches screen as a day, when that screen is present.
     */
    @Override
    public void onPageSelected(int position) {
        MatchesFragment matchesFragment = (MatchesFragment) getSupportFragmentManager().findFragmentByTag("matches");
        if (matchesFragment != null) {
            matchesFragment.selectDay(position);
        }
    }

    /**
     * Opens only when no team feed is showing. The item goes to the fragment as Gson JSON with its
     * type as text, and the busy flag is cleared.
     */
    private void selectLeagueFeed(LeagueTeamItem item) {
        if (!isTeamFeedOpen()) {
            AnalyticsTracker.getInstance().trackEventWithLabel("Feed Selection", currentTeam.getName() + " fan opened feed for", item.getName());
            selectedLeagueItem = item;
            String jsonString = gson.toJson(selectedLeagueItem);
            openScreenWithArgs(TEAM_OR_LEAGUE_FEED, new String[]{jsonString, Integer.toString(item.getType())});
            isTeamSelectionBusy = false;
        }
    }

    /**
     * Only runs while no team is set and the month event is still unsent; the elapsed time is
     * counted in seconds since first install. Past 365 days only the month flag is stored.
     * Otherwise the team-choice event is sent once, then the week event after 7 days, then the
     * month event after 31 days, each on a later launch. Ten days after install, with the
     * team-choice event already sent and no week event, this launch sends the week event.
     */
    private void configureAppsFlyer() {
        boolean weekEventSent = prefs.isAppsFlyerActiveForWeek();
        boolean monthEventSent = prefs.isAppsFlyerActiveForMonth();

        if (!Application.hasTeam() && !monthEventSent) {
            long activationTime = prefs.getFirstInstallationUnixTime();
            long inactivityTime = (System.currentTimeMillis() - activationTime) / 1000;
            if (inactivityTime > (365L * 86400L)) {
                prefs.setAppsFlyerActiveForMonth(true);
            } else if (!prefs.isAppsFlyerUserChoseTeam()) {
                com.appsflyer.AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "userChoseTeam", "");
                CoolaDataAnalytics.trackChooseTeam();
                if (prefs.isFromTablet()) {
                    com.appsflyer.AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "Tablet Device", "");
                } else {
                    com.appsflyer.AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "Mobile Device", "");
                }

                AnalyticsTracker.getInstance().trackEvent("AppsFlyer", "userChoseTeam");
                prefs.setAppsFlyerUserChoseTeam(true);
                prefs.saveAppsFlyerTeamChoice();
            } else if (weekEventSent) {
                if (inactivityTime > (31L * 86400L)) {
                    prefs.setAppsFlyerActiveForMonth(true);
                    com.appsflyer.AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "userIsActiveForOneMonth", "");
                    AnalyticsTracker.getInstance().trackEvent("AppsFlyer", "userIsActiveForOneMonth");
                }
            } else if (inactivityTime > (7L * 86400L)) {
                prefs.setAppsFlyerActiveForWeek(true);
                com.appsflyer.AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "userIsActiveForOneWeek", "");
                AnalyticsTracker.getInstance().trackEvent("AppsFlyer", "userIsActiveForOneWeek");
            }
        }
    }

    /**
     * Row clicks go through mapDrawerPosition before being handled as screen ids.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDrawerItemSelected(mapDrawerPosition(position));
        }
    }

    /**
     * Outside the phone layout, or on tablets, rows 3 to 6 shift up by one, so row 3 opens
     * NOTIFICATIONS rather than VBETS and row 6 opens SETTINGS_FEEDBACK; row 7 and higher are
     * unchanged.
     */
    private int mapDrawerPosition(int position) {
        if ((!AppUtils.isPhoneLayout() || prefs.isFromTablet()) && position >= 3 && position <= 6) {
            position++;
        }
        return position;
    }


    /**
     * A screen already open under its tag is not opened again, and feedback sends mail without
     * opening a screen. Stacked screens close before the new one opens, except for settings and
     * notification settings, which open on top.
     */
    private void onDrawerItemSelected(int position) {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        boolean screenSelected = true;
        currentScreen = 0;

        switch (position) {
            case SCORES:
                if (fm.findFragmentByTag("matches") == null) currentScreen = SCORES;
                else screenSelected = false;
                break;
            case STANDINGS:
                if (fm.findFragmentByTag("table") == null) currentScreen = STANDINGS;
                else screenSelected = false;
                break;
            case STATS:
                if (fm.findFragmentByTag("stats") == null) currentScreen = STATS;
                else screenSelected = false;
                break;
            case VBETS:
                if (fm.findFragmentByTag("vbets") == null) currentScreen = VBETS;
                else screenSelected = false;
                break;
            case NOTIFICATIONS:
                if (fm.findFragmentByTag("notifications_page") == null) currentScreen = NOTIFICATIONS;
                else screenSelected = false;
                break;
            case FEEDS:
                if (fm.findFragmentByTag("feed selection menu fragment") == null) currentScreen = FEEDS;
                else screenSelected = false;
                break;
            case ABOUT:
                if (fm.findFragmentByTag("about") == null) currentScreen = ABOUT;
                else screenSelected = false;
                break;
            case SETTINGS_FEEDBACK:
                screenSelected = false;
                sendFeedback();
                break;
            case SETTINGS:
                if (fm.findFragmentByTag("settings") == null) currentScreen = SETTINGS;
                else screenSelected = false;
                break;
            case SETTINGS_NOTIFICATIONS:
                currentScreen = SETTINGS_NOTIFICATIONS;
                break;
            default:
                screenSelected = false;
                break;
        }

        if (screenSelected) {
            if (currentScreen != SETTINGS && currentScreen != SETTINGS_NOTIFICATIONS) {
                sendCloseFragment();
            }
            drawerLayout.closeDrawer(Gravity.LEFT);
            openScreen(currentScreen);
        }
    }

    public void openScreen(int whichScreen) {
        openScreenWithArgs(whichScreen, null);
    }

    public void openScreenWithArgs(int whichScreen, String[] arguments) {
        openScreenWithBundle(whichScreen, arguments, null);
    }

    public void openScreenWithBundle(int whichScreen, String[] arguments, Bundle bundle) {
        // On tablets, about, settings, notifications, notification settings and feed selection
        // open as dialogs; the promo popup is always a dialog. Leaving the bare feed logs the feed
        // time and pauses the banner before either kind opens.
        boolean isDialogScreen = (prefs.isFromTablet() && (whichScreen == ABOUT || whichScreen == SETTINGS || whichScreen == NOTIFICATIONS || whichScreen == SETTINGS_NOTIFICATIONS || whichScreen == FEEDS)) || whichScreen == PROMO_POPUP;

        if (AppUtils.getBackStackCount(this) == 0) {
            logTimeOnFeed();
            adManager.pauseBanner();
        }

        if (isDialogScreen) {
            showDialogScreen(whichScreen, arguments);
        } else {
            // Fragment screens lock the drawer and disable the indicator, which makes the toolbar
            // button act as back.
            updateDrawerState(false);
            showFragmentScreen(whichScreen, arguments, bundle);
        }
    }

    private void showDialogScreen(int whichScreen, String[] arguments) {
        switch (whichScreen) {
            case NOTIFICATIONS:
                NotificationsFragment.getInstance().show(getSupportFragmentManager(), null);
                break;
            case FEEDS:
                FeedSelectionFragment.getInstance().show(getSupportFragmentManager(), null);
                break;
            case ABOUT:
                if (getSupportFragmentManager().findFragmentByTag("about") == null) {
                    AboutFragment fragment = AboutFragment.getInstance();
                    fragment.show(getSupportFragmentManager(), null);
                }
                break;
            case SETTINGS:
                if (getSupportFragmentManager().findFragmentByTag("settings") == null) {
                    SettingsFragment fragment = SettingsFragment.getInstance();
                    fragment.show(getSupportFragmentManager(), null);
                }
                break;
            case SETTINGS_NOTIFICATIONS:
                NotificationSettingsFragment.newInstance(arguments != null ? arguments[0] : null).show(getSupportFragmentManager(), null);
                break;
            case PROMO_POPUP:
                NoteForUserDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    private void showFragmentScreen(int whichScreen, String[] arguments, Bundle bundle) {
        // The slide animations are set before the switch; createPostsFragment can replace them
        // with none, since it runs before the add that uses them.
        TabController.onScreenOpened(whichScreen, AppUtils.getBackStackCount(this), isPushOpen, isTeamFeedOpen());
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_from_the_bottom, R.anim.slide_to_bottom);
        switch (whichScreen) {
            case SCORES:
                fragmentTransaction.add(R.id.content, MatchesFragment.newInstance(), "matches").commit();
                break;
            case STANDINGS:
                fragmentTransaction.add(R.id.content, TablesFragment.getInstance(), "table").commit();
                break;
            case STATS:
                fragmentTransaction.add(R.id.content, StatsFragment.newInstance(), "stats").commit();
                break;
            case VBETS:
                fragmentTransaction.add(R.id.content, VbetsFragment.newInstance(callbackManager), "vbets").commit();
                break;
            case NOTIFICATIONS:
                fragmentTransaction.add(R.id.content, NotificationsFragment.getInstance(), "notifications_page").commit();
                break;
            case FEEDS:
                fragmentTransaction.add(R.id.content, FeedSelectionFragment.getInstance(), "feed selection menu fragment").commit();
                break;
            case ABOUT:
                if (getSupportFragmentManager().findFragmentByTag("about") == null) {
                    fragmentTransaction.add(R.id.content, AboutFragment.getInstance(), "about").commit();
                }
                break;
            case SETTINGS:
                if (getSupportFragmentManager().findFragmentByTag("settings") == null) {
                    fragmentTransaction.add(R.id.content, SettingsFragment.getInstance(), "settings").commit();
                }
                break;
            case MATCH_PAGE:
                showMatchPage(arguments, fragmentTransaction);
                break;
            case TEAM_OR_LEAGUE_FEED:
                fragmentTransaction.add(R.id.content, TeamOrLeagueFeedFragment.newInstance(arguments[0], arguments[1]), "team_or_league").commit();
                break;
            case POSTS:
                // The posts screen and the match page commit allowing state loss, so opening them
                // from a push while state is being saved does not throw.
                fragmentTransaction.add(R.id.content, createPostsFragment(bundle, fragmentTransaction), "posts").commitAllowingStateLoss();
                break;
            case SETTINGS_NOTIFICATIONS:
                fragmentTransaction.add(R.id.content, NotificationSettingsFragment.newInstance(arguments != null ? arguments[0] : null), "Notification Settings").commit();
                break;
            default:
                break;
        }

        // Cleared only after the transaction is built, because createPostsFragment reads
        // isPushOpen for the ad decision.
        isPushOpen = false;
    }

    /**
     * Needs a non-null bundle; every POSTS path passes one. A feed interstitial may show first,
     * and tablets get a different fragment class from phones.
     */
    private Fragment createPostsFragment(Bundle bundle, android.support.v4.app.FragmentTransaction fragmentTransaction) {
        if (bundle.getBoolean("SHOULD_CANCEL_DEFAULT_ANIMATION", false)) {
            fragmentTransaction.setCustomAnimations(0, 0);
        }
        if (adManager.shouldShowFeedAd(isPushOpen, AppUtils.getBackStackCount(this), prefs)) {
            adManager.showFeedInterstitial((Context) this);
        }
        return prefs.isFromTablet() ? DeviceChecks.newInstance(bundle) : PhonePostsFragment.newInstance(bundle);
    }


    /**
     * Arguments are the match id, the start time and a marker. "matchFromFeed" shows the page as a
     * fragment, "MATCH_FROM_PN" marks it as not from the feed, and any other marker clears both
     * flags. On a tablet, a new match with neither flag replaces the page in the tablet holder;
     * otherwise a new match opens the matches list. The same match on a tablet adds nothing, and
     * phones always get a page in the content area.
     */
    private void showMatchPage(String[] tempArg, android.support.v4.app.FragmentTransaction fragmentTransaction) {
        boolean notFromFeed;
        boolean showAsFragment;
        if (tempArg[2].equals("matchFromFeed")) {
            notFromFeed = false;
            showAsFragment = true;
        } else if (tempArg[2].equals("MATCH_FROM_PN")) {
            showAsFragment = false;
            notFromFeed = true;
        } else {
            showAsFragment = false;
            notFromFeed = false;
        }
        if (prefs.isFromTablet() && !selectedMatchId.equals(tempArg[0])) {
            if (!showAsFragment && !notFromFeed) {
                selectedMatchId = tempArg[0];
                if (getSupportFragmentManager().findFragmentByTag("match_page") != null) {
                    ((MatchPageFragment) getSupportFragmentManager().findFragmentByTag("match_page")).closeFragment();
                }
                fragmentTransaction.add(R.id.match_page_tablet_holder, MatchPageFragment.newInstance(tempArg[0], tempArg[1], notFromFeed, showAsFragment), "match_page");
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.add(R.id.content, MatchesFragment.newInstance(tempArg[0], tempArg[1]), "matches").commitAllowingStateLoss();
            }
        } else if (!prefs.isFromTablet()) {
            fragmentTransaction.add(R.id.content, MatchPageFragment.newInstance(tempArg[0], tempArg[1], notFromFeed, showAsFragment), "match_page").commitAllowingStateLoss();
        }
    }

    /**
     * Runs after the current main-thread message, then starts timing only when nothing is stacked
     * over the feed.
     */
    private void recordFeedStartTime() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.getBackStackCount(MainActivity.this) == 0) {
                    feedTimeStartTracking = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Called when a stacked screen closes: restarts feed timing, refreshes matches in the feed and
     * clears the deep-link flag.
     */
    @Override
    public void onFragmentClosed() {
        recordFeedStartTime();
        sendRefreshMatchesBroadcast(this);
        deepLinkOpened = false;
    }

    /**
     * A phone screen asking to close goes the way of the toolbar's back.
     */
    @Override
    public void onCloseRequested() {
        handleBackNavigation();
    }

    /**
     * Unlocks the drawer and returns to feed titles, banner and tracking when true, or locks it
     * closed when false. Tablets with a menu show or hide my_feeds at once; before the menu exists
     * the value is kept in showMyFeeds.
     */
    private void updateDrawerState(boolean isFeedMenu) {
        if (isFeedMenu) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (prefs.isFromTablet()) {
                setTitle(mainFragment.getAdapter().getTitle());
            } else {
                setTitle(getResources().getString(R.string.app_name));
            }
            adManager.resumeBanner();
            AppUtils.updateLastVisit();
            AnalyticsTracker.getInstance().trackScreen("Main Feed");
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        drawerToggle.setDrawerIndicatorEnabled(isFeedMenu);

        if (prefs.isFromTablet() && optionsMenu != null) {
            optionsMenu.findItem(R.id.my_feeds).setVisible(isFeedMenu);
        } else if (optionsMenu == null) {
            showMyFeeds = isFeedMenu;
        }
    }

    @Override
    public void showRecommendation(RecommendationDataItem dataItem) {
        openScreenWithBundle(POSTS, null, PostContentHelper.toBundle(dataItem));
    }

    @Override
    public void showTweet(TweetDataItem dataItem) {
        if (!isArticleOpening) {
            isArticleOpening = true;
            openScreenWithBundle(POSTS, null, PostContentHelper.toBundle(dataItem));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isArticleOpening = false;
                }
            }, 500);
        }
    }

    @Override
    public void showArticles(List<ArticleDataItem> list, String selectedArticleId, boolean needsReset, FeedFilter feedFilter, List<Reaction> userReactions, FeedSource feedSource) {
        // The pager starts at the selected article; an id not in the list starts at position 0.
        int position = indexOfArticle(list, selectedArticleId);
        openPostPager(list, position, needsReset, feedFilter, userReactions, feedSource);
    }

    private int indexOfArticle(List<ArticleDataItem> list, String selectedArticleId) {
        for (int i = 0; i < list.size(); i++) {
            String articleId = list.get(i).getId();
            if (articleId.equals(selectedArticleId)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Opens a single post from a push, notification or deep link; the filter, when present, and
     * the source page travel in the bundle.
     */
    private void openArticle(ArticleDataItem obj, FeedFilter filter, String source) {
        PostContentHelper postContentHelper = new PostContentHelper();
        Bundle bundle = PostContentHelper.toBundle(obj);
        if (filter != null) {
            bundle.putString("positions of image", filter.toString());
        }
        bundle.putString("KEY_SOURCE_PAGE", source);
        openScreenWithBundle(POSTS, null, bundle);
    }

    /**
     * Skips native animation for native posts and passes the whole list, the start index, the
     * Gson-encoded reactions and feed source, and the filter when present.
     */
    private void openPostPager(List<ArticleDataItem> list, int clickedPosition, boolean shouldResetFeedView, FeedFilter filter, List<Reaction> reaction, FeedSource feedSource) {
        if (!isArticleOpening) {
            isArticleOpening = true;
            String reactionList = null;
            if (reaction != null) {
                reactionList = gson.toJson(reaction);
            }
            Bundle bundle = new Bundle();
            ArticleDataItem dataItem = list.get(clickedPosition);
            bundle.putBoolean("SHOULD_CANCEL_DEFAULT_ANIMATION", dataItem.isNativePostPage(this) || dataItem.isNativeVideoPostPage(prefs));
            PostContentHelper helper = new PostContentHelper();
            bundle.putAll(helper.articlesToBundle(list));
            bundle.putString("KEY_REACTIONS_LIST", reactionList);
            bundle.putInt("position", clickedPosition);
            bundle.putBoolean("scroll_down", shouldResetFeedView);
            bundle.putString("KEY_POST_DATA_OBJECT", gson.toJson(feedSource));
            bundle.putString("FeedsId", feedSource.getId());
            if (filter != null) {
                bundle.putString("positions of image", filter.toString());
            }

            openScreenWithBundle(POSTS, null, bundle);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isArticleOpening = false;
                }
            }, 500);
        }
    }

    /**
     * Consumes the flag set on the first resume: asks for a network load and a reload once, then
     * clears it.
     */
    public void onFeedLoaded() {
        if (shouldReloadFromNetwork) {
            sendLoadFromNetworkBroadcast(true);
            sendReloadBroadcast();
            shouldReloadFromNetwork = false;
        }
    }


    @Override
    public void onShare(Article article, int socialNetwork, String shareText) {
        String articleUrl = buildShareUrl(article);
        String imageUrl = article.getImageUrl();

        if (socialNetwork == 2) {
            openFacebookShare(article, articleUrl);
        } else {
            String value = articleUrl.replace("m.sportsnews", "www.sportsnews");
            com.androidquery.AQuery aQuery = new com.androidquery.AQuery(this);
            File imageFile = AppUtils.toCacheFile(aQuery.getCachedFile(imageUrl), imageUrl);
            shareText = joinTextWithTitle(shareText, article.getTitle());

            if (socialNetwork == 3) {
                shareViaApp(article, value, imageFile, shareText, getString(R.string.whatsapp_not_installed), true);
            } else if (socialNetwork == 1) {
                shareViaApp(article, value, imageFile, shareText, getString(R.string.twitter_not_installed), false);
            } else if (socialNetwork == 4) {
                shareViaEmail(article, value, imageFile, shareText);
            } else {
                shareViaChooser(article, value, imageFile, shareText);
            }
        }
    }

    private void shareViaEmail(Article directLink, String articleUrl, File imageFile, String shareText) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.i_want_to_share));

        emailIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + articleUrl);
        if (imageFile != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }
        startShareIntent(emailIntent, directLink);
    }

    /**
     * The error message passed in is shown when no matching app is installed; otherwise the share
     * starts and is recorded.
     */
    private void shareViaApp(Article directLink, String articleUrl, File imageFile, String shareText, String whatsapp_not_installed, boolean isItWhatsapp) {
        Intent targetShareIntent = buildAppShareIntent(articleUrl, shareText, imageFile, isItWhatsapp);
        if (targetShareIntent == null) {
            showErrorDialog(whatsapp_not_installed);
        } else {
            startShareIntent(targetShareIntent, directLink);
        }
    }

    private void shareViaChooser(Article directLink, String articleUrl, File imageFile, String shareText) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.i_want_to_share));

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + articleUrl);
        if (imageFile != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        }

        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
        recordArticleShare(directLink);
    }


    /**
     * Returns null when no activity takes a plain-text send, or when none matches the wanted app.
     */
    private Intent buildAppShareIntent(String articleUrl, String shareText, File imageFile, boolean isItWhatsapp) {
        Intent popUpActivity = new Intent(Intent.ACTION_SEND);
        popUpActivity.setType("text/plain");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(popUpActivity, 0);
        if (activityList.isEmpty()) {
            return null;
        } else {
            return findShareTarget(activityList, popUpActivity, imageFile, shareText, articleUrl, isItWhatsapp);
        }
    }

    /**
     * Uses the first matching app only. The WhatsApp target gets a subject line, the other gets
     * the image when there is one, and the intent is tied to that app's package.
     */
    public Intent findShareTarget(List<ResolveInfo> activityList, Intent shareIntent, File imageFile, String shareText, String articleUrl, boolean isItWhatsapp) {
        for (final ResolveInfo app : activityList) {
            if (!matchesShareTarget(app, isItWhatsapp)) {
                continue;
            }

            if (isItWhatsapp) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.i_want_to_share));
            } else if (imageFile != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + articleUrl);
            shareIntent.setPackage(app.activityInfo.packageName);
            return shareIntent;
        }
        return null;
    }

    /**
     * Matches by substring in either the package or the activity name, ignoring case.
     */
    private boolean matchesShareTarget(ResolveInfo validatingApp, boolean isItWhatsapp) {
        String target = isItWhatsapp ? "com.whatsapp" : "com.twitter.android";
        return validatingApp.activityInfo.packageName.toLowerCase().contains(target)
                || validatingApp.activityInfo.name.toLowerCase().contains(target);
    }

    /**
     * Prefers the direct link over the article URL, then appends the tracking parameters with "&"
     * when the URL already has a query and with "?" when it does not.
     */
    public String buildShareUrl(Article article) {
        String articleUrl;
        if (article.getDirectLinkUrl() == null) {
            articleUrl = article.getArticleUrl();
        } else {
            articleUrl = article.getDirectLinkUrl();
        }
        articleUrl = articleUrl + (articleUrl.contains("?") ? "&" : "?") + "utm_source=app&utm_medium=share";
        return articleUrl;
    }

    /**
     * Registers the callback before showing the dialog, so results arriving through
     * onActivityResult are seen. When the dialog cannot show, an error dialog appears and
     * currentArticle is left unchanged.
     */
    private void openFacebookShare(Article article, String articleUrl) {
        ShareDialog shareDialog = new ShareDialog(this);
        registerFacebookCallback(shareDialog);

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            currentArticle = article;
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setContentTitle(article.getTitle())
                    .setContentUrl(Uri.parse(articleUrl))
                    .setImageUrl(Uri.parse(article.getImageUrl()))
                    .build();
            shareDialog.show(shareLinkContent);
        } else {
            showErrorDialog(getString(R.string.facebook_not_installed));
        }
    }

    /**
     * Only success is acted on, by logging and recording the share; cancel and error do nothing.
     */
    private void registerFacebookCallback(ShareDialog shareDialog) {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                logShareSuccess();
                recordArticleShare(currentArticle);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {

            }
        });
    }

    /**
     * An empty share text gives just the title; otherwise the title follows after a blank line.
     */
    private String joinTextWithTitle(String shareText, String postTitle) {
        if (!shareText.equals("")) {
            shareText = shareText + "\n\n" + postTitle;
        } else {
            shareText = postTitle;
        }
        return shareText;
    }

    /**
     * Records the share with the account's user id, or "undefined" when there is no account.
     */
    private void recordArticleShare(Article directLink) {
        if (appData.getAccount() != null) {
            appData.trackAuthorEvent(directLink.getId(), appData.getAccount().getUser().getId(), directLink.getAuthor());
        } else {
            Application.getTeamManager().trackAuthorEvent(directLink.getId(), "undefined", directLink.getAuthor());
        }
    }

    private void startShareIntent(Intent shareIntent, Article directLink) {
        startActivity(shareIntent);
        recordArticleShare(directLink);
    }

    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(errorMessage);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


    @Override
    public void onVisibilityChanged(boolean isVisible) {
        overlayVisible = isVisible;
    }


    /**
     * While the reactions overlay shows, every touch sends its coordinates in a close broadcast,
     * and the touch is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (overlayVisible) {
            ReactionsBaseFragment.sendCloseBroadcast(this, false, (int) event.getY(), (int) event.getX());
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Pauses or resumes the main fragment only while a team feed is showing.
     */
    @Override
    public void setLoading(boolean shouldPause) {
        if (isTeamFeedOpen()) {
            ((MainFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main)).setPaused(shouldPause);
        }
    }

    @Override
    public void onReactionSelected(String postId) {
        sendShouldRefreshBroadcast(this, postId);
    }

    @Override
    public void onMatchPageClosed() {
        popMatchPage();
    }

    @Override
    public void onFeedSelectionClosed() {
        mainFragment.resetTabs();
    }

    @Override
    public void onPagerUpdated() {
        openScreen(FEEDS);
    }

    private void trackSideMenuState(boolean trackOpen) {
        if (trackOpen) {
            AnalyticsTracker.getInstance().trackEvent("Side-Menu", "Side menu opened");
        } else {
            AnalyticsTracker.getInstance().trackEvent("Side-Menu", "Side menu closed");
        }
    }

    @Override
    public void onBackRequested() {
        handleBackNavigation();
    }

    /**
     * Opens the match notifications dialog with the given price and rating bounds.
     */
    @Override
    public void onBoundsChanged(int minPrice, int maxPrice, int minRating, int maxRating) {

        MatchNotificationsDialog dialog = MatchNotificationsDialog.newInstance(minPrice, maxPrice, minRating, maxRating);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Refreshes each screen that shows notification state and is currently present.
     */
    @Override
    public void onTagsSaved() {
        MatchesFragment m = (MatchesFragment) getSupportFragmentManager().findFragmentByTag("matches");
        if (m != null) {
            m.refreshChildren();
        }

        MatchPageFragment mp = (MatchPageFragment) getSupportFragmentManager().findFragmentByTag("match_page");
        if (mp != null) {
            mp.refresh();
        }

        PostsFragment p = (PostsFragment) getSupportFragmentManager().findFragmentByTag("posts");
        if (p != null) {
            p.refreshNotifications();
        }
    }

    @Override
    public void clearSelection() {
        mainFragment.getAdapter().getPagerAdapter().notifyDataSetChanged();
    }

    /**
     * Lists the push channel id and the tags in sorted order; the dialog can be closed only with
     * its OK button.
     */
    protected void showApidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        StringBuilder tagsString = new StringBuilder();
        tagsString.append("Apid:\n\n");
        tagsString.append(com.urbanairship.UAirship.shared().getPushManager().getChannelId() + "\n");
        tagsString.append("UA Tags:\n\n");
        List<String> tags = sortedCopy(com.urbanairship.UAirship.shared().getPushManager().getTags());

        for (String tag : tags) {
            tagsString.append(tag + "\n");
        }
        builder.setMessage(tagsString)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns a new sorted list and leaves the given collection untouched.
     */
    public static <T extends Comparable<? super T>> List<T> sortedCopy(Collection<T> collection) {
        List<T> sortedList = new ArrayList<T>(collection);
        Collections.sort(sortedList);
        return sortedList;
    }

    /**
     * Waits for the push channel id with growing pauses of 3, 6, 12 seconds and so on, with no
     * upper limit. The id is stored when it changed or a resend is flagged, and the flag is
     * cleared.
     */
    public static class UaTagSyncThread extends Thread {
        private long waitingTime = 3000;

        @Override
        public void run() {
            String currentApid = com.urbanairship.UAirship.shared().getPushManager().getChannelId();
            while (currentApid == null) {
                sleepThread(waitingTime);
                currentApid = com.urbanairship.UAirship.shared().getPushManager().getChannelId();
                waitingTime = waitingTime * 2;
            }

            AppPreferences prefs = AppPreferences.getInstance(Application.getAppContext());
            String prevApid = prefs.getPushApid();

            if (!currentApid.equals(prevApid) || prefs.shouldResendApid()) {
                prefs.setShouldResendApid(false);
                prefs.setPushApid(currentApid);
                prefs.saveAll();
            }
        }

        private void sleepThread(long waitingTime) {
            try {
                Thread.sleep(waitingTime);
            } catch (InterruptedException ignored) {
            }
        }

    }

    @Override
    public void onFragmentResumed() {
        updateDrawerState(true);
    }

    @Override
    public void setPaused(boolean visible) {
        menuSettingsVisible(visible);
    }

    /**
     * Needs the options menu to exist already.
     */
    private void menuSettingsVisible(boolean visible) {
        optionsMenu.findItem(R.id.settings).setVisible(visible);
    }

    @Override
    public void onTweetUpdated(TweetDataItem article) {
        openScreenWithBundle(POSTS, null, PostContentHelper.toBundle(article));
    }


    @Override
    public void onArticleClickAt(Article article, int[] onscreenPosition, boolean scrollDown, int order) {
        dispatchPostsAction(0, scrollDown, article, onscreenPosition, order);
    }


    @Override
    public void onClose() {
        dispatchPostsAction(1, false, null, null, 0);
    }


    @Override
    public void onArticleClick(Article article, int[] clickedPosition, boolean needsResetDisplay) {
        dispatchPostsAction(2, needsResetDisplay, article, clickedPosition, 0);
    }

    /**
     * Action 0 is a click at a position, 1 a close and 2 a plain click; all are dropped when no
     * posts screen is present.
     */
    private void dispatchPostsAction(int actionType, boolean extra, Article article, int[] clickedPosition, int order) {
        PostsFragment p = (PostsFragment) getSupportFragmentManager().findFragmentByTag("posts");
        if (p != null) {
            switch (actionType) {
                case 0:
                    p.onArticleClickAt(article, clickedPosition, extra, order);
                    break;
                case 1:
                    p.onArticleClosed();
                    break;
                case 2:
                    p.onArticleClick(article, clickedPosition, extra);
                    break;
            }
        }
    }

    private boolean isTeamFeedOpen() {
        return (TeamOrLeagueFeedFragment) getSupportFragmentManager().findFragmentByTag("team_or_league") != null;
    }

    public static boolean isDeepLinked() {
        return deepLinkOpened;
    }

    /**
     * Passes the result to the superclass only when GeoUtils returns true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (GeoUtils.handlePermissionResult(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void requestLocationPermission() {
        GeoUtils.requestLocationPermission(this);
    }
}
