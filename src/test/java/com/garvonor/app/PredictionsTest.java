/*
 * Robolectric tests of the predictions screen (VBETS), run with the stub server app. Before each
 * test the app is started through MatchTestSupport.start with the first team chosen, and after
 * each test MatchTestSupport.stop destroys the activity. open() switches MainActivity to the
 * screen, waits, and lays out the fragment tagged "vbets" so its rows can be read. In the
 * signed-in tests, initParams runs and settles before login, and the expected numbers are computed
 * from the server's own data rather than written in.
 */
package com.garvonor.app;

import static com.garvonor.app.MatchTestSupport.controller;
import static com.garvonor.app.MatchTestSupport.VBETS;
import static com.garvonor.app.MatchTestSupport.layout;
import static com.garvonor.app.MatchTestSupport.settle;
import static com.garvonor.app.MatchTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garvonor.app.MatchTestSupport.Gate;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.data.ApiClient;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LiveMatchDetails;
import com.garvonor.data.model.Match;
import com.quantum.ftb90.R;
import com.facebook.login.widget.LoginButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServerApp;

/** The predictions screen from the drawer, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class PredictionsTest {

    private MainActivity main;
    private GarvonorClient client;

    @Before
    public void start() throws Exception {
        main = MatchTestSupport.start();
        client = Application.getTeamManager();
    }

    @org.junit.After
    public void stop() {
        MatchTestSupport.stop();
    }

    /**
     * Returns the predictions fragment's root view after laying it out at 1080x4000; a ListView
     * only creates the child rows that getChildAt returns during layout.
     */
    private View open() throws InterruptedException {
        main.openScreen(VBETS);
        settle();
        View v = main.getSupportFragmentManager().findFragmentByTag("vbets").getView();
        layout(v);
        return v;
    }

    @Test
    public void signedOutTheScreenOffersTheLoginButton() throws Exception {
        client.logout();
        View v = open();
        assertEquals(View.VISIBLE, v.findViewById(R.id.sticky_not_logged_in).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.sticky_logged_in).getVisibility());
        assertTrue(v.findViewById(R.id.fb_button_connect) instanceof LoginButton);
    }

    @Test
    public void signedInTheScreenListsTheLatestPredictionsWithTheHitRateThenMatchesToVoteOnWithBetVia() throws Exception {
        com.garvonor.app.common.AppUtils.initParams(client, AppPreferences.getInstance(main), main.getString(R.string.init_params_app_name), null);
        settle();
        client.login("77", "token");
        String user = client.getAccount().getUser().getId();
        // Two bets by the signed-in user: "2" on match 5001 and "1" on match 5009.
        client.postUserMatchBet(user, "5001", "2");
        client.postUserMatchBet(user, "5009", "1");
        LiveMatchDetails.Stream decided = client.getLiveMatchDetails("5001", ApiClient.FetchSource.FROM_NETWORK).getOverview();
        // The bet on 5001 counts as a hit when the away score is higher. A 0-1 score gives hit
        // true, so the screen must show "1/2" and "100%"; a 2-1 score gives "0/2" and "0%".
        boolean hit = Integer.parseInt(decided.getCurrentScore().getHomeScore()) < Integer.parseInt(decided.getCurrentScore().getAwayScore());
        int upcoming = 0;
        // Counts the upcoming matches other than 5009, which already carries a bet. With three
        // such matches the list is expected to hold 2 + 2 + 3 + 1 = 8 rows.
        for (Match m : client.getUpcomingMatches(ApiClient.FetchSource.FROM_NETWORK).getUpcomingMatchesList()) {
            upcoming += m.getMatchId() == 5009 ? 0 : 1;
        }

        View v = open();
        assertEquals((hit ? "1" : "0") + "/2", ((TextView) v.findViewById(R.id.prediction_count)).getText().toString());
        assertEquals(hit ? "100%" : "0%", ((TextView) v.findViewById(R.id.success_rate)).getText().toString());
        ListView list = (ListView) v.findViewById(R.id.pinned_list_view);
        assertEquals(2 + 2 + upcoming + 1, list.getAdapter().getCount());
        // Row 1 is the bet on 5001, marked by its outcome; row 2 is the pending bet on 5009; row 3
        // is the "predict now" row; row 4 is the first match to vote on.
        assertEquals(hit ? R.drawable.v_icon : R.drawable.x_icon, icon(list.getChildAt(1)));
        assertEquals(R.drawable.timer_icon, icon(list.getChildAt(2)));
        assertTrue(texts(list.getChildAt(2)), texts(list.getChildAt(2)).contains("Delmont|vs|Ashbourne|"));
        assertEquals(main.getString(R.string.predict_now), texts(list.getChildAt(3)).replace("|", ""));

        View row = list.getChildAt(4);
        // Voting home on a votable row reveals its "bet via" layout, and that link opens the
        // browser on an address ending in /articles/1001.
        row.findViewById(R.id.home_team_bet).performClick();
        settle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.bet_via_layout).getVisibility());
        row.findViewById(R.id.bet_via).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/articles/1001"));
    }

    @Test
    public void theSignedOutScreenComesBackWhenTheActivityIsRecreated() throws Exception {
        client.logout();
        open();
        // recreate replaces the activity, so main and the fragment are fetched again from the new
        // instance.
        main = controller().recreate().get();
        settle();
        View v = main.getSupportFragmentManager().findFragmentByTag("vbets").getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.sticky_not_logged_in).getVisibility());
        assertTrue(v.findViewById(R.id.fb_button_connect) instanceof LoginButton);
    }

    @Test
    public void aLoadThatFailsAfterTheScreenWasClosedIsDropped() throws Exception {
        com.garvonor.app.common.AppUtils.initParams(client, AppPreferences.getInstance(main), main.getString(R.string.init_params_app_name), null);
        settle();
        client.login("77", "token");
        // Holds every request whose address contains "upcoming_matches" and, once opened, fails it
        // with an IOException. The fragment is removed while the request is held, and only then is
        // the failure let through. Closing the Gate opens it and takes it off the app's HTTP
        // client, so later requests are not held.
        try (Gate gate = new Gate("upcoming_matches", true)) {
            open();
            main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentByTag("vbets")).commit();
            settle();
            gate.open();
            settle();
        }
        // A failure that arrives after the screen is gone must not reach the user as a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the row's prediction icon was
     * created from.
     */
    private static int icon(View betRow) {
        return shadowOf(((ImageView) betRow.findViewById(R.id.prediction_icon)).getDrawable()).getCreatedFromResId();
    }
}
