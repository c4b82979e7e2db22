/*
 * Runs the team choice, connect, settings, notification, feed selection and video screens under
 * Robolectric against the StubServerApp application. Before each test, freshInstall clears chosen
 * static singleton fields by reflection, re-runs Application's team-manager setup, starts
 * analytics and refreshes the league list, so each test begins with no team chosen. The helpers
 * then drive the screens: settle and nextStarted pump the main looper while background responses
 * arrive, layout gives views a fixed size so their rows exist, and answer presses a button on the
 * latest alert dialog. Assertions read the results back from the client, AppPreferences,
 * FollowStore and the push manager's tags.
 */
package com.garvonor.app;

import static com.garvonor.app.MatchTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LeagueOrCup;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.SettingsItem;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;
import stubserver.StubServerApp;

/**
 * Team choice, connect, settings, notifications, about, feed selection and the full-screen video,
 * each from a fresh install against the server replacement (on a free port, StubServerApp).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class TeamScreensTest {

    // MainActivity's screen ids
    static final int NOTIFICATIONS = 4, FEEDS = 5, ABOUT = 6, SETTINGS = 8, SETTINGS_NOTIFICATIONS = 13;

    /**
     * Set anew before each test from Application.getTeamManager, and used by every helper that
     * needs leagues or the current team.
     */
    GarvonorClient client;

    @Before
    public void freshInstall() throws Exception {
        // The app's singletons outlive a test; a fresh install starts them over.
        for (Class<?> c : new Class<?>[]{AppPreferences.class, FollowStore.class, Application.class, CoolaDataAnalytics.class,
                com.garvonor.app.reactions.BaseReactionFragment.class, SettingsFragment.class, AboutFragment.class,
                NotificationsFragment.class, NotificationSettingsFragment.class, FeedSelectionFragment.class, TeamPickerDialog.class}) {
            // Only static fields typed AppPreferences, FollowStore, GarvonorClient or the
            // declaring class itself are nulled, which covers a class's reference to its own
            // instance; other static state carries over between tests.
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && (f.getType() == AppPreferences.class || f.getType() == c
                        || f.getType() == FollowStore.class || f.getType() == GarvonorClient.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The setup method is not public, so it is reached by reflection and run after the fields
        // are cleared.
        Method init = Application.class.getDeclaredMethod("initTeamManager");
        init.setAccessible(true);
        init.invoke(RuntimeEnvironment.getApplication());
        client = Application.getTeamManager();
        CoolaDataAnalytics.init(RuntimeEnvironment.getApplication(), client);
        // Tests index into client.getLeagues() directly, so the leagues must be fetched before any
        // test runs.
        client.refreshLeagues();
    }

    static void settle() throws InterruptedException {
        // Forty idle passes with 25 ms sleeps give about a second of wall time for other threads
        // to post results that the next idle then runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        // Stops at the first started intent. After 200 tries, about five seconds, it returns null,
        // and callers that dereference the result then throw.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(25);
        }
        return next;
    }

    static void layout(View v) {
        // EXACTLY specs fix the size whatever the layout params say; the 3000-pixel height gives
        // lists and grids enough children for the indexes the tests click.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 3000);
    }

    static void answer(int button) throws InterruptedException {
        // Assumes the newest dialog is an AlertDialog that has the requested button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        settle();
    }

    Team firstTeam() throws Exception {
        // Depends on the server's ordering: the first team of the first league.
        return client.getLeagues().get(0).getTeams().get(0);
    }

    MainActivity mainWithTeam() throws Exception {
        // The team is chosen before the activity is built, so MainActivity starts as for a
        // returning user.
        client.selectTeam(firstTeam(), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    @Test
    public void firstLaunchWithoutATeamGoesToTheTeamChoice() throws Exception {
        // A fresh install has no team, so the splash screen must route to the team choice.
        assertFalse(client.hasTeam());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(ChooseTeamActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void aLeagueTabShowsItsTeamsAndAPickIsStoredThenConnectOpens() throws Exception {
        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class).setup().get();
        settle();
        List<LeagueOrCup> leagues = choose.getLeagues();
        GridView grid = (GridView) choose.findViewById(R.id.pager).findViewById(R.id.teams_grid);
        layout(grid);
        assertEquals(leagues.get(0).getTeams().size(), grid.getAdapter().getCount());
        assertTrue(texts(grid).contains(leagues.get(0).getTeams().get(1).getNick() + "|"));

        // Position 1 picks the second team; the assertions then expect ConnectActivity to open and
        // that team to be stored as the client's team.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(ConnectActivity.class.getName(), nextStarted(choose).getComponent().getClassName());
        assertEquals(leagues.get(0).getTeams().get(1).getId(), client.getTeam().getId());
    }

    /**
     * Returns null when no fragment carries the tag, so callers that chain getView fail with a
     * NullPointerException.
     */
    Fragment openScreen(MainActivity main, int screen, String tag) throws InterruptedException {
        main.openScreen(screen);
        settle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void facebookConnectLogsInAtTheServerAndSettingsShowTheUserUntilLogout() throws Exception {
        client.selectTeam(firstTeam(), false);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // The connect button must sign in at the server. The account's user id is expected to be
        // LOCAL_USER_ID prefixed with "u", and the account's team to be the chosen one.
        connect.findViewById(R.id.fb_button_connect).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(connect).getComponent().getClassName());
        assertTrue(client.hasAccount());
        assertEquals("u" + com.facebook.login.widget.LoginButton.LOCAL_USER_ID, client.getAccount().getUser().getId());
        assertEquals(firstTeam().getId(), client.getAccount().getTeam().getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View settings = openScreen(main, SETTINGS, "settings").getView();
        assertEquals(client.getAccount().getUser().getName(), ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        settings.findViewById(R.id.button_connect).performClick();
        // Confirming the dialog logs out, after which the settings screen must show the guest name
        // in place of the user.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(client.hasAccount());
        assertEquals(main.getString(R.string.guest_user), ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void skippingConnectOpensTheMainScreenAsGuest() throws Exception {
        client.selectTeam(firstTeam(), false);
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        connect.findViewById(R.id.continue_us_guest).performClick();
        Intent next = nextStarted(connect);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(client.hasAccount());
        // The main screen the choice opens gives the new fan the team's and its league's push tags.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        java.util.Set<String> tags = com.urbanairship.UAirship.shared().getPushManager().getTags();
        assertTrue(tags.toString(), tags.contains("team_" + firstTeam().getId() + "_news_all")
                && tags.contains("league_" + firstTeam().getLeagueId() + "_news_all"));
    }

    @Test
    public void switchingTeamFromSettingsWhenSignedInMovesTheAccountAndThePushTags() throws Exception {
        MainActivity main = mainWithTeam();
        // Signing in after the activity exists means the team switch below has to move an existing
        // account.
        client.login(com.facebook.login.widget.LoginButton.LOCAL_USER_ID, "token");
        openScreen(main, SETTINGS, "settings").getView().findViewById(R.id.button_change_team).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(chooser.getBooleanExtra("from_main_activity", false));

        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class, chooser).setup().get();
        settle();
        GridView grid = (GridView) choose.findViewById(R.id.pager).findViewById(R.id.teams_grid);
        layout(grid);
        // Position 2 picks the third team, and the positive answer confirms the switch.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent back = nextStarted(choose);
        assertTrue(back.getBooleanExtra("user_switched_fav_team", false));
        String newTeam = client.getLeagues().get(0).getTeams().get(2).getId();
        assertEquals(newTeam, client.getAccount().getTeam().getId());

        // Handing the result intent to onNewIntent is what moves the push tags to the new team.
        main.onNewIntent(back);
        assertTrue(com.urbanairship.UAirship.shared().getPushManager().getTags().contains("team_" + newTeam + "_news_all"));
    }

    @Test
    public void aFailedTeamSwitchHidesTheProgressOverlay() throws Exception {
        client.selectTeam(firstTeam(), false);
        client.login(com.facebook.login.widget.LoginButton.LOCAL_USER_ID, "token");
        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class).setup().get();
        settle();
        GridView grid = (GridView) choose.findViewById(R.id.pager).findViewById(R.id.teams_grid);
        layout(grid);
        // the server no longer knows the stored account: switch_team answers with an error
        AppPreferences prefs = AppPreferences.getInstance(choose);
        // The replacement matches the id together with its opening quote, so only the stored JSON
        // value changes.
        prefs.setAccountJson(prefs.getAccountJson().replace("\"u" + com.facebook.login.widget.LoginButton.LOCAL_USER_ID, "\"u0"));
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Even after the error, the overlay must be gone and the account must keep its first team.
        assertEquals(View.GONE, choose.findViewById(R.id.choose_team_progress).getVisibility());
        assertEquals(firstTeam().getId(), client.getAccount().getTeam().getId());
    }

    @Test
    public void settingsChangeLanguageAndTrackingOptOutsAndOpenTheTeamChoice() throws Exception {
        MainActivity main = mainWithTeam();
        View settings = openScreen(main, SETTINGS, "settings").getView();
        CheckBox infonline = (CheckBox) settings.findViewById(R.id.infonline_checkbox);
        // Each state is read before its click, so the test passes whatever the defaults are.
        boolean wasOn = infonline.isChecked();
        infonline.performClick();
        CheckBox nuggad = (CheckBox) settings.findViewById(R.id.nuggad_checkbox);
        boolean nuggadWasOn = nuggad.isChecked();
        nuggad.performClick();
        assertEquals(!wasOn, AppPreferences.getInstance(main).isShouldSendInfonlineAnalytics());
        assertEquals(!nuggadWasOn, AppPreferences.getInstance(main).isShouldUseNuggad());

        settings.findViewById(R.id.button_change_team).performClick();
        assertEquals(ChooseTeamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.button_change_lang).performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);   // German
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("de", client.getLanguage());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // A language change restarts through SplashActivity with a flag to refetch leagues, and
        // finishes the current screen.
        assertTrue(restart.getBooleanExtra("SHOULD_REFRESH_LEAGUES", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationSettingsStoreSoundMatchEventsAndQuietTimeAndOpenTheRingtonePicker() throws Exception {
        MainActivity main = mainWithTeam();
        Fragment screen = openScreen(main, SETTINGS_NOTIFICATIONS, "Notification Settings");
        ExpandableListView list = (ExpandableListView) screen.getView().findViewById(R.id.notification_settings_list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Groups 5 and 6 are expected to hold the user's team and its league.
        assertEquals(firstTeam().getName(), ((SettingsItem) groups.getGroup(5)).getTitle());
        assertEquals(client.getTeamLeagueInfo().getName(), ((SettingsItem) groups.getGroup(6)).getTitle());

        // vibrate and sound are plain rows: expanding one shows nothing under it
        list.expandGroup(1);
        layout(list);
        assertEquals(0, groups.getChildrenCount(1));
        boolean sound = AppPreferences.getInstance(main).isSoundEnabled();
        // The checkbox in group 2's row toggles sound, as the check after removal confirms.
        groups.getGroupView(2, false, null, list).findViewById(R.id.notifications_settings_row_checkbox).performClick();
        // Child 0 of the team group carries the match-start checkbox.
        CheckBox matchStart = (CheckBox) groups.getChildView(5, 0, true, null, list).findViewById(R.id.start_checkbox);
        boolean started = matchStart.isChecked();
        matchStart.performClick();

        // The quiet-time child of group 3 is itself an ExpandableListView; its first child holds
        // the start-hour picker.
        ExpandableListView silentMode = (ExpandableListView) groups.getChildView(3, 0, false, null, list);
        TimePicker from = (TimePicker) silentMode.getExpandableListAdapter().getChildView(0, 0, true, null, silentMode).findViewById(R.id.from_hour_time_picker);
        from.setHour(12);
        from.setMinute(0);

        // Child 1 of group 3 must launch the system ringtone picker.
        groups.getChildView(3, 1, true, null, list).performClick();
        assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(main).getNextStartedActivity().getAction());

        // The stored values are checked only after the fragment is removed with commitNow, so the
        // test expects the changes to be in place once the screen has gone.
        main.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        assertEquals(!sound, AppPreferences.getInstance(main).isSoundEnabled());
        assertEquals(!started, FollowStore.getInstance().getTeamMatchTags().get(firstTeam().getId()).isMatchStart());
        Field start = com.urbanairship.push.PushManager.class.getDeclaredField("quietTimeStart");
        start.setAccessible(true);
        // The private quiet-time start is read by reflection; 12 hours and 0 minutes must format
        // as "12:00".
        assertEquals("12:00", new java.text.SimpleDateFormat("HH:mm").format(start.get(com.urbanairship.UAirship.shared().getPushManager())));
    }

    @Test
    public void notificationsListComesFromTheServerAndATapMarksItsPostRead() throws Exception {
        MainActivity main = mainWithTeam();
        ListView list = (ListView) openScreen(main, NOTIFICATIONS, "notifications_page").getView().findViewById(R.id.notifications_list);
        layout(list);
        String shown = texts(list);
        assertTrue(shown, shown.contains("Garvon Cup final set for next week|"));
        int row = 0;
        while (!"1100".equals(((com.garvonor.data.model.Notifications.Notification) list.getItemAtPosition(row)).getPostId())) row++;
        list.performItemClick(list.getChildAt(row), row, 0);
        assertTrue(AppPreferences.getInstance(main).getPostIdList().containsKey("1100"));
    }

    @Test
    public void matchNotificationsDialogSavesTheMatchsTags() throws Exception {
        MainActivity main = mainWithTeam();
        // The assertion below looks up match tags by 86400 and then by 5009, the first two
        // arguments.
        main.onBoundsChanged(5009, 86400, 11, 13);
        settle();
        android.app.Dialog dialog = null;
        // If no MatchNotificationsDialog fragment was added, dialog stays null and the next lookup
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MatchNotificationsDialog) dialog = ((MatchNotificationsDialog) f).getDialog();
        }
        CheckBox goals = (CheckBox) dialog.findViewById(R.id.goals_checkbox);
        boolean before = goals.isChecked();
        goals.performClick();
        dialog.findViewById(R.id.confirm_button).performClick();
        settle();
        assertEquals(!before, FollowStore.getInstance().getMatchTagsByTime().get(86400).get(5009).isMatchGoals());
    }

    @Test
    public void aboutsPrivacyLinkOpensTheBrowser() throws Exception {
        MainActivity main = mainWithTeam();
        openScreen(main, ABOUT, "about").getView().findViewById(R.id.privacy_policy).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.delta.example/privacy?app=1", browser.getDataString());
    }

    @Test
    public void feedSelectionFollowsAndUnfollowsATeamAndTheFeedTabsFollow() throws Exception {
        MainActivity main = mainWithTeam();
        android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_main).getView().findViewById(R.id.main_pager);
        int feeds = tabs.getAdapter().getCount();
        // The first pass follows the team at row 1 of league row 2, and the second pass unfollows
        // the same team. The tab count must rise by one and then fall back.
        for (boolean follow : new boolean[]{true, false}) {
            Fragment selection = openScreen(main, FEEDS, "feed selection menu fragment");
            ((ListView) selection.getView().findViewById(R.id.top_menu_leagues_list)).performItemClick(null, 2, 0);
            ListView teams = (ListView) selection.getView().findViewById(R.id.top_menu_teams_list);
            layout(teams);
            LeagueTeamItem team = (LeagueTeamItem) teams.getItemAtPosition(1);
            teams.getChildAt(1).findViewById(R.id.top_menu_checkbox).performClick();
            // Removing the selection screen is the step after which the followed list and the tabs
            // are checked.
            main.getSupportFragmentManager().beginTransaction().remove(selection).commitNow();
            settle();
            List<LeagueTeamItem> followed = AppPreferences.getInstance(main).getFollowedTeams();
            assertEquals(follow ? 1 : 0, followed.size());
            if (follow) assertEquals(team.getId(), followed.get(0).getId());
            assertEquals(follow ? feeds + 1 : feeds, tabs.getAdapter().getCount());
        }
    }

    @Test
    public void aLeagueConfirmationCancelledWithBackAsksAgainOnTheNextSelection() throws Exception {
        MainActivity main = mainWithTeam();
        LeagueOrCupInformation info = client.getLeagues().get(1).getLeagueInformation();
        LeagueTeamItem league = new LeagueTeamItem(info.getId(), info.getName(), main.getString(R.string.league_overview),
                info.getLogoUrl(), Collections.singletonList("xx"));
        // No answer is given, so the confirmation dialog must be left showing.
        main.onLeagueSelected(league);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Cancelling stands for pressing back; the second selection must then show a new dialog
        // rather than reuse the cancelled one.
        first.cancel();
        settle();
        main.onLeagueSelected(league);
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
    }

    private void forgetAllLeagues() {
        // Clears the stored league list that could otherwise be used as a backup.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLeaguesAndCupsJson(null);
        client.setLanguage("xx"); // a language whose leagues were never fetched, so none are cached
    }

    @Test
    public void withNoLeaguesCachedOrBackedUpTheTeamChoiceOpensWithNoLeagues() throws Exception {
        forgetAllLeagues();
        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class).setup().get();
        settle();
        assertTrue(choose.getLeagues().isEmpty());
        // With no leagues, the team choice pager has no pages at all.
        assertEquals(0, ((android.support.v4.view.ViewPager) choose.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void withNoLeaguesCachedOrBackedUpTheFeedSelectionListsOnlyMyFeed() throws Exception {
        MainActivity main = mainWithTeam();
        forgetAllLeagues();
        ListView leagues = (ListView) openScreen(main, FEEDS, "feed selection menu fragment").getView().findViewById(R.id.top_menu_leagues_list);
        layout(leagues);
        // Only one row is left, the user's own feed.
        assertEquals(1, leagues.getAdapter().getCount());
        assertTrue(texts(leagues), texts(leagues).contains(main.getString(R.string.my_feed)));
    }

    @Test
    public void addFeedIntroductionMarksItselfShownAndAsksForTheFeedSelection() throws Exception {
        client.selectTeam(firstTeam(), false);
        AddFeedIntroductionActivity intro = Robolectric.buildActivity(AddFeedIntroductionActivity.class).setup().get();
        // The flag is reset after setup, so the assertion sees only the effect of the click.
        AddFeedIntroductionActivity.addFeedOpened = false;
        intro.findViewById(R.id.button_layout).performClick();
        assertTrue(AddFeedIntroductionActivity.addFeedOpened);
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void fullScreenVideoClosesWhenPlayedAndHandsItsExtrasBack() throws Exception {
        client.selectTeam(firstTeam(), false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity.class);
        start.putExtra("VIDEO_ITEM_JSON", "{\"id\":\"1201\",\"video_id\":\"v1201\",\"author\":{\"id\":\"7\",\"name\":\"Desk\"}}");
        start.putExtra("FEED_ARGS_JSON", "{}");
        // the player stand-in plays nothing: the video completes and the screen closes itself
        FullScreenVideoActivity video = Robolectric.buildActivity(FullScreenVideoActivity.class, start).setup().get();
        settle();
        assertTrue(video.isFinishing());
        // The screen closes with RESULT_CANCELED but still returns an intent carrying the close
        // action and the video's JSON.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
        Intent result = shadowOf(video).getResultIntent();
        assertEquals("ACTION_VIDEO_ACTIVITY_CLOSED", result.getAction());
        assertTrue(result.getStringExtra("VIDEO_ITEM_JSON").contains("v1201"));
    }

    @Test
    public void theByTeamMatchesHeaderOpensTheTeamPickerWhosePickTheListShows() throws Exception {
        MainActivity main = mainWithTeam();
        // Screen id 0 opens the matches screen under the tag "matches".
        Fragment matches = openScreen(main, 0, "matches");
        matches.getView().findViewById(R.id.by_team_button).performClick();
        settle();
        MatchesByTeamFragment byTeam = (MatchesByTeamFragment) matches.getChildFragmentManager().findFragmentByTag("MATCHES_BY_TEAM");
        ListView list = (ListView) byTeam.getView().findViewById(R.id.recycler_view);
        layout(list);
        // Tapping the header row opens the team picker; league row 1 and its team row 0 are then
        // picked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        android.app.Dialog picker = ((TeamPickerDialog) byTeam.getFragmentManager().findFragmentByTag("team_picker")).getDialog();
        ((ListView) picker.findViewById(R.id.top_menu_leagues_list)).performItemClick(null, 1, 0);
        ListView teams = (ListView) picker.findViewById(R.id.top_menu_teams_list);
        layout(teams);
        Team picked = ((LeagueTeamItem) teams.getItemAtPosition(0)).getTeam();
        teams.performItemClick(teams.getChildAt(0), 0, 0);
        settle();
        layout(list);
        // The first row must show the picked team. The check that follows makes sure this team
        // differs from the user's own, so the change is visible.
        assertTrue(texts(list.getChildAt(0)).contains(picked.getName() + "|"));
        assertFalse(picked.getId().equals(firstTeam().getId()));
    }
}
