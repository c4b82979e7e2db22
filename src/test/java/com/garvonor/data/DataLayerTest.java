package com.garvonor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.garvonor.app.Application;
import com.garvonor.data.ApiClient.FetchSource;
import com.garvonor.data.model.Categories;
import com.garvonor.data.model.FeedDataListFromApi;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServerApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class DataLayerTest {

    private GarvonorClient client;

    @Before
    public void chooseTeam() throws Exception {
        client = Application.getTeamManager();
        client.refreshLeagues();
        client.buildIdIndexes();
        client.selectTeam(client.getTeamById("11"), false);
    }

    private FeedDataListFromApi teamFeedPage(int page, FetchSource source) throws ApiException {
        return client.getTeamFeed("11", false, page, null, null, null, null, source, client.getTeam().getSupportedLanguages());
    }

    /** A feed page is read from the cache only after the network has given it. */
    @Test
    public void feedPageComesFromTheCacheAfterTheNetwork() throws Exception {
        try {
            teamFeedPage(2, FetchSource.FROM_CACHE);
            fail("expected a cache miss");
        } catch (ApiException expected) {
        }
        int fromNetwork = teamFeedPage(2, FetchSource.FROM_NETWORK).getFeedItemArrayList().size();
        assertEquals(fromNetwork, teamFeedPage(2, FetchSource.FROM_CACHE).getFeedItemArrayList().size());
    }

    /** A reply whose status is not "success" is an error, not data. */
    @Test(expected = ApiException.class)
    public void unknownMatchIsAnError() throws Exception {
        client.getLiveMatchDetails("999999", FetchSource.FROM_NETWORK);
    }

    /** A client of a new process knows the chosen team only from the preferences. */
    @Test
    public void newProcessReadsTheStoredTeam() throws Exception {
        GarvonorClient fresh = new GarvonorClient();
        fresh.init(RuntimeEnvironment.getApplication());
        assertFalse(fresh.getUpcomingMatches(FetchSource.FROM_NETWORK).getUpcomingMatchesList().isEmpty());
        fresh = new GarvonorClient();
        fresh.init(RuntimeEnvironment.getApplication());
        fresh.getLeagueFeed(FetchSource.FROM_NETWORK, "101", Arrays.asList("en"));
    }

    /** Reactions sent to the counter come back per answer, and summed with reads and shares per post. */
    @Test
    public void reactionsReachTheCounts() throws Exception {
        client.sendReaction("u1", "9001", "3", "2");
        client.sendReaction("u2", "9001", "3", "2");
        client.sendReaction("u3", "9001", "3", "5");
        assertEquals(Integer.valueOf(2), client.getReactions("9001", FetchSource.FROM_NETWORK).get("answer_2"));
        HashMap<String, String> counts = client.getReactionCounts(new ArrayList<>(List.of("9001")));
        assertEquals("3", counts.get("PostReactions_9001"));
    }

    /** Categories read twice from the same reply are equal even when they have no image. */
    @Test
    public void categoriesWithoutImagesParsedFromTheSameJsonAreEqual() {
        String json = "{\"categories\":[{\"name\":\"news\",\"text\":\"News\"},{\"name\":\"videos\",\"text\":\"Videos\"}]}";
        Categories first = new Gson().fromJson(json, Categories.class);
        Categories second = new Gson().fromJson(json, Categories.class);
        assertEquals(first.getCategories().get(0), second.getCategories().get(0));
        assertEquals(first, second);
    }
}
