/*
 * Robolectric tests that drive the app's ad, analytics, push and survey code. HTTP goes to a local
 * StubServer, started before each test on the port from R.string.dev_server_port and stopped after
 * it. AsyncTask bodies run inline, and idle drains the main looper, so each test can assert right
 * after it triggers work. AdConfig, InterstitialAdManager, NuggAdManager and AppPreferences are
 * shared instances whose state carries from one test to the next; one test fetches the config
 * again at its end for that reason.
 */
package com.garvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cooladata.android.CoolaDataTracker;
import com.garvonor.app.util.AdConfig;
import com.garvonor.app.adapters.FeedAdapter;
import com.garvonor.app.views.DfpAdFactory;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.data.NuggAdManager;
import com.garvonor.data.model.AdRequestParams;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quantum.ftb90.R;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ad.nugg.android.AdLoader;
import ad.nugg.android.UI.NuggAdSurveyActivity;
import de.a.survey.ResourceIds;
import stubserver.StubServer;

/**
 * The ad, analytics, push and survey parts from the app's start (its Application), against the
 * stub server and the ad and analytics stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    private Context app;
    private String base;

    @Before
    public void start() throws Exception {
        app = Application.getAppContext();
        // StubServer.start returns the port it listens on. base ends with a slash, so paths such
        // as "survey/start" append directly.
        base = "http://127.0.0.1:" + StubServer.start(Integer.parseInt(app.getString(R.string.dev_server_port))) + "/";
        // Every AsyncTask body runs at once on the thread that executes it. Results posted back to
        // the main looper still wait for the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // Stopping here frees the port for the next test's start.
        StubServer.stop();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, including the callbacks posted by the
        // inline AsyncTasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String get(String path) throws Exception {
        // Reads the whole reply of a GET against the stub server as UTF-8 text.
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void adConfigNuggKeysAndDeepLinkShapeTheAdRequests() throws Exception {
        AdConfig config = AdConfig.getInstance();
        // The download finishes in the background; idle applies its result before the asserts.
        config.fetchConfig(app);
        idle();
        assertEquals("/0000/garvonor/feed", config.getDisplayAdUnit("feed"));
        // A page name with no mapping falls back to the default unit.
        assertEquals("/0000/garvonor/default", config.getDisplayAdUnit("unmapped page"));
        // The raw downloaded config is also kept in AppPreferences. The splash unit is checked
        // there because it has no page lookup.
        assertTrue(AppPreferences.getInstance(app).getPro7Json().contains("/0000/garvonor/splash"));

        // nugg.ad's stand-in answers no targeting, so the config's fallback targeting is stored.
        NuggAdManager.getInstance().showNuggAd(app, AdConfig.defaultKey);
        idle();
        // The config's fallback pair nuggrid/0 is stored as the single key text "nuggrid=0".
        assertEquals("nuggrid=0", AppPreferences.getInstance(app).getPro7NuggadKeys());
        // The video ad URL carries the stored keys URL-encoded under nugg, with "=" written as
        // %3D, followed by a uuid parameter.
        assertTrue(config.getVideoAdContent()[0].startsWith(base + "vast?nugg=nuggrid%3D0&uuid="));

        Bundle banner = InterstitialAdManager.getInstance().buildRequestBundle(
                new AdRequestParams("Banner", "Feed", "Home", "x", "", "", "", null, "Team21"));
        assertEquals("banner", banner.getString("pos"));
        assertEquals("glenhollow", banner.getString("team"));
        Bundle splash = InterstitialAdManager.getInstance().buildRequestBundle(
                new AdRequestParams("SplashInterstitial", "Interstitial", "", "", "", "", "", null, "Team21"));
        // A splash interstitial is sent as pos "prestitial" and carries no team key, even though a
        // team is passed.
        assertEquals("prestitial", splash.getString("pos"));
        assertFalse(splash.containsKey("team"));

        // A failed download keeps the cached config.
        StubServer.stop();
        config.fetchConfig(app);
        idle();
        assertEquals("/0000/garvonor/feed", config.getDisplayAdUnit("feed"));

        // The deep link overrides the ad unit, adds its key value and picks the showroom video tag.
        config.applyDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("min90official://open?displayad_site=s1"
                + "&displayad_zone=home&displayad_key_value=kw%3Dderby&videoad_site=v1&videoad_zone=z1&videoad_key_value=a:1,b:2")));
        // displayad_site and displayad_zone join as site/zone, giving "s1/home" for every page,
        // "feed" included.
        assertEquals("s1/home", config.getDisplayAdUnit("feed"));
        // displayad_key_value "kw%3Dderby" decodes to kw=derby and becomes the kw entry of the
        // request bundle.
        assertEquals("derby", InterstitialAdManager.getInstance().buildRequestBundle(
                new AdRequestParams("Banner", "Feed", "Home", "x", "", "", "", null, "")).getString("kw"));
        // videoad_key_value "a:1,b:2" is rewritten from colon pairs into a=1&b=2 and then
        // URL-encoded into kv.
        assertTrue(config.getVideoAdContent()[0].contains("site=v1&zone=z1&kv=" + URLEncoder.encode("a=1&b=2", "UTF-8")));
        // A key value without "=" adds nothing and throws nothing.
        config.applyDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("min90official://open?displayad_key_value=plain")));
        assertFalse(InterstitialAdManager.getInstance().buildRequestBundle(
                new AdRequestParams("Banner", "Feed", "Home", "x", "", "", "", null, "")).containsKey("plain"));
    }

    @Test
    public void inFeedAdRowAndSplashGoOnWhenNoAdIsFilled() throws Exception {
        // Loads the leagues and selects the first team of the first league, so the main screen has
        // a feed to build.
        Application.getTeamManager().refreshLeagues();
        Application.getTeamManager().selectTeam(Application.getTeamManager().getLeagues().get(0).getTeams().get(0), false);
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setAdInFeed(true); // as the splash's init params leave them
        prefs.setFirstObIndex(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = null;
        // The feed arrives through background work, so the view tree is searched after each idle,
        // up to 300 times. The search ends when a RecyclerView whose FeedAdapter has at least one
        // ad position appears; if none appears, list stays null and the next line fails.
        for (int tries = 0; list == null && tries < 300; tries++) {
            idle();
            list = feedWithAdRow(main.getWindow().getDecorView());
        }
        // Measuring and laying out at 1080x1920 binds the visible rows, so
        // findViewHolderForAdapterPosition has a holder for the ad row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        FeedAdapter feed = (FeedAdapter) list.getAdapter();
        int position = feed.getAdPositions().get(0);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        FrameLayout frame = row.findViewById(R.id.ad_view_feed_item);
        PublisherAdView adView = (PublisherAdView) frame.getChildAt(0);
        // The in-feed slot asks for the standard banner size.
        assertEquals(AdSize.BANNER, adView.getAdSize());
        // idle lets the ad request answer. With no fill, the frame is hidden and the row is held
        // at height 1.
        idle();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals("the row stays folded", 1, row.getLayoutParams().height);
        // Rebound, the slot answers no fill from the cache without asking again.
        ((DfpAdFactory.DfpAdViewHolder) list.findViewHolderForAdapterPosition(position)).refreshAd();
        assertEquals("no second request", 1, frame.getChildCount());

        // The splash interstitial is asked for with the activity as host; no fill lets it go on.
        SplashActivity splashHost = Robolectric.buildActivity(SplashActivity.class).setup().get();
        InterstitialAdManager ads = InterstitialAdManager.getInstance();
        // The activity is passed as host. With no fill, the manager records a not-loaded status
        // and the activity still starts its next screen.
        ads.requestSplashAd(splashHost);
        idle();
        assertTrue(ads.getSplashStatus().contains("Splash interstitial not loaded"));
        assertNotNull("the app goes on", shadowOf(splashHost).getNextStartedActivity());
        // Shows the recorded status text in an AlertDialog, which the shadow exposes as the latest
        // dialog.
        ads.showStatusDialog(prefs, main);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(status).getMessage().toString().contains("Splash interstitial not loaded"));
    }

    @Test
    public void nuggDisclaimerGatesTheRequestAndTheSurveyPromptOpensTheSurvey() {
        AdConfig.getInstance().fetchConfig(app);
        idle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> got = new ArrayList<>();
        // The listener reports no disclaimer consent, so loadAd must show the disclaimer dialog
        // before any request.
        AdLoader loader = loaderWithoutConsent(got);
        loader.loadAd(activity, "0", "sport,plain");
        idle();
        assertTrue("no request before the disclaimer is agreed", got.isEmpty());
        // The positive button counts as agreement. The request then runs, and its JSON reply "{}"
        // reaches onAdReceived.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("{}"), got);

        // The prompt's positive button starts NuggAdSurveyActivity.
        ad.nugg.android.UI.AdDialogs.showSurveyPrompt(activity, base + "survey/start");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(NuggAdSurveyActivity.class.getName(), survey.getComponent().getClassName());
    }

    @Test
    public void nuggReplyWithoutTargetingAndNoFallbackTargetsStoresEmptyKeys() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(app);
        AdConfig.getInstance().fetchConfig(app);
        idle();
        // Empties fallbackTarget in the cached config by text replacement. The JSON spelling must
        // match exactly, or nothing changes.
        prefs.setPro7Json(prefs.getPro7Json().replace("\"fallbackTarget\":[[\"nuggrid\",\"0\"]]", "\"fallbackTarget\":[]"));
        int port = StubServer.start(Integer.parseInt(app.getString(R.string.dev_server_port)));
        // With the server halted, the fetch below cannot replace the edited cache, so the parsed
        // fallbackTarget is empty.
        StubServer.halt();
        AdConfig.getInstance().fetchConfig(app);
        idle();
        assertEquals(0, AdConfig.getInstance().getPro7Data().getNuggAd().getFallbackTarget().length);
        // Restarting on the same port lets the nugg request reach the server again.
        StubServer.start(port);
        // A stale value shows that the next call overwrites the old keys: with no targeting and no
        // fallback, it stores the empty string.
        prefs.setPro7NuggadKeys("stale=1");
        NuggAdManager.getInstance().showNuggAd(app, AdConfig.defaultKey);
        idle();
        assertEquals("", prefs.getPro7NuggadKeys());
        AdConfig.getInstance().fetchConfig(app); // the server's config again for the shared instance
        idle();
    }

    @Test
    public void videoDeepLinkWithoutKeyValueBuildsTheShowroomUrlWithAnEmptyKv() {
        // A fresh AdConfig instead of the shared instance, so this deep link leaves the instance
        // used by other tests untouched.
        AdConfig config = new AdConfig();
        config.fetchConfig(app);
        idle();
        config.applyDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("min90official://open?videoad_site=v2&videoad_zone=z2")));
        // Without videoad_key_value, kv stays empty and nugg follows it directly.
        assertTrue(config.getVideoAdContent()[0].startsWith(base + "vast?site=v2&zone=z2&kv=&nugg="));
    }

    @Test
    public void aNuggDisclaimerDismissedWithoutAnAnswerIsShownAgainOnTheNextLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> got = new ArrayList<>();
        AdLoader loader = loaderWithoutConsent(got);
        loader.loadAd(activity, "0", "sport,plain");
        idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing with neither button counts as neither agreement nor refusal.
        first.dismiss();
        idle();
        // The second load must create a new dialog, as assertNotSame checks, and agreeing to it
        // lets the request through.
        loader.loadAd(activity, "0", "sport,plain");
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame("the disclaimer is shown again", first, second);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("{}"), got);
    }

    @Test
    public void irlSurveyRunsFromTheSessionAndItsAnswersReachTheServer() throws Exception {
        AppPreferences.getInstance(app).setCountryCode("DE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // After resumeSession, idle lets the campaign fetch and parse finish, and the invitation
        // dialog appears under the tag "_ir_dialog_".
        AudienceMeasurementTracker.getInstance().startSession(activity);
        AudienceMeasurementTracker.getInstance().resumeSession();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("_ir_dialog_");
        // The title and the never-participate label come from the details of the campaign reply.
        assertEquals("Reader survey", ((TextView) dialog.getDialog().findViewById(ResourceIds.Id.invitationTitle)).getText().toString());
        assertEquals("Never ask again", ((TextView) dialog.getDialog().findViewById(ResourceIds.Id.neverParticipateButton)).getText().toString());
        // Declining sends a DOES_NOT_PARTICIPATE point after the SHOW point sent when the dialog
        // appeared.
        dialog.getDialog().findViewById(ResourceIds.Id.doNotParticipateButton).performClick();
        idle();
        // The stub server lists the points it received for this app identifier in arrival order,
        // and the asserts below depend on that order.
        JsonArray points = JsonParser.parseString(get("survey/measurepoints?appIdentifier=football90")).getAsJsonArray();
        assertEquals(2, points.size());
        assertEquals("SHOW", points.get(0).getAsJsonObject().get("measureEventType").getAsString());
        assertEquals("DOES_NOT_PARTICIPATE", points.get(1).getAsJsonObject().get("measureEventType").getAsString());
        // inv-42 is the surveyInvitationId from the campaign reply, which ResponseParser stored
        // and the point carries.
        assertEquals("inv-42", points.get(1).getAsJsonObject().get("surveyInvitationId").getAsString());
        // endSession clears the stored session, so a later test starts a new one.
        AudienceMeasurementTracker.getInstance().endSession();
    }

    @Test
    public void pushIsShownOnceWhileFreshAndOpensTheAppOnItsPost() throws Exception {
        Application.getTeamManager().refreshLeagues();
        Application.getTeamManager().selectTeam(Application.getTeamManager().getLeagues().get(0).getTeams().get(0), false);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
        Bundle push = new Bundle();
        push.putString("match_id", "77");
        push.putString("match_event_id", "3");
        push.putString("event_type", "goal");
        push.putString(PushMessage.EXTRA_ALERT, "Goal! 1-0");
        // push_time is in seconds since the epoch; now counts as fresh.
        push.putString("push_time", String.valueOf(System.currentTimeMillis() / 1000));
        // deliver returns true when the push is shown.
        assertTrue(UAirship.shared().getPushManager().deliver(new PushMessage(push)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("Goal! 1-0", shadowOf(shown).getContentText().toString());
        assertNotNull(shown.extras.get(Notification.EXTRA_LARGE_ICON));
        // The identical bundle delivered again is not shown.
        assertFalse("a duplicate is dropped", UAirship.shared().getPushManager().deliver(new PushMessage(push)));
        Bundle stale = new Bundle(push);
        stale.putString("match_event_id", "4");
        // A new event id whose push_time lies four days back (4 * 24 * 3600 = 345600 seconds) is
        // dropped as stale.
        stale.putString("push_time", String.valueOf(System.currentTimeMillis() / 1000 - 4 * 24 * 3600));
        assertFalse("a stale push is dropped", UAirship.shared().getPushManager().deliver(new PushMessage(stale)));

        Bundle post = new Bundle();
        post.putString("url", base + "articles/5");
        post.putString("post_id", "5");
        post.putString(PushMessage.EXTRA_ALERT, "Transfer news");
        // A push with url and post_id opens a post instead of a match.
        assertTrue(UAirship.shared().getPushManager().deliver(new PushMessage(post)));
        idle();
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Sending the newest notification's content intent starts SplashActivity, which carries
        // post_id "5".
        all.get(all.size() - 1).contentIntent.send();
        idle();
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals("5", opened.getStringExtra("post_id"));
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());

        // The splash hands the push on to the main screen, which asks for the push interstitial;
        // on no fill the post opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtras(opened.getExtras())).setup().get();
        idle();
        // The posts fragment is open, so the post was shown after the interstitial got no fill.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("posts"));
        // The status dialog reports the push interstitial's no-fill error code.
        InterstitialAdManager.getInstance().showStatusDialog(AppPreferences.getInstance(app), main);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("PN interstitial not loaded error code is: ERROR_CODE_NO_FILL"));
    }

    @Test
    public void matchPageAsksForItsStickyBannerAndFoldsItOnNoFill() throws Exception {
        Application.getTeamManager().refreshLeagues();
        Application.getTeamManager().selectTeam(Application.getTeamManager().getLeagues().get(0).getTeams().get(0), false);
        AppPreferences.getInstance(app).setMatchPageBanner(true); // as the splash's init params leave it
        // match_id in the intent makes MainActivity open the match page under the tag
        // "match_page".
        Intent push = new Intent(app, MainActivity.class).putExtra("title", "Kick-off").putExtra("match_id", "5009");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        idle();
        View page = main.getSupportFragmentManager().findFragmentByTag("match_page").getView();
        FrameLayout banner = page.findViewById(R.id.dfp_matches_banner);
        PublisherAdView adView = (PublisherAdView) banner.getChildAt(0);
        assertEquals("a smart banner is asked as a banner", AdSize.BANNER, adView.getAdSize());
        // The banner's unit is the display unit for the selected team.
        assertEquals(AdConfig.getInstance().getDisplayAdUnit(Application.getTeam()), adView.getAdUnitId());
        // No fill hides the banner frame while the match page itself stays visible.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void analyticsCallsReachTheirServices() {
        // The event's category lands in the hit's screenName field, and its action lands among the
        // hit's values.
        AnalyticsTracker.getInstance().trackEventWithLabel("Push Notification", "open", "url = x");
        Map<String, String> hit = lastHit(GoogleAnalytics.getInstance(app).newTracker("UA-XXXXXXXX-X").getHits());
        assertEquals("Push Notification", hit.get("screenName"));
        assertTrue(hit.containsValue("open"));

        CoolaDataAnalytics.trackPushOpened("5", "post");
        // flush sends the queued events, so the delivered list ends with pn_opened and the post id
        // under pn_obj_id.
        CoolaDataAnalytics.flush();
        List<CoolaDataTracker.Event> events = CoolaDataTracker.getDeliveredEvents();
        CoolaDataTracker.Event opened = events.get(events.size() - 1);
        assertEquals("pn_opened", opened.name);
        assertEquals("5", opened.properties.get("pn_obj_id"));
        // The measurement client is already configured at app start.
        assertTrue(com.comscore.analytics.comScore.isConfigured());

        // startSession opens the session that trackPage logs into.
        AnalyticsTracker.getInstance().startSession(app);
        assertTrue(com.quantcast.measurement.service.QuantcastClient.isSessionActive());
        QuantcastTracker.trackPage("Popular");
        List<String> logged = com.quantcast.measurement.service.QuantcastClient.getLoggedEvents();
        assertEquals("Popular", logged.get(logged.size() - 1));
        AnalyticsTracker.getInstance().endSession();
    }

    /**
     * Depth-first search of the view tree for the first RecyclerView whose FeedAdapter already has
     * an ad position. It returns null when none is found, and the caller then retries.
     */
    private static RecyclerView feedWithAdRow(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FeedAdapter
                && !((FeedAdapter) ((RecyclerView) view).getAdapter()).getAdPositions().isEmpty()) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = feedWithAdRow(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static Map<String, String> lastHit(List<Map<String, String>> hits) {
        // Returns the last recorded hit; an empty list throws IndexOutOfBoundsException.
        return hits.get(hits.size() - 1);
    }

    /** A loader whose listener has no disclaimer consent yet and records what the request brings. */
    private static AdLoader loaderWithoutConsent(final List<Object> got) {
        return new AdLoader(new AdLoader.AdListener() {
            public void onAdReceived(org.json.JSONObject data) { got.add(data.toString()); }
            public boolean onMessage(String msg) { return false; }
            // Errors are recorded too, so a failed request shows up in got and breaks the equality
            // with List.of("{}").
            public void onError(Exception e) { got.add(e); }
            public void onInterestDisabled() { }
            // Always false, so loadAd must ask through its own disclaimer dialog.
            public boolean isDisclaimerAccepted() { return false; }
        });
    }
}
