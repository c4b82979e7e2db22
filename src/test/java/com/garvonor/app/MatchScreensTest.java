/*
 * Robolectric tests that drive MainActivity against the stub server application through the
 * scores-by-date pager, the match page, its push-notification dialog, error toasts and lifecycle
 * changes during pending loads. Each test gets a fresh activity from MatchTestSupport.start() in
 * the before hook and releases it through stop() afterwards. The helpers dayWith and row find a
 * day tab and a list row whose match is in a given state. firstDayAs builds a standalone day page
 * from network data with every status rewritten. Tests call settle() after each action so queued
 * work runs before asserting.
 */
package com.garvonor.app;

import static com.garvonor.app.MatchTestSupport.appHttpClient;
import static com.garvonor.app.MatchTestSupport.controller;
import static com.garvonor.app.MatchTestSupport.SCORES;
import static com.garvonor.app.MatchTestSupport.STANDINGS;
import static com.garvonor.app.MatchTestSupport.STATS;
import static com.garvonor.app.MatchTestSupport.find;
import static com.garvonor.app.MatchTestSupport.later;
import static com.garvonor.app.MatchTestSupport.layout;
import static com.garvonor.app.MatchTestSupport.settle;
import static com.garvonor.app.MatchTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garvonor.app.MatchTestSupport.Gate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.data.ApiClient;
import com.garvonor.data.model.LiveMatchDetails;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.MatchesInformation;
import com.garvonor.data.model.UAMatchTagData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServerApp;

