/*
 * Drives the standings and stats screens of a running MainActivity under Robolectric, and each
 * test starts and stops it through MatchTestSupport. Most tests open a screen with openScreen,
 * wait with settle, then walk the fragments under a known tag and compare the rendered texts. The
 * knockout test instead builds one round from JSON with Gson and adds its fragment directly. The
 * loading tests hold a request behind a Gate while they pause, stop, rotate or restart the
 * activity, and release it before checking that pages were built.
 */
package com.garvonor.app;

import static com.garvonor.app.MatchTestSupport.controller;
import static com.garvonor.app.MatchTestSupport.STANDINGS;
import static com.garvonor.app.MatchTestSupport.STATS;
import static com.garvonor.app.MatchTestSupport.find;
import static com.garvonor.app.MatchTestSupport.later;
import static com.garvonor.app.MatchTestSupport.layout;
import static com.garvonor.app.MatchTestSupport.settle;
import static com.garvonor.app.MatchTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvonor.app.MatchTestSupport.Gate;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.data.model.Knockouts;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.quantum.ftb90.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubserver.StubServerApp;

/** League tables, a cup's groups and knockouts, and player stats, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class TablesStatsTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = MatchTestSupport.start();
    }

    @org.junit.After
    public void stop() {
        MatchTestSupport.stop();
    }

    private ViewPager tables() throws InterruptedException {
        main.openScreen(STANDINGS);
        settle();
        // Each step is unchecked, so a missing "table" fragment or view fails with a
        // NullPointerException rather than an assertion message.
        return (ViewPager) main.getSupportFragmentManager().findFragmentByTag("table").getView().findViewById(R.id.pager);
    }

    @Test
    public void tablesOpenOnTheUsersLeagueWhereATeamRowOpensThatTeamsFeed() throws Exception {
        ViewPager pager = tables();
        // The pager must open on the user's league page, not merely on page 0.
        assertEquals("Northmere League", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        ListView table = null;
        // Pages not yet created have no view and are skipped; if no page shows "Ashbourne", table
        // stays null and the click below throws.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("table").getChildFragmentManager().getFragments()) {
            View v = f.getView();
            if (f instanceof TableFragment && v != null) {
                // Laid out first so the ListView has child rows whose texts can be read.
                layout(v);
                if (texts(v).contains("Ashbourne")) table = (ListView) v.findViewById(R.id.recycler_view);
            }
        }
        table.performItemClick(table.getChildAt(0), 0, 0);
        later(1);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("team_or_league"));
    }

    @Test
    public void aCupShowsItsGroupsAndItsKnockoutRound() throws Exception {
        ViewPager pager = tables();
        // Every matching title moves the pager, so the last match wins; with no match the current
        // page stays.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).toString().equals("Garvon Cup")) pager.setCurrentItem(i);
        }
        settle();
        TabsFragment cup = find(main.getSupportFragmentManager(), TabsFragment.class);
        View groups = find(cup.getChildFragmentManager(), TableFragment.class).getView();
        layout(groups);
        // The failure message is the rendered text, so a mismatch shows what the groups page
        // actually held.
        assertTrue(texts(groups), texts(groups).contains("Group A|") && texts(groups).contains("Group B|"));
        ((ViewPager) cup.getView().findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        View finalRound = find(cup.getChildFragmentManager(), KnockoutFragment.class).getView();
        layout(finalRound);
        // Expects a team text, a separate " - " text, a second team, another " - ", then a word,
        // two digits and four digits, each ended by a bar.
        assertTrue(texts(finalRound), texts(finalRound).matches("\\w.*\\| - \\|\\w.*\\| - \\|\\w+ \\d\\d \\d{4}\\|"));
    }

    @Test
    public void knockoutRowsShowScoresPenaltiesAndTheWinnerOrLiveAndOpenTheirMatch() throws Exception {
        // Template fields in order: match id, score, status, in_progress flag, then an optional
        // extra field that must bring its own leading comma.
        String match = "{'match_id':%d,'home':'Ashbourne Vale FC','away':'Corvin Harbour','has_teams':true,'score':'%s','status':'%s','in_progress':%d,'start_time':'1700000000'%s}";
        // The naming policy maps keys such as match_id and penalty_score onto camel-case fields;
        // single quotes become double quotes first so the JSON parses.
        Knockouts.CupKnockout.Level level = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson(
                ("{'name':'Semi-finals','matches':[" + String.format(match, 5001, "1 - 1", "finished", 0, ",'penalty_score':'3-4'")
                        + "," + String.format(match, 5007, "0 - 1", "first_half", 1, "") + "]}").replace('\'', '"'),
                Knockouts.CupKnockout.Level.class);
        // Hosting the fragment alone under "round" tests its rows without going through the tables
        // screen.
        main.getSupportFragmentManager().beginTransaction().add(R.id.content, KnockoutFragment.newInstance(level), "round").commit();
        settle();
        View round = main.getSupportFragmentManager().findFragmentByTag("round").getView();
        layout(round);
        ListView list = (ListView) round.findViewById(R.id.recycler_view);
        // Doubled bars are collapsed so that empty texts vanish. The 1 - 1 draw with penalties 3-4
        // must show (3) and (4) and name Corvin Harbour as the winner.
        assertEquals("Ashbourne Vale FC|(3)|1|Corvin Harbour|(4)|1|Corvin Harbour|", texts(list.getChildAt(0)).replace("||", "|"));
        // A match in progress shows the live text where a winner would be and hides the penalty
        // view.
        assertEquals(main.getString(R.string.live_match), ((TextView) list.getChildAt(1).findViewById(R.id.winner_name)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.upper_penalties).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        // The match id reaches the match page as the string "5001", not as an int.
        assertEquals("5001", main.getSupportFragmentManager().findFragmentByTag("match_page").getArguments().getString("match_id"));
    }

    @Test
    public void statsRankPlayersPerLeagueWithTiedValuesSharingAPosition() throws Exception {
        main.openScreen(STATS);
        settle();
        View stats = main.getSupportFragmentManager().findFragmentByTag("stats").getView();
        assertTrue(((ViewPager) stats.findViewById(R.id.stats_table_pager)).getAdapter().getCount() > 0);
        RecyclerView scorers = (RecyclerView) find(main.getSupportFragmentManager(), StatsTableFragment.class).getView().findViewById(R.id.recycler_view);
        layout(scorers);
        int ties = 0;
        // Row i must show position i+1 unless its value equals the previous row's, in which case
        // it repeats that position. For values 5,4,4,3 the positions are 1,2,2,4. Row 0 is not
        // checked.
        for (int i = 1; i < scorers.getChildCount(); i++) {
            View prev = scorers.getChildAt(i - 1), row = scorers.getChildAt(i);
            boolean tie = value(prev, R.id.value).equals(value(row, R.id.value));
            ties += tie ? 1 : 0;
            assertEquals(texts(scorers), tie ? value(prev, R.id.position) : String.valueOf(i + 1), value(row, R.id.position));
        }
        // At least one tie is required, so the data really tests the shared-position rule.
        assertTrue(texts(scorers), ties > 0);
    }

    @Test
    public void tablesStoppedWhileLoadingAreBuiltWhenTheScreenStartsAgain() throws Exception {
        View tables = stoppedWhileLoadingThenStarted(STANDINGS, "/tables/", "table");
        assertTrue(pages(tables, R.id.pager) > 0);
        // A hidden progress bar shows the held response was applied rather than left pending.
        assertEquals(View.GONE, tables.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void statsStoppedWhileLoadingAreShownWhenTheScreenStartsAgain() throws Exception {
        View stats = stoppedWhileLoadingThenStarted(STATS, "/stats/", "stats");
        assertTrue(pages(stats, R.id.stats_table_pager) > 0);
        assertEquals(View.GONE, stats.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void aRotationWhileStatsLoadWaitsForTheStatsToBeShown() throws Exception {
        try (Gate gate = new Gate("/stats/", false)) {
            main.openScreen(STATS);
            settle();
            // The current configuration is passed back as a copy, so the activity handles a change
            // without being recreated.
            main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
            gate.open();
            settle();
        }
        View stats = main.getSupportFragmentManager().findFragmentByTag("stats").getView();
        assertTrue(pages(stats, R.id.stats_table_pager) > 0);
    }

    private static int pages(View screen, int pagerId) {
        ViewPager pager = (ViewPager) screen.findViewById(pagerId);
        // A missing adapter counts as zero pages, so the caller's assertion fails cleanly instead
        // of throwing.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private static String value(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the screen, stops the activity while the screen's request is held, lets it go, then starts the activity again. */
    private View stoppedWhileLoadingThenStarted(int screen, String request, String tag) throws Exception {
        try (Gate gate = new Gate(request, false)) {
            main.openScreen(screen);
            // Settling here lets the screen send its request before the stop, so the response
            // arrives only while the activity is stopped.
            settle();
            controller().pause().stop();
            gate.open();
            settle();
            // Restart and resume come after the response has been released and settled.
            controller().restart().resume();
            settle();
        }
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }
}
