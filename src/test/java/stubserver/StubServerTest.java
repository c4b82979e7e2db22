/*
 * Robolectric tests of the stub server's data as the app reads it through GarvonorClient.
 * StubServerApp starts a fresh server when each test's application is created, and team 21 is
 * selected before every test. The tests check that the served data is consistent: feed pages, live
 * match state, the order of match days and leagues, league tables, and the vote counter.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvonor.app.Application;
import com.garvonor.data.ApiClient.FetchSource;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LeaguesTables;
import com.garvonor.data.model.LiveMatchDetails;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.MatchesInformation;
import com.garvonor.data.model.TeamRanking;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedItemList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/** The stub server as the app reaches it: through GarvonorClient and ApiClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class StubServerTest {

    /**
     * The shared app client with team 21 selected, set up again before every test.
     */
    private GarvonorClient client;

    @Before
    public void chooseTeam() throws Exception {
        client = Application.getTeamManager();
        client.refreshLeagues();
        // The id indexes are built before getTeamById is used to look up "21".
        client.buildIdIndexes();
        client.selectTeam(client.getTeamById("21"), false);
    }

    /**
     * Across pages 1 to 3, every article must belong to team 21, no id may appear twice, and
     * creation times must never rise from one item to the next, even across pages. Exactly two
     * distinct articles must be found in total.
     */
    @Test
    public void teamFeedPagesHoldTheTeamsPostsNewestFirst() throws Exception {
        Set<String> seen = new HashSet<>();
        // Starts at the largest long, so the first article always passes the ordering check.
        long last = Long.MAX_VALUE;
        for (int page = 1; page <= 3; page++) {
            FeedItemList items = new FeedItemList(client.getTeamFeed("21", false, page, null, null, null, null,
                    FetchSource.FROM_NETWORK, client.getTeam().getSupportedLanguages()));
            for (ArticleDataItem item : items.getFeedArticleArrayList()) {
                assertEquals("21", item.getArticle().getTeam());
                assertTrue(seen.add(item.getArticle().getId()));
                long created = Long.parseLong(item.getArticle().getCreatedAt());
                assertTrue(created <= last);
                last = created;
            }
        }
        assertEquals(2, seen.size());
    }

    /**
     * Match 5007 is in its first half at 1-0 with 11 home stat values, while match 5001 reports
     * Finished.
     */
    @Test
    public void liveMatchStreamCountsOnlyWhatHasBeenPlayed() throws Exception {
        LiveMatchDetails details = client.getLiveMatchDetails("5007", FetchSource.FROM_NETWORK);
        assertEquals("First half", details.getOverview().getStatus());
        assertEquals("1", details.getOverview().getCurrentScore().getHomeScore());
        assertEquals("0", details.getOverview().getCurrentScore().getAwayScore());
        assertEquals(11, details.getStats().getHomeStats().getValues().size());
        assertEquals("Finished", client.getLiveMatchDetails("5001", FetchSource.FROM_NETWORK).getOverview().getStatus());
    }

    /**
     * The team's league 102 must come first in the leagues order. Within a day, leagues must
     * appear in strictly increasing order. Every day's earliest kickoff must be later than the
     * previous day's latest.
     */
    @Test
    public void matchDaysComeInDateOrderWithTheirLeaguesInLeaguesOrder() throws Exception {
        MatchesInformation info = client.getMatchesInformation(FetchSource.FROM_NETWORK);
        assertEquals(Integer.valueOf(0), info.getLeaguesOrder().get("102")); // the team's league first
        // Starting at zero lets the first day pass the check against the previous day.
        long previousDayEnd = 0;
        for (MatchesInformation.MatchDay day : info.getMatchDays()) {
            long first = Long.MAX_VALUE, last = 0;
            // Starting at -1 lets a league at order 0 come first.
            int order = -1;
            for (MatchesInformation.MatchDay.Matches league : day.getListOfMatchesByLeagues()) {
                assertTrue(info.getLeaguesOrder().get(league.getLeagueId()) > order);
                order = info.getLeaguesOrder().get(league.getLeagueId());
                for (Match m : league.getListOfMatches()) {
                    first = Math.min(first, Long.parseLong(m.getStartTimeInUnixTime()));
                    last = Math.max(last, Long.parseLong(m.getStartTimeInUnixTime()));
                }
            }
            assertTrue(day.getFormattedDate(), first > previousDayEnd);
            previousDayEnd = last;
        }
    }

    /**
     * In the first table, each team's points must be three per win plus one per draw, and rows
     * must never rise in points. Each finished match adds one game to both of its teams, so six
     * matches give twelve games played.
     */
    @Test
    public void tablesRankTeamsByPointsFromFinishedMatches() throws Exception {
        LeaguesTables tables = client.getLeaguesTables(FetchSource.FROM_NETWORK);
        int played = 0, previous = Integer.MAX_VALUE;
        for (TeamRanking row : tables.getLeaguesTables().get(0).getTeams()) {
            assertEquals(3 * row.getWins() + row.getDraws(), row.getPoints());
            assertTrue(row.getPoints() <= previous);
            previous = row.getPoints();
            played += row.getGamesPlayed();
        }
        assertEquals(12, played); // six finished league matches; the live ones do not count yet
    }

    /**
     * Match 5010 starts with no votes. Two draw votes and one home vote are counted, and the vote
     * "3" is dropped, so only the keys "x" and "1" exist afterwards.
     */
    @Test
    public void votesReachTheDistribution() throws Exception {
        assertTrue(client.getMatchBetting("5010").isEmpty());
        client.postMatchBet("5010", "x");
        client.postMatchBet("5010", "x");
        client.postMatchBet("5010", "1");
        client.postMatchBet("5010", "3"); // refused by the counter
        Hashtable<String, Integer> counts = client.getMatchBetting("5010");
        assertEquals(Integer.valueOf(2), counts.get("x"));
        assertEquals(Integer.valueOf(1), counts.get("1"));
        assertEquals(2, counts.size());
    }
}
