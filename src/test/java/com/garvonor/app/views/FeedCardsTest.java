/*
 * Starts a local stub server, selects the first league's first team and builds MainActivity, whose
 * feeds then load from that server. Each test uses first to poll every feed RecyclerView in the
 * window until a row of the wanted view type appears; first also stores that feed's list and
 * adapter, which row and bindText then use. A test then scrolls the row into view and checks its
 * bound text, what a tap opens, or that its counts match the stub server's counter keys. The
 * server is stopped after each test.
 */
package com.garvonor.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonor.app.Application;
import com.garvonor.app.MainActivity;
import com.garvonor.app.adapters.FeedAdapter;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.garvonor.data.model.dataItems.VideoDataItem;
import com.garvonor.data.model.dataItems.VideoGalleryDataItem;
import com.quantum.ftb90.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The phone feed from the app's start against the server replacement: its cards, their taps and
 * the counter service's counts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {

    private String base;
    private MainActivity main;
    private RecyclerView list;
    private FeedAdapter adapter;

    @Before
    public void start() throws Exception {
        int port = Integer.parseInt(Application.getAppContext().getString(R.string.dev_server_port));
        // This setup binds only once; it has no retry loop.
        base = "http://127.0.0.1:" + StubServer.start(port) + "/";
        GarvonorClient client = Application.getTeamManager();
        client.refreshLeagues();
        client.selectTeam(client.getLeagues().get(0).getTeams().get(0), false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void cardsShowTheirData() throws Exception {
        // Each check compares a card's shown text with the same item's model data.
        ArticleDataItem article = (ArticleDataItem) first(FeedDataItem.ViewType.ARTICLE_VIEW_TYPE);
        assertEquals(article.getArticle().getTitle(), text(row(article), com.facebook.R.id.title));
        TweetDataItem tweet = (TweetDataItem) first(FeedDataItem.ViewType.TWEET_WITH_IMAGE_VIEW_TYPE);
        assertEquals("@" + tweet.getTweet().getNickName(), text(row(tweet), R.id.twitter_nick_name));
        VideoDataItem video = (VideoDataItem) first(FeedDataItem.ViewType.VIDEO_SINGLE_ITEM_VIEW);
        assertEquals(video.getVideoData().getTitle(), text(row(video), com.facebook.R.id.title));
        VideoGalleryDataItem gallery = (VideoGalleryDataItem) first(FeedDataItem.ViewType.VIDEOS_PAGER_ITEM_VIEW);
        RecyclerView videos = (RecyclerView) row(gallery).findViewById(R.id.recyclerview);
        // The gallery's inner list must have one item per gallery video.
        assertEquals(gallery.getVideoGallery().size(), videos.getAdapter().getItemCount());
        MatchDataItem match = (MatchDataItem) first(FeedDataItem.ViewType.MATCH_FEED_ITEM_VIEW);
        assertTrue(text(row(match), R.id.match_status).length() > 0);
    }

    @Test
    public void tapsOpenPostPagerTweetPageAndMatchPage() throws Exception {
        FragmentManager fm = main.getSupportFragmentManager();
        row(first(FeedDataItem.ViewType.ARTICLE_VIEW_TYPE)).performClick();
        idle();
        assertNotNull("post pager", fm.findFragmentByTag("posts"));
        // Removes the post pager so the next "posts" lookup can only find the page the tweet tap
        // opens.
        fm.beginTransaction().remove(fm.findFragmentByTag("posts")).commitNow();
        // Real wait before the next tap, which the looper idle alone does not provide.
        Thread.sleep(600);
        idle();
        row(first(FeedDataItem.ViewType.TWEET_WITH_IMAGE_VIEW_TYPE)).performClick();
        idle();
        assertNotNull("tweet page", fm.findFragmentByTag("posts"));
        row(first(FeedDataItem.ViewType.MATCH_FEED_ITEM_VIEW)).performClick();
        idle();
        // A match tap is accepted if it opened either a match page or the matches screen.
        assertTrue("match page", fm.findFragmentByTag("match_page") != null || fm.findFragmentByTag("matches") != null);
    }

    @Test
    public void tweetTagOpensItsPageAndLinkTheBrowser() throws Exception {
        TweetDataItem tweet = (TweetDataItem) first(FeedDataItem.ViewType.TWEET_WITH_IMAGE_VIEW_TYPE);
        // Expects exactly two clickable spans, the hashtag first and the link second.
        Spanned text = (Spanned) bindText(tweet, "See #matchday http://example.org/x");
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        View view = row(tweet).findViewById(R.id.twitter_text);
        spans[0].onClick(view);
        idle();
        // The hashtag span leads to a Twitter search URL, with "#" encoded as %23, opened in the
        // "posts" page.
        assertEquals("https://mobile.twitter.com/search?q=%23matchday", tweet.getTheUrlToLoad(main));
        assertNotNull("tweet tag page", main.getSupportFragmentManager().findFragmentByTag("posts"));
        spans[1].onClick(view);
        // The link span starts an ACTION_VIEW intent for the link itself.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/x", browser.getDataString());
    }

    @Test
    public void articleCountsComeFromTheCounterService() throws Exception {
        ArticleDataItem article = (ArticleDataItem) first(FeedDataItem.ViewType.ARTICLE_VIEW_TYPE);
        // The card's comment count comes from the Post_ key. Its reaction count is the sum of
        // every answer under the PostReactions_ key; for example, answers of 3 and 4 would show
        // "7".
        JsonObject post = JsonParser.parseString(get(base + "get?key=Post_" + article.getId())).getAsJsonObject();
        int reactions = 0;
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(get(base + "get?key=PostReactions_" + article.getId())).getAsJsonObject().entrySet()) {
            reactions += e.getValue().getAsInt();
        }
        View row = row(article);
        assertEquals(post.get("comments").getAsString(), text(row, R.id.count_comments));
        assertEquals(Integer.toString(reactions), text(row, R.id.count_reactions));
    }

    /**
     * Sets the tweet model's private field "text" by reflection, then notifies the adapter so the
     * row is bound again with the new text. Returns that bound text so its spans can be checked.
     */
    private CharSequence bindText(TweetDataItem tweet, String text) throws Exception {
        java.lang.reflect.Field f = tweet.getTweet().getClass().getDeclaredField("text");
        f.setAccessible(true);
        f.set(tweet.getTweet(), text);
        adapter.notifyItemChanged(adapter.indexOfPost(tweet.getId()));
        idle();
        return ((TextView) row(tweet).findViewById(R.id.twitter_text)).getText();
    }

    /** The first row of this type in the shown feeds (the team's feed, the league's beside it); its feed becomes list. */
    private FeedDataItem first(FeedDataItem.ViewType type) {
        // Feeds load asynchronously, so all feeds are scanned up to 300 times with an idle between
        // scans. Feeds are checked in view-tree order, and the first match stops the search.
        for (int tries = 0; tries < 300; tries++) {
            List<RecyclerView> feeds = new ArrayList<>();
            findFeeds(main.getWindow().getDecorView(), feeds);
            for (RecyclerView feed : feeds) {
                FeedAdapter a = (FeedAdapter) feed.getAdapter();
                for (int i = 0; i < a.getItemCount(); i++) {
                    if (a.getViewType(i) == type) {
                        list = feed;
                        adapter = a;
                        return a.getItemAt(i);
                    }
                }
            }
            idle();
        }
        throw new AssertionError("no " + type + " row in the feeds");
    }

    /** The row's view, scrolled into place. */
    private View row(FeedDataItem item) {
        int position = -1;
        // Matches by identity, not by equals. The last matching position is the one kept.
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemAt(i) == item) position = i;
        list.scrollToPosition(position);
        idle();
        // The holder exists only because the list was laid out during idle after scrolling.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void idle() {
        // Runs every pending main-looper task, then lays out only the current list at 1080×1920 so
        // its rows get holders. The 30 ms sleep gives network threads real time to finish.
        shadowOf(Looper.getMainLooper()).idle();
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void findFeeds(View view, List<RecyclerView> feeds) {
        // Only RecyclerViews backed by FeedAdapter are collected. Children are still searched, so
        // nested feeds are found too.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FeedAdapter) feeds.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findFeeds(((ViewGroup) view).getChildAt(i), feeds);
        }
    }

    private static String get(String url) throws Exception {
        // The "\A" delimiter reads the whole body as one token, and an empty body gives "".
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
