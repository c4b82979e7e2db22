/*
 * Robolectric tests of the app's start (SplashActivity) and of MainActivity's shell, run against
 * StubServer on the port from R.string.dev_server_port. Before each test, start() clears the
 * static AppPreferences instance and the client's cached fields, so no team is chosen. It then
 * starts the server, retrying while the port is busy, and loads leagues from it. Tests that need a
 * team call chooseTeam before building an activity. settle and runSplash alternate running the
 * main looper with real sleeps, so background loads can post their results.
 */
package com.garvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.dialog.NoteForUserDialog;
import com.garvonor.data.GarvonorClient;
import com.quantum.ftb90.R;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start (SplashActivity) and the main shell (MainActivity's drawer, back, menu, popups, reload). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private Context app;
    private AppPreferences prefs;
    private GarvonorClient client;
    private int port;

    @Before
    public void start() throws Exception {
        app = Application.getAppContext();
        // The app's singletons outlive a test: a fresh settings store over this test's (empty)
        // preferences, and the client's cached choices cleared, so no team is chosen yet.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        prefs = AppPreferences.getInstance(app);
        client = Application.getTeamManager();
        for (String cached : new String[]{"team", "leagues", "cups", "leaguesById", "teamLeagueIds", "teamsById"}) {
            Field field = GarvonorClient.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(client, null);
        }
        client.init(app);
        port = Integer.parseInt(app.getString(R.string.dev_server_port));
        // The bind is retried every 100 ms while the port is held, for example by another run or a
        // server that has not yet let go. After 1202 attempts, about two minutes, the
        // BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                StubServer.start(port);
                break;
            } catch (BindException busy) {
                if (i > 1200) throw busy;
                Thread.sleep(100);
            }
        }
        // Loads the leagues from the server that was just started; chooseTeam depends on them.
        client.refreshLeagues();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    private void chooseTeam() throws Exception {
        client.selectTeam(client.getLeagues().get(0).getTeams().get(0), false);
        // start() nulled leaguesById, teamLeagueIds and teamsById, so after selecting a team the
        // indexes are built again here.
        client.buildIdIndexes();
    }

    /**
     * Each round runs the main looper's due tasks, then sleeps 50 ms of real time for worker
     * threads, so 20 rounds take about a second.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Polls for up to 300 rounds (about 15 s) until the splash starts another activity. It returns
     * null on timeout, and the caller then fails with a NullPointerException.
     */
    private static Intent runSplash(ActivityController<? extends SplashActivity> splash) throws Exception {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            settle(1);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        return next;
    }

    private MainActivity startMain() throws Exception {
        chooseTeam();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(20);
        return main;
    }

    private static Fragment screen(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment found by tag counts only when it sits in R.id.content, so a screen shown as a
        // dialog (as on a tablet) gives null.
        return f != null && f.getId() == R.id.content ? f : null;
    }

    // Splash

    @Test
    public void splashLoadsLeaguesAndInitParamsThenOpensMainWithATeam() throws Exception {
        chooseTeam();
        Intent next = runSplash(Robolectric.buildActivity(SplashActivity.class).setup());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs.getLastLaunchTime() > 0);
        assertTrue(prefs.isShowAppOpenPopup());
        assertNotNull(prefs.getVbetsApiPrefix());

        // The main screen it opens shows the init params' promo popup and asks for the location.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(20);
        NoteForUserDialog promo = null;
        // The promo is found among the fragments; if several NoteForUserDialogs exist, the last
        // one wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoteForUserDialog) promo = (NoteForUserDialog) f;
        }
        assertEquals("New season", ((TextView) promo.getDialog().findViewById(R.id.popup_title)).getText().toString());
        assertEquals(android.Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Granted, with a known location: it is stored, and the next fix replaces it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(52.37));
        // The test answers the recorded permission request itself, with its request code and a
        // grant, so that the activity reads the last known location (52.37).
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(52.37, prefs.getLastKnownLocation().getLatitude(), 1e-9);
        // A new fix arrives through the listener, and a settle lets it replace the stored 52.37
        // with 48.85.
        shadowOf(locations).simulateLocation(location(48.85));
        settle(2);
        assertEquals(48.85, prefs.getLastKnownLocation().getLatitude(), 1e-9);
    }

    private static Location location(double latitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(4.9);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void anAppLinkLaunchOpensTheLinkedPost() throws Exception {
        assertAppLinkOpensPost1001("sportsnews-official://posts/1001/cup%20tie?ref=fb");
    }

    @Test
    public void anAppLinkWithAMalformedEscapeInItsTitleStillOpensThePost() throws Exception {
        // "%of" is not a valid percent escape because 'o' is not a hex digit, so decoding the
        // title fails while the post id stays readable.
        assertAppLinkOpensPost1001("sportsnews-official://posts/1001/50%off?ref=fb");
    }

    /** Launches the splash from the app link, as Facebook's app links do, and expects post 1001 on the main screen. */
    private void assertAppLinkOpensPost1001(String uri) throws Exception {
        chooseTeam();
        Intent link = new Intent(app, SplashActivity.class);
        link.setData(android.net.Uri.parse(uri));
        android.os.Bundle data = new android.os.Bundle();
        // The link data carries the stub server's article address. The test then expects the
        // "posts" screen in the content area, with that address in its arguments.
        data.putString("target_url", "http://127.0.0.1:" + port + "/articles/1001");
        link.putExtra("al_applink_data", data);
        Intent next = runSplash(Robolectric.buildActivity(SplashActivity.class, link).setup());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(20);
        Fragment posts = screen(main, "posts");
        assertNotNull(posts);
        assertTrue(posts.getArguments().toString(), posts.getArguments().toString().contains("/articles/1001"));
    }

    @Test
    public void aColdLaunchFromAMatchPushShowsNoPromoOverTheMatch() throws Exception {
        // With the popup flag and its contents already stored, only the push launch can keep the
        // promo from showing.
        prefs.setShowAppOpenPopup(true); // as an earlier session's init params left it
        prefs.setPopUpTitle("New season");
        prefs.setPopUpImageUrl("http://127.0.0.1:" + port + "/img/popup.png");
        chooseTeam();
        // A push intent for match 5009 must open the match page, and no shown dialog may contain
        // the promo's title view.
        Intent push = new Intent(app, MainActivity.class).putExtra("title", "Kick-off").putExtra("match_id", "5009");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        settle(20);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("match_page"));
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull("the promo popup was shown", shown.findViewById(R.id.popup_title));
        }
    }

    @Test
    public void splashOpensTeamChooserWhenNoTeamIsChosen() throws Exception {
        // No chooseTeam here, so the splash must lead to the team chooser, and the leagues it
        // loaded stay in the client.
        Intent next = runSplash(Robolectric.buildActivity(SplashActivity.class).setup());
        assertEquals(ChooseTeamActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(client.getLeagues().isEmpty());
    }

    @Test
    public void splashShowsTheFailureCodeWhenTheServerCannotBeReached() throws Exception {
        // The API pointed at a port where nothing listens: stopping the server would free its port
        // for another test run on this machine.
        Field base = com.garvonor.data.ApiClient.class.getDeclaredField("apiBaseUrl");
        base.setAccessible(true);
        Object url = base.get(null);
        // The static base address is swapped for the whole splash run and restored in finally, so
        // later tests reach the stub server again.
        base.set(null, "http://127.0.0.1:9/");
        ActivityController<SplashActivity> splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // Waits up to 200 rounds (about 10 s) for any toast.
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) settle(1);
        } finally {
            base.set(null, url);
        }
        // The toast must carry "109" in R.string.cant_connect_to_server, and the splash must not
        // move on to another activity.
        assertEquals(String.format(app.getString(R.string.cant_connect_to_server), "109"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** A QA build (R.string.dev_level "qa"). */
    public static class QaSplashActivity extends SplashActivity {
        private Resources qa;

        @Override
        public Resources getResources() {
            // A Resources wrapper is built once and cached in qa. It answers "qa" for
            // R.string.dev_level and defers every other id to the real resources.
            if (qa == null) {
                Resources r = super.getResources();
                qa = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.dev_level ? "qa" : super.getString(id);
                    }
                };
            }
            return qa;
        }
    }

    @Test
    public void qaBuildAsksForTheDevLevelAndKeepsTheChoice() throws Exception {
        Robolectric.buildActivity(QaSplashActivity.class).setup();
        android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        String[] levels = app.getResources().getStringArray(R.array.dev_level_options);
        assertEquals(levels.length, chooser.getListView().getAdapter().getCount());
        // Choosing item 1 must set the level both in Application and in the stored preferences.
        shadowOf(chooser).clickOnItem(1);
        assertEquals(levels[1], Application.getDevLevel());
        assertEquals(levels[1], prefs.getQaDevLevel());
    }

    // Main shell

    @Test
    public void drawerItemsOpenTheirScreensInTheContentArea() throws Exception {
        MainActivity main = startMain();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        String[] titles = app.getResources().getStringArray(R.array.left_menu_items);
        // Without predictions the row "My predictions" is left out and the rows after it move up.
        String[] tags = {"matches", "table", "stats", "notifications_page", "feed selection menu fragment", "about"};
        assertEquals(tags.length, drawer.getAdapter().getCount());
        // Row 3 shows titles[4], so one title is skipped before it.
        assertEquals(titles[4], ((TextView) drawer.getAdapter().getView(3, null, drawer).findViewById(R.id.left_menu_text)).getText().toString());
        for (int row = 0; row < tags.length; row++) {
            // Each row is clicked with a freshly built row view, and the screen with the matching
            // tag must then sit in the content area.
            drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
            settle(10);
            assertNotNull(tags[row], screen(main, tags[row]));
        }
    }

    @Test
    public void backClosesTheScreenRestoresTheTitleThenAsksToPressAgain() throws Exception {
        MainActivity main = startMain();
        assertEquals(app.getString(R.string.app_name), main.getTitle().toString());
        main.openScreen(6); // ABOUT
        settle(10);
        assertNotNull(screen(main, "about"));
        // The first back closes About and restores the app name as the title. The second back only
        // shows the press-again toast. The third finishes the activity.
        main.onBackPressed();
        settle(10);
        assertNull(screen(main, "about"));
        assertEquals(app.getString(R.string.app_name), main.getTitle().toString());
        main.onBackPressed();
        assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackMailsTheAddressAndPostsTheDeviceMetadata() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.feedback);
        settle(20);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The feedback menu starts a chooser, and the mail intent is wrapped in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback+android@appfour.example", mail.getData().getSchemeSpecificPart());
        // The server's count of feedback posts: the app's one, then this one.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/feedback_metadata").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{}".getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes next() return the whole reply body.
        String reply = new Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(reply, reply.contains("\"received\":2"));
    }

    @Test
    public void addFeedIntroductionOpensFromTheSecondSession() throws Exception {
        // Two recorded sessions before MainActivity starts, so the feed introduction is due.
        prefs.incrementSessionCounterForFeedIntro();
        prefs.incrementSessionCounterForFeedIntro();
        MainActivity main = startMain();
        // idleFor moves the paused clock 400 ms, so that delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        Intent intro = shadowOf(main).getNextStartedActivity();
        // Skips other started intents until AddFeedIntroductionActivity is found; intents with no
        // component are compared as null.
        while (intro != null && !AddFeedIntroductionActivity.class.getName().equals(intro.getComponent() == null ? null : intro.getComponent().getClassName())) {
            intro = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(intro);
    }

    @Test
    public void feedReloadsAfterTenMinutesInTheBackground() throws Exception {
        chooseTeam();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(20);
        // A one-element array lets the anonymous receiver increment a count the test can read.
        final int[] reloads = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloads[0]++;
            }
        }, new IntentFilter("shouldReloadBroadcast"));
        Field background = MainActivity.class.getDeclaredField("backgroundTime");
        background.setAccessible(true);

        // After each stop the stored background time is moved back: 9 minutes gives no reload
        // broadcast on resume, 11 minutes gives exactly one.
        controller.pause().stop();
        ((Calendar) background.get(controller.get())).add(Calendar.MINUTE, -9);
        controller.restart().start().resume();
        settle(5);
        assertEquals(0, reloads[0]);

        controller.pause().stop();
        ((Calendar) background.get(controller.get())).add(Calendar.MINUTE, -11);
        controller.restart().start().resume();
        settle(5);
        assertEquals(1, reloads[0]);
    }

    @Test
    public void notificationSettingsMenuOpensOnAPhone() throws Exception {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.notifications_settings);
        settle(10);
        assertNotNull(screen(main, "Notification Settings"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletSettingsAndAboutOpenAsDialogsOverTheFeed() throws Exception {
        // The sw600dp qualifier makes R.bool.isTablet true, and the preference is set from it.
        prefs.setFromTablet(app.getResources().getBoolean(R.bool.isTablet)); // as Application.onCreate does
        for (Class<?> screen : new Class<?>[]{SettingsFragment.class, AboutFragment.class}) {
            Field instance = screen.getDeclaredField("instance"); // shared instances, left by other tests
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.settings);
        // On a tablet, Settings (from the menu) and About (openScreen(6)) must both be showing
        // dialogs, and neither may sit in the content area.
        main.openScreen(6); // ABOUT
        settle(10);
        DialogFragment about = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment || f instanceof AboutFragment) {
                assertTrue(((DialogFragment) f).getDialog().isShowing());
                if (f instanceof AboutFragment) about = (DialogFragment) f;
            }
        }
        assertNull(screen(main, "settings"));
        assertNull(screen(main, "about"));
        // The About dialog's close button must remove the fragment.
        about.getDialog().findViewById(R.id.close).performClick();
        settle(5);
        assertFalse(about.isAdded());
        // Other screens still go into the content area.
        main.openScreen(0); // SCORES
        settle(10);
        assertNotNull(screen(main, "matches"));
    }
}
