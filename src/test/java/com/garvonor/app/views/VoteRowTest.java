/*
 * Robolectric tests of the match prediction row, the match and customize-push feed renderers, and
 * match-date wording, all against a stub server started fresh for each test. The setup starts the
 * server on the configured port, selects the first team of the first league, switches betting on
 * in the preferences, builds MainActivity and fetches that team's next match, which most tests
 * then use. Votes go out in the background, so tests poll with idle(), which runs the main looper
 * and sleeps, and read the server's counter directly through counts(). AppPreferences persists
 * across tests, so a test that overwrites stored votes puts them back.
 */
package com.garvonor.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.MainActivity;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.data.ApiClient;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LiveMatchDetails;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.garvonor.data.model.dataItems.RecommendationDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quantum.ftb90.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The prediction row the match screens add (vote 1/X/2, percentages from the counter service, the
 * vote posted), and the match and customize-push renderers' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteRowTest {

    /**
     * Root URL of the stub server, ending in a slash; counts() appends the counter path to it.
     */
    private String base;
    private MainActivity main;
    /**
     * The selected team's next match, taken from the network during setup; its id and teams drive
     * the row and renderer tests.
     */
    private Match next;

    @Before
    public void start() throws Exception {
        // The port comes from a string resource; StubServer.start returns the port it actually
        // listens on, and base is built from that returned value.
        int port = Integer.parseInt(Application.getAppContext().getString(R.string.dev_server_port));
        base = "http://127.0.0.1:" + StubServer.start(port) + "/";
        GarvonorClient client = Application.getTeamManager();
        // Leagues are refreshed first, because the next line indexes into getLeagues().
        client.refreshLeagues();
        client.selectTeam(client.getLeagues().get(0).getTeams().get(0), false);
        // the splash's init params for betting (all of them would also put ad rows in later tests' feeds)
        AppPreferences.getInstance(Application.getAppContext()).setAppVbetsSupportiveStatus(true);
        AppPreferences.getInstance(Application.getAppContext()).setFinalMinuteToBetOnLiveMatch(75);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fetched after the team is selected, so getTeam() already holds the chosen team's id.
        next = client.getTeamMatches(ApiClient.FetchSource.FROM_NETWORK, client.getTeam().getId()).getNextMatch();
    }

    @After
    public void stop() {
        // Stops the server so that the next test's setup can start one on the same port.
        StubServer.stop();
    }

    /**
     * Builds two betting rows for two different matches and votes home in one and draw in the
     * other. Each match must keep its own stored choice. The first row must show the home share as
     * a rounded percentage, and the counter must reach the expected home count. The expected
     * numbers come from the counter as it stands before the vote: if it holds {"1":3,"x":1}, then
     * home is 4, total is 5 and the row must read "ABC : 80%". Closing the row must then hide
     * betting for that match.
     */
    @Test
    public void voteRowVotesShowsPercentagesAndPostsTheVote() throws Exception {
        int id = next.getMatchId();
        LiveMatchDetails.Stream stream = Application.getTeamManager()
                .getLiveMatchDetails(Integer.toString(id), ApiClient.FetchSource.FROM_NETWORK).getOverview();
        // The row is only worth building if the helper would show betting for this stream and
        // match.
        assertTrue(MatchBettingHelper.shouldShowBetting(stream, id));
        JsonObject before = counts(id);
        // The expected home count is the current count plus this test's vote; a missing key counts
        // as zero.
        int home = before.has("1") ? before.get("1").getAsInt() + 1 : 1;
        int total = home + (before.has("x") ? before.get("x").getAsInt() : 0) + (before.has("2") ? before.get("2").getAsInt() : 0);

        FrameLayout page = new FrameLayout(main);
        FrameLayout slot = new FrameLayout(main);
        slot.setId(R.id.item_feed_match_row_betting_id);
        page.addView(slot);
        ListView list = new ListView(main);
        MatchBettingHelper.addBettingRow(LayoutInflater.from(main), page, list, "lineups", stream, id, main, false);
        slot.performClick(); // the header row has no feed to open: the tap does nothing
        // a second match's row, drawn before the vote: its own vote later keeps this one
        int otherId = id == 5010 ? 5009 : 5010;
        FrameLayout otherPage = new FrameLayout(main);
        FrameLayout other = new FrameLayout(main);
        other.setId(R.id.item_feed_match_row_betting_id);
        otherPage.addView(other);
        MatchBettingHelper.addBettingRow(LayoutInflater.from(main), otherPage, new ListView(main), "lineups",
                Application.getTeamManager().getLiveMatchDetails(Integer.toString(otherId), ApiClient.FetchSource.FROM_NETWORK).getOverview(), otherId, main, false);

        slot.findViewById(R.id.home_team_bet).performClick();
        assertEquals("1", AppPreferences.getInstance(main).getFtb90UserBets().get(id));
        other.findViewById(R.id.draw_bet).performClick();
        // Voting in the other row must leave this match's stored "1" untouched.
        assertEquals("1", AppPreferences.getInstance(main).getFtb90UserBets().get(id));
        assertEquals("x", AppPreferences.getInstance(main).getFtb90UserBets().get(otherId));
        TextView homeText = (TextView) slot.findViewById(R.id.home_team_abbrev);
        // At most 200 passes of about 30 ms each, so about six seconds, waiting for the background
        // count to turn the label into a percentage.
        for (int i = 0; i < 200 && !homeText.getText().toString().contains("%"); i++) idle();
        assertEquals(stream.getHome().getAbbrev() + " : " + Math.round(100.0 * home / total) + "%", homeText.getText().toString());
        // The vote is posted in the background, so the counter is polled until its "1" count
        // reaches the expected value; counts() is called again on every pass.
        for (int i = 0; i < 200 && (!counts(id).has("1") || counts(id).get("1").getAsInt() < home); i++) idle();
        assertEquals(home, counts(id).get("1").getAsInt());

        slot.findViewById(R.id.close_bet_view).performClick();
        // After the close button is tapped, the same stream and id no longer qualify for betting.
        assertFalse(MatchBettingHelper.shouldShowBetting(stream, id));
    }

    /**
     * Two holders from one renderer each get their own views: binding the first writes its home
     * abbreviation, and the second, never bound, keeps an empty label.
     */
    @Test
    public void bettingRendererFillsTheRowItBinds() {
        BettingMatchRenderer renderer = new BettingMatchRenderer(main);
        LinearLayout parent = new LinearLayout(main);
        FeedViewHolder first = renderer.createViewHolder(parent, null);
        FeedViewHolder second = renderer.createViewHolder(parent, null);
        first.bind(new MatchDataItem(next), null);
        assertEquals(next.getHomeAbbrev(), ((TextView) first.itemView.findViewById(R.id.home_team_abbrev)).getText().toString());
        assertEquals("", ((TextView) second.itemView.findViewById(R.id.home_team_abbrev)).getText().toString());
    }

    /**
     * With the counter unreachable, the percentages come from the counts stored in the preferences
     * plus the new vote. The stored 1/1/2 becomes 2/1/2 after the home vote, and 2 out of 5 is
     * 40%.
     */
    @Test
    public void voteWhileTheCountsCannotBeFetchedUsesTheStoredCounts() throws Exception {
        int id = next.getMatchId();
        LiveMatchDetails.Stream stream = Application.getTeamManager()
                .getLiveMatchDetails(Integer.toString(id), ApiClient.FetchSource.FROM_NETWORK).getOverview();
        AppPreferences prefs = AppPreferences.getInstance(main);
        Hashtable<Integer, String> bets = prefs.getFtb90UserBets(); // the preferences outlive the test
        // An empty map removes any earlier vote for this match, so the tap counts as a new vote.
        prefs.setFtb90UserBets(new Hashtable<Integer, String>());
        Hashtable<String, Integer> stored = new Hashtable<>();
        stored.put("1", 1);
        stored.put("x", 1);
        stored.put("2", 2);
        prefs.putMatchBetting(stored, id);
        try {
            FrameLayout page = new FrameLayout(main);
            FrameLayout slot = new FrameLayout(main);
            slot.setId(R.id.item_feed_match_row_betting_id);
            page.addView(slot);
            MatchBettingHelper.addBettingRow(LayoutInflater.from(main), page, new ListView(main), "lineups", stream, id, main, false);
            // The server is halted only after the row is built, so only the calls made after the
            // tap find it gone.
            StubServer.halt();
            slot.findViewById(R.id.home_team_bet).performClick();
            TextView homeText = (TextView) slot.findViewById(R.id.home_team_abbrev);
            for (int i = 0; i < 200 && !homeText.getText().toString().contains("%"); i++) idle();
            assertEquals(stream.getHome().getAbbrev() + " : 40%", homeText.getText().toString());
            // The away count stored for the match is still 2, so the fallback has not reset the
            // stored counts.
            assertEquals(Integer.valueOf(2), prefs.getMatchesBettingFtb90().get(id).get("2"));
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so the countdown runs only
            // after earlier queued work, and the test waits up to ten seconds for it.
            CountDownLatch posted = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(posted::countDown); // runs once the vote's failed post is done
            assertTrue(posted.await(10, TimeUnit.SECONDS));
        } finally {
            // Puts the saved votes back even if an assertion failed.
            prefs.setFtb90UserBets(bets);
        }
    }

    /**
     * One holder is bound to the next match and then rebound to the previous match. The score
     * layout, the home name and the home image must all be visible after the second bind, whatever
     * the first bind set.
     */
    @Test
    public void bettingRowReboundToAPreviousMatchShowsItsTeamsAndScore() throws Exception {
        Match previous = Application.getTeamManager()
                .getTeamMatches(ApiClient.FetchSource.FROM_NETWORK, Application.getTeamManager().getTeam().getId()).getPrevMatch();
        FeedViewHolder row = new BettingMatchRenderer(main).createViewHolder(new LinearLayout(main), null);
        row.bind(new MatchDataItem(next), null);
        row.bind(new MatchDataItem(previous), null);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.team_and_score_layout).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.home_team_text).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.home_team_image).getVisibility());
    }

    /**
     * Tapping the customize card's close button must reach the listener's onCustomizePnClicked
     * exactly once. The counter is a one-element array so that the anonymous listener can change
     * it.
     */
    @Test
    public void customizeCardCloseButtonCallsTheFeed() {
        final int[] calls = {0};
        FeedViewHolder card = new CustomizePnRenderer(main).createViewHolder(new LinearLayout(main), new DetailActionListener() {
            public void onRecommendationClick(RecommendationDataItem item) {
            }

            public void onMatchClick(MatchDataItem item) {
            }

            public void onCustomizePnClicked() {
                calls[0]++;
            }

            public void onArticleItemClick(ArticleDataItem item, View view, boolean b) {
            }

            public void onTweetItemClick(TweetDataItem item, View view) {
            }
        });
        card.itemView.findViewById(R.id.close_button).performClick();
        assertEquals(1, calls[0]);
    }

    /**
     * A start time of today must read "today at", and one of tomorrow must read "tomorrow at".
     * Later dates must get neither prefix, including a date with tomorrow's day of the month in a
     * later month and the day after that.
     */
    @Test
    public void matchDateSaysTodayOrTomorrowOnlyForThoseDates() {
        Calendar c = Calendar.getInstance();
        String today = main.getString(R.string.today_at), tomorrow = main.getString(R.string.tomorrow_at);
        assertTrue(MatchFeedRenderer.formatMatchDate(startingAt(c)).startsWith(today));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(MatchFeedRenderer.formatMatchDate(startingAt(c)).startsWith(tomorrow));
        // Tomorrow's day of the month is kept so that the month loop stops on a date that shares
        // it but is not tomorrow.
        int day = c.get(Calendar.DAY_OF_MONTH);
        do c.add(Calendar.MONTH, 1); while (c.get(Calendar.DAY_OF_MONTH) != day);
        String monthLater = MatchFeedRenderer.formatMatchDate(startingAt(c));
        assertFalse(monthLater, monthLater.startsWith(today) || monthLater.startsWith(tomorrow));
        c.add(Calendar.DAY_OF_MONTH, 1);
        String dayAfter = MatchFeedRenderer.formatMatchDate(startingAt(c));
        assertFalse(dayAfter, dayAfter.startsWith(today) || dayAfter.startsWith(tomorrow));
    }

    /**
     * A Match that holds only a start_time, given in whole seconds as a string; Gson leaves every
     * other field at its default.
     */
    private static Match startingAt(Calendar c) {
        return new Gson().fromJson("{\"start_time\":\"" + c.getTimeInMillis() / 1000 + "\"}", Match.class);
    }

    /**
     * Reads the counter's stored value for MatchVbetsDistribution_<id>. The \A delimiter makes the
     * Scanner return the whole body as one token, and an empty body is read as "{}", so callers
     * get an empty object rather than a parse error.
     */
    private JsonObject counts(int matchId) throws Exception {
        try (InputStream in = new URL(base + "get?key=MatchVbetsDistribution_" + matchId).openStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.hasNext() ? s.next() : "{}").getAsJsonObject();
        }
    }

    /**
     * Runs every task queued on the main looper, then sleeps 30 ms to give background threads time
     * to finish; an interrupt is rethrown unchecked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
