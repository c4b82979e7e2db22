package com.garvonor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedItemList;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static final String FEED_PAGE = "{\"status\":\"success\",\"message\":\"\",\"data\":{"
            + "\"feed\":[{\"article\":{\"id\":\"11\",\"title\":\"Derby won late\",\"article_url\":\"http://x/11\","
            + "\"author\":{\"id\":\"3\",\"name\":\"Ann\"},\"article_type\":\"Reader\",\"created_at\":\"2024-03-01\"}},"
            + "{\"tweet\":{\"id\":\"12\",\"text\":\"What a goal\",\"nick_name\":\"club\",\"twitter_id\":\"99\"}}],"
            + "\"answers\":[{\"id\":\"1\",\"text\":\"Wow\"}]}}";

    @Test
    public void responseCacheMissesThenHits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApiClient2 client = new ApiClient2(context);
        String url = "http://cache.test/tables/en";
        try {
            client.requestInternal(url, ApiClient.FetchSource.FROM_CACHE, false, true);
            fail("expected a cache miss");
        } catch (IOException e) {
            assertEquals("Not in cache", e.getMessage());
        }
        client.saveToCache("{\"status\":\"success\",\"data\":{\"n\":4}}", client.appendSuffix(client.appendAppName(url, true)));
        JsonElement data = (JsonElement) client.requestInternal(url, ApiClient.FetchSource.FROM_CACHE, false, true);
        assertEquals(4, data.getAsJsonObject().get("n").getAsInt());
    }

    @Test
    public void feedPageParsesIntoFeedItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setFavoriteTeamName("{\"id\":\"7\",\"name\":\"Rovers\"}");
        ApiClient api = new ApiClient(context, "en");
        Field base = ApiClient.class.getDeclaredField("apiBaseUrl");
        base.setAccessible(true);
        String lang = Application.getTeamManager().getSessionToken();
        String url = base.get(api) + "feed/" + lang + "/team/7?user_team=7&next_page=1";
        ApiClient2 cache = new ApiClient2(context);
        cache.saveToCache(FEED_PAGE, cache.appendSuffix(cache.appendAppName(url, true)));

        FeedDataListFromApi page = api.getFeedPage("7", false, 1, null, null,
                ApiClient.FetchSource.FROM_CACHE, Collections.singletonList(lang));
        FeedItemList items = new FeedItemList(page);

        assertEquals(2, items.getFeedItemArrayList().size());
        assertTrue(items.getFeedItemArrayList().get(0) instanceof ArticleDataItem);
        assertTrue(items.getFeedItemArrayList().get(1) instanceof TweetDataItem);
        assertEquals("Derby won late", items.getFeedArticleArrayList().get(0).getArticle().getTitle());
        assertEquals(1, items.getReactions().size());
    }
}
