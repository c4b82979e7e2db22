package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stub server over plain HTTP, as the app's ApiClient calls it. */
public class StubServerTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = "http://127.0.0.1:" + StubServer.start(0) + "/";
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The "data" of a mobile API reply, after checking its envelope. */
    private static JsonObject api(String path) throws Exception {
        JsonObject reply = JsonParser.parseString(get("api/v7/" + path)).getAsJsonObject();
        assertEquals("success", reply.get("status").getAsString());
        return reply.getAsJsonObject("data");
    }

    @Test
    public void feedPagesAreFilteredByTeamAndPagedNewestFirst() throws Exception {
        Set<String> seen = new HashSet<>();
        long last = Long.MAX_VALUE;
        for (int page = 1; page <= 3; page++) {
            for (JsonElement item : api("feed/en/team/21?user_team=21&next_page=" + page).getAsJsonArray("feed")) {
                JsonObject article = item.getAsJsonObject().getAsJsonObject("article");
                if (article == null) continue;
                assertEquals("21", article.get("team").getAsString());
                assertTrue(seen.add(article.get("id").getAsString()));
                long created = article.get("created_at").getAsLong();
                assertTrue(created <= last);
                last = created;
            }
        }
        assertEquals(2, seen.size());
        JsonArray analysis = api("feed/en/category/analysis/league/101?user_team=11&next_page=1").getAsJsonArray("feed");
        assertEquals(2, analysis.size());
        for (JsonElement item : analysis)
            assertTrue(item.getAsJsonObject().getAsJsonObject("article").has("post_match"));
    }

    @Test
    public void liveMatchStreamCountsOnlyWhatHasBeenPlayed() throws Exception {
        JsonObject details = api("matches/en/5007/stream");
        JsonObject stream = details.getAsJsonObject("stream");
        assertEquals("First half", stream.get("status").getAsString());
        assertEquals("1", stream.getAsJsonObject("current_score").get("home").getAsString());
        assertEquals("0", stream.getAsJsonObject("current_score").get("away").getAsString());
        JsonArray events = details.getAsJsonArray("events");
        assertEquals("yellow_card", events.get(0).getAsJsonObject().get("event").getAsString());
        assertEquals("Enetpulse::Event", events.get(events.size() - 1).getAsJsonObject().get("event").getAsString());
        assertEquals(11, details.getAsJsonObject("stats").getAsJsonObject("home").getAsJsonArray("values").size());
        assertEquals("Finished", api("matches/en/5001/stream").getAsJsonObject("stream").get("status").getAsString());
    }

    @Test
    public void tablesRankTeamsByPointsFromFinishedMatches() throws Exception {
        JsonObject league = api("tables/en").getAsJsonArray("tables").get(0).getAsJsonObject();
        int played = 0, previous = Integer.MAX_VALUE;
        for (JsonElement t : league.getAsJsonArray("teams")) {
            JsonObject row = t.getAsJsonObject();
            int points = row.get("points").getAsInt();
            assertEquals(3 * row.get("wins").getAsInt() + row.get("draws").getAsInt(), points);
            assertTrue(points <= previous);
            previous = points;
            played += row.get("games_played").getAsInt();
        }
        assertEquals(12, played); // six finished league matches; the two live ones do not count yet
    }

    @Test
    public void votesReachTheDistribution() throws Exception {
        assertEquals("{}\n", get("get?key=MatchVbetsDistribution_5010"));
        get("vbet?match=5010&bet_on=x&app_name=11");
        get("vbet?match=5010&bet_on=x");
        get("vbet?match=5010&bet_on=1");
        assertEquals("error", JsonParser.parseString(get("vbet?match=5010&bet_on=3")).getAsJsonObject().get("status").getAsString());
        JsonObject counts = JsonParser.parseString(get("get?key=MatchVbetsDistribution_5010&app_name=11")).getAsJsonObject();
        assertEquals("2", counts.get("x").getAsString());
        assertEquals("1", counts.get("1").getAsString());
        assertEquals(2, counts.size());
    }
}