/**
 * Matches by date and the match page against the server replacement, the user a fan of
 * Ashbourne Vale FC (Northmere League).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class MatchScreensTest {

    /**
     * Activity under test, replaced before every test, so no test sees another's screens.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = MatchTestSupport.start();
    }

    @org.junit.After
    public void stop() {
        MatchTestSupport.stop();
    }

    /**
     * Matches by date, which opens on today's tab, then the day tab holding a match in the given state:
     * today's, or the nearest one in the step's direction when the match falls on another date (near midnight).
     */
    private MatchesByDatePagerFragment dayWith(String status, int step) throws InterruptedException {
        // Opens the scores screen; the pager sits two fragment managers deep, under the "matches"
        // fragment and then its "MATCHES_BY_DATE" child.
        main.openScreen(SCORES);
        settle();
        Fragment byDate = main.getSupportFragmentManager().findFragmentByTag("matches")
                .getChildFragmentManager().findFragmentByTag("MATCHES_BY_DATE");
        ViewPager pager = (ViewPager) byDate.getView().findViewById(R.id.pager);
        Calendar now = Calendar.getInstance();
        // The pager must open on today; for example 5 March gives Calendar.MONTH 2, passed as 3,
        // and a title of the month name plus " 5".
        assertEquals(AppUtils.getMonthName(now.get(Calendar.MONTH) + 1) + " " + now.get(Calendar.DAY_OF_MONTH),
                pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        // Walks from today's tab by step, -1 towards earlier days and +1 towards later ones, and
        // stops at either end of the adapter; the first day with a matching row wins.
        for (int day = pager.getCurrentItem(); day >= 0 && day < pager.getAdapter().getCount(); day += step) {
            pager.setCurrentItem(day);
            settle();
            // The pager keeps neighbouring pages alive too, so only the page whose activePosition
            // equals the selected day is checked.
            for (Fragment page : byDate.getChildFragmentManager().getFragments()) {
                if (page instanceof MatchesByDatePagerFragment && ((MatchesByDatePagerFragment) page).activePosition == day) {
                    // Lays the page out so its list rows exist as child views for the clicks the
                    // tests make later.
                    layout(page.getView());
                    if (row((MatchesByDatePagerFragment) page, status) >= 0) return (MatchesByDatePagerFragment) page;
                }
            }
        }
        // Reached only when no day in that direction, from today to the pager's end, holds such a
        // match.
        throw new AssertionError("no " + status + " match");
    }

    /** The list position of the first match of the day in the given state, -1 if none. */
    private static int row(MatchesByDatePagerFragment page, String status) {
        for (int i = 0; i < page.getItemCount(); i++) {
            // Header rows carry no match, and startsWith lets a prefix such as "first_half" match
            // any status beginning with it.
            Match m = page.isHeader(i) ? null : page.getMatch(i);
            if (m != null && m.getStatus().startsWith(status)) return i;
        }
        return -1;
    }

    @Test
    public void matchesByDateOpensOnTodayWithItsLeaguesAndLiveMatches() throws Exception {
        String shown = texts(dayWith("first_half", -1).getView());
        // The pipes make the league name end one label and "Corvin" stand as a whole label in
        // texts' joined output.
        assertTrue(shown, shown.contains("Northmere League|"));
        assertTrue(shown, shown.contains("|Corvin|"));
    }

    @Test
    public void aLiveMatchOpensItsPageWhichReloadsEveryMinute() throws Exception {
        MatchesByDatePagerFragment page = dayWith("first_half", -1);
        ListView list = page.listView;
        int pos = row(page, "first_half");
        Match live = page.getMatch(pos);
        // Clicks the row's own child view at the match's position, which exists only because
        // dayWith laid the page out.
        list.performItemClick(list.getChildAt(pos), pos, 0);
        settle();
        Fragment matchPage = main.getSupportFragmentManager().findFragmentByTag("match_page");
        TextView home = (TextView) matchPage.getView().findViewById(R.id.home_name);
        String header = texts(matchPage.getView().findViewById(R.id.top_layout));
        // The header must show both team nicknames and the minute mark of a live match.
        assertTrue(header, header.contains(live.getHomeNick()) && header.contains(live.getAwayNick()) && header.contains("'"));

        // Blanks the home name so that only a reload can bring the nickname back.
        home.setText("");
        // After 30, no reload has happened yet; a further 31, 61 in all, crosses the one-minute
        // refresh and restores the name.
        later(30);
        assertEquals("", home.getText().toString());
        later(31);
        assertEquals(live.getHomeNick(), home.getText().toString());
    }

    @Test
    public void aPostponedMatchShowsAToastInsteadOfItsPage() throws Exception {
        Gson gson = new Gson();
        MatchesInformation info = Application.getTeamManager().getMatchesInformation(ApiClient.FetchSource.FROM_NETWORK);
        // Serialises the first match day and rewrites every lowercase-and-underscore status value
        // to "postponed", so each match on the page is postponed.
        String day = gson.toJson(info.getMatchDays().get(0).getListOfMatchesByLeagues()).replaceAll("\"status\":\"[a-z_]*\"", "\"status\":\"postponed\"");
        List<MatchesInformation.MatchDay.Matches> matches = gson.fromJson(day, new TypeToken<List<MatchesInformation.MatchDay.Matches>>() {
        }.getType());
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.content, MatchesByDatePagerFragment.newInstance(matches, 0, 0, false, -1, "-1", "-1"), "day").commit();
        settle();
        MatchesByDatePagerFragment page = (MatchesByDatePagerFragment) main.getSupportFragmentManager().findFragmentByTag("day");
        layout(page.getView());
        // Clicks position 1, taken as the first match row after the league header at position 0.
        page.listView.performItemClick(page.listView.getChildAt(1), 1, 0);
        settle();
        // The click must show the did-not-start toast and must not add the match page.
        assertEquals(main.getString(R.string.match_did_not_start), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("match_page"));
    }

    @Test
    public void theBellOnAnUpcomingMatchOpensItsPushSettingsWhichSetItsTags() throws Exception {
        MatchesByDatePagerFragment page = dayWith("not_started", 1);
        int pos = row(page, "not_started");
        Match upcoming = page.getMatch(pos);
        // On an upcoming row the time area opens the push settings, not the match page.
        page.listView.getChildAt(pos).findViewById(R.id.match_time_layout).performClick();
        settle();
        MatchNotificationsDialog dialog = find(main.getSupportFragmentManager(), MatchNotificationsDialog.class);
        ((CheckBox) dialog.getDialog().findViewById(R.id.goals_checkbox)).setChecked(true);
        dialog.getDialog().findViewById(R.id.confirm_button).performClick();
        settle();
        // Confirming must add this match's tag to Urban Airship and mark the match as followed.
        assertTrue(com.urbanairship.UAirship.shared().getPushManager().getTags().toString(),
                com.urbanairship.UAirship.shared().getPushManager().getTags().contains("match_" + upcoming.getMatchId() + "_3"));
        assertTrue(FollowStore.getInstance().isFollowing(upcoming));
    }

    @Test
    public void whenTheServerIsDownEachScreenSaysSoWithItsCodeAndEmptyOnesClose() throws Exception {
        // the server stays up (its port held for this run): the app's own HTTP client cannot reach it
        java.util.List<com.squareup.okhttp.Interceptor> network = appHttpClient().interceptors();
        // Every request made through the app's client now fails with an IOException, while the
        // stub server itself keeps running.
        network.add(chain -> {
            throw new java.io.IOException("server down");
        });
        try {
            main.openScreen(SCORES);
            settle();
            // Each screen reports its own code in its toast: 106 for scores, 114 for the match
            // page, 110 for standings and 109 for stats. The last three screens must also leave no
            // fragment behind.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("106"));
            main.onMatchOpened(AppUtils.buildMatchArg("5007", "", "MATCH_FROM_MATCHES"), false);
            settle();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("114"));
            assertNull(main.getSupportFragmentManager().findFragmentByTag("match_page"));
            main.openScreen(STANDINGS);
            settle();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("110"));
            assertNull(main.getSupportFragmentManager().findFragmentByTag("table"));
            main.openScreen(STATS);
            settle();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("109"));
            assertNull(main.getSupportFragmentManager().findFragmentByTag("stats"));
        } finally {
            // Runs in finally, so the failing interceptor is removed even when an assertion above
            // throws.
            network.clear();
        }
    }

    @Test
    public void matchesByDateStoppedWhileLoadingShowTheirDaysWhenResumed() throws Exception {
        // The gate holds back the request whose URL contains "?league_id=" until open(), so the
        // screen is stopped and resumed while its load is still pending.
        try (Gate gate = new Gate("?league_id=", false)) {
            main.openScreen(SCORES);
            settle();
            controller().pause().stop();
            controller().restart().resume();
            // The response arrives only after the restart; the pager must then get an adapter and
            // hide its progress bar.
            gate.open();
            settle();
        }
        View byDate = main.getSupportFragmentManager().findFragmentByTag("matches")
                .getChildFragmentManager().findFragmentByTag("MATCHES_BY_DATE").getView();
        assertNotNull(((ViewPager) byDate.findViewById(R.id.pager)).getAdapter());
        assertEquals(View.GONE, byDate.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aMatchPageStoppedWhileLoadingLoadsWhenResumedAndKeepsRefreshing() throws Exception {
        // Same pattern for the match page's stream request: the reply is released only after a
        // full stop and resume.
        try (Gate gate = new Gate("/5007/stream", false)) {
            main.onMatchOpened(AppUtils.buildMatchArg("5007", "", "MATCH_FROM_MATCHES"), false);
            settle();
            controller().pause().stop();
            controller().restart().resume();
            gate.open();
            settle();
        }
        View page = main.getSupportFragmentManager().findFragmentByTag("match_page").getView();
        assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());
        TextView home = (TextView) page.findViewById(R.id.home_name);
        String nick = home.getText().toString();
        // A non-empty home name proves the delayed load was applied; the header text is printed if
        // it fails.
        assertTrue(texts(page.findViewById(R.id.top_layout)), !nick.isEmpty());
        home.setText("");
        // After blanking, 61 must bring the name back, which shows that the refresh timer survived
        // the stop and restart.
        later(61);
        assertEquals(nick, home.getText().toString());
    }

    @Test
    public void aRotationWhileTheFirstMatchPageLoadFailsStillClosesThePageWithItsCode() throws Exception {
        // Unlike the resume tests, this gate is built with true, for a first load that fails while
        // the page is rotating.
        try (Gate gate = new Gate("/5007/stream", true)) {
            main.onMatchOpened(AppUtils.buildMatchArg("5007", "", "MATCH_FROM_MATCHES"), false);
            settle();
            // Simulates rotation by passing a copy of the current configuration straight to the
            // activity while the load is held.
            main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
            gate.open();
            // Settles up to 20 times until the page is gone, so a page that never closes fails the
            // assertion below instead of looping forever.
            for (int i = 0; i < 20 && main.getSupportFragmentManager().findFragmentByTag("match_page") != null; i++) settle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("114"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("match_page"));
    }

    @Test
    public void anUpcomingRowReboundToALiveMatchNoLongerOpensPushSettingsFromItsTime() throws Exception {
        // Two standalone pages of the same day, one with every match upcoming and minute 0, one
        // with every match live in its first half at minute 23.
        MatchesByDatePagerFragment upcoming = firstDayAs("upcoming", "not_started", 0, "0");
        MatchesByDatePagerFragment live = firstDayAs("live", "first_half", 1, "23");
        View row = upcoming.listView.getChildAt(1);
        // Before rebinding, the upcoming row's time area does carry a click listener.
        assertTrue(row.findViewById(R.id.match_time_layout).hasOnClickListeners());

        // Rebinds the upcoming row's view through the live page's adapter, as list view recycling
        // would; the listener must be cleared.
        live.adapter.getView(1, row, live.listView);
        row.findViewById(R.id.match_time_layout).performClick();
        settle();
        assertNull(find(main.getSupportFragmentManager(), MatchNotificationsDialog.class));
    }

    /** A page of the first match day with every match in the given state. */
    private MatchesByDatePagerFragment firstDayAs(String tag, String status, int inProgress, String minute) throws Exception {
        // Rewrites the day's JSON in four steps: every status, every single-digit in_progress,
        // every is_half_time set to 0, and every quoted current_minute. For example
        // "current_minute":"45" becomes "current_minute":"23" when minute is "23".
        String day = new Gson().toJson(Application.getTeamManager().getMatchesInformation(ApiClient.FetchSource.FROM_NETWORK)
                        .getMatchDays().get(0).getListOfMatchesByLeagues())
                .replaceAll("\"status\":\"[a-z_]*\"", "\"status\":\"" + status + "\"")
                .replaceAll("\"in_progress\":\\d", "\"in_progress\":" + inProgress)
                .replaceAll("\"is_half_time\":\\d", "\"is_half_time\":0")
                .replaceAll("\"current_minute\":\"\\d+\"", "\"current_minute\":\"" + minute + "\"");
        List<MatchesInformation.MatchDay.Matches> matches = new Gson().fromJson(day, new TypeToken<List<MatchesInformation.MatchDay.Matches>>() {
        }.getType());
        main.getSupportFragmentManager().beginTransaction()
                .add(R.id.content, MatchesByDatePagerFragment.newInstance(matches, 0, 0, false, -1, "-1", "-1"), tag).commit();
        settle();
        MatchesByDatePagerFragment page = (MatchesByDatePagerFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        layout(page.getView());
        return page;
    }

    @Test
    public void aMatchWithoutDetailsOpensTheNoInfoPageWhoseVoteRowVotesAndReminderHandsTheTeamsOn() throws Exception {
        AppPreferences.getInstance(main).setAppVbetsSupportiveStatus(true); // the splash's init params
        // Fetches the same match's overview directly so its team abbreviations and ids can be
        // compared with what the page shows.
        LiveMatchDetails.Stream stream = Application.getTeamManager().getLiveMatchDetails("5009", ApiClient.FetchSource.FROM_NETWORK).getOverview();
        main.onMatchOpened(AppUtils.buildMatchArg("5009", "", "MATCH_FROM_MATCHES"), false);
        settle();
        View page = find(main.getSupportFragmentManager(), MatchNoInfoFragment.class).getView();
        assertTrue(texts(page).contains(stream.getHome().getAbbrev() + "|"));
        // The away vote button stores "2" for match 5009 in the user's saved bets.
        page.findViewById(R.id.away_team_bet).performClick();
        assertEquals("2", AppPreferences.getInstance(main).getFtb90UserBets().get(5009));

        // The reminder button opens the push dialog with the match id and both team ids taken from
        // the stream.
        page.findViewById(R.id.pn_settings_reminder).performClick();
        settle();
        Bundle args = find(main.getSupportFragmentManager(), MatchNotificationsDialog.class).getArguments();
        assertEquals(5009, args.getInt("match_id"));
        assertEquals(Integer.parseInt(stream.getHome().getId()), args.getInt("match_home_id"));
        assertEquals(Integer.parseInt(stream.getAway().getId()), args.getInt("match_away_id"));
    }

    @Test
    public void aMatchsOwnPushSettingsWinOverItsTeamsAndSetThePushTags() {
        FollowStore store = FollowStore.getInstance();
        // Before any save, match 5009 with teams 11 and 13 is not followed.
        assertTrue(!store.isFollowing("11", "13", 86400, 5009));
        UAMatchTagData goals = new UAMatchTagData(false, false, false, true, false, false, false);
        // Saving match-level tag data alone, with null for the second argument, is enough to
        // follow the match and set its push tag.
        store.saveMatchTags(goals, null, 5009, 86400);
        assertTrue(store.isFollowing("11", "13", 86400, 5009));
        assertTrue(com.urbanairship.UAirship.shared().getPushManager().getTags().contains("match_5009_3"));
        // Saving empty tag data with an empty map stops following, so the match's own settings
        // decide the result either way.
        store.saveMatchTags(new UAMatchTagData(), new HashMap<Integer, UAMatchTagData>(), 5009, 86400);
        assertTrue(!store.isFollowing("11", "13", 86400, 5009));
    }
}
