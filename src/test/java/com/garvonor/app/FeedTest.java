/*
 * Robolectric tests that run with StubServerApp as the application and start MainActivity as if
 * coming from the splash screen, then check the feeds it builds from the server's replies. Before
 * each test the leagues are refreshed and team 12 is selected. After each test the activity, if
 * one was started, is paused, stopped and destroyed. The helpers find feed pages through the main
 * fragment's child fragment manager and their "postion of feed" argument. waitFor drives the main
 * looper until a condition holds, because feed loading runs in the background.
 */
package com.garvonor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonor.app.adapters.FeedAdapter;
import com.garvonor.app.common.BundleKeys;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.external.TwoWayView;
import com.garvonor.app.util.VerticalViewPager;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LeagueOrCup;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.Team;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.quantum.ftb90.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServerApp;

/**
 * The feed jobs from the app's start against the server replacement: the main screen's feed tabs
 * and their pages, paging, refresh, team and league feeds, taps on cards, counts on cards and the
 * tablet magazine pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class FeedTest {

    /**
     * The selected team whose feed becomes my feed; several tests index tabs and requests by it.
     */
    private static final String TEAM = "12";
    private String base;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // No server is started here; base only points at the port named by the resource.
        base = "http://127.0.0.1:" + Application.getAppContext().getString(R.string.dev_server_port) + "/";
        GarvonorClient client = Application.getTeamManager();
        client.refreshLeagues();
        // The team is selected before startMain, so my feed is built for it.
        client.selectTeam(team(TEAM), false);
    }

    @After
    public void stop() {
        // Tests that never call startMain leave controller null.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void startMain() throws Exception {
        Intent intent = new Intent(Application.getAppContext(), MainActivity.class).putExtra(BundleKeys.FROM_SPLASH, true);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // setup takes the activity from create to visible. Waiting for at least one category tab
        // ensures the league's categories have arrived.
        waitFor(() -> tabs().getCategoryCount() > 0);
    }

    @Test
    public void categoryTabsShowTheirFeeds() throws Exception {
        startMain();
        // league 101's five categories, then my feed and the league overview
        assertEquals(5, tabs().getCategoryCount());
        assertEquals(7, tabs().getFeedCount());
        assertEquals("NEWS", tabs().getPagerAdapter().getPageTitle(0));
        assertEquals("TRANSFERS", tabs().getPagerAdapter().getPageTitle(1));
        pager().setCurrentItem(1);
        // Page 1 counts as loaded once its fragment has a view, an adapter and at least one
        // article row.
        FeedAdapter transfers = adapter(waitFor(() -> loaded(page(1))));
        assertTrue(count(transfers, ArticleDataItem.class) > 0);
        assertEquals(0, count(transfers, TweetDataItem.class)); // tweets are news only
    }

    @Test
    public void firstStartSelectsTheSavedDefaultCategoryTab() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(Application.getAppContext());
        String saved = prefs.getDefaultFeed(); // the preferences outlive the test
        prefs.setDefaultFeed("transfers");
        try {
            startMain();
            assertEquals("TRANSFERS", tabs().getPagerAdapter().getPageTitle(pager().getCurrentItem()));
        } finally {
            // Restored in finally, so a failed assert does not leave "transfers" as the default
            // feed for later tests.
            prefs.setDefaultFeed(saved);
        }
    }

    @Test
    public void teamTabShowsTheTeamsLogo() throws Exception {
        startMain();
        int own = tabs().getCategoryCount(); // my feed: team 12
        // blank is the placeholder shown until the logo loads. waitFor keeps trying while the tab
        // still shows that very bitmap.
        Bitmap blank = ((BitmapDrawable) main.getResources().getDrawable(R.drawable.blank)).getBitmap();
        Bitmap shown = waitFor(() -> {
            ViewGroup strip = (ViewGroup) tabs().getTabStrip().getChildAt(0);
            // The tab strip's first child holds the tabs. Index own, right after the category
            // tabs, is my feed's tab, and its left compound drawable is the logo.
            Bitmap b = ((BitmapDrawable) ((TextView) strip.getChildAt(own)).getCompoundDrawables()[0]).getBitmap();
            return b == blank ? null : b;
        });
        ImageView logo = new ImageView(main);
        // assertSame then requires the tab to show the very bitmap the loader gives for this URL.
        assertTrue(ImageLoader.getInstance(main).loadImage(base + "img/teams/" + TEAM + ".png", logo, main.getAssets()));
        assertSame(((BitmapDrawable) logo.getDrawable()).getBitmap(), shown);
    }

    @Test
    public void aTappedCustomizePushCardStaysGoneOnTheRebuiltPages() throws Exception {
        // With team news notifications off, my feed starts with the customize-push card.
        AppPreferences.getInstance(Application.getAppContext()).setTeamNewsNotificationsEnabled(false);
        startMain();
        int own = tabs().getCategoryCount(); // my feed: team 12
        pager().setCurrentItem(own);
        Fragment feed = waitFor(() -> loaded(page(own)));
        assertEquals(FeedDataItem.ViewType.CUSTOMIZE_PN_ITEM_VIEW, adapter(feed).getItemAt(0).getType());
        tap(feed, 0); // opens the push settings and rebuilds the feed pages
        // Waits until the fragment at position own is a new instance with loaded rows.
        waitFor(() -> page(own) != feed && loaded(page(own)) != null);
        // Back closes the push settings before the rebuilt page is read.
        main.onBackPressed();
        FeedAdapter rebuilt = adapter(page(own));
        for (int i = 0; i < rebuilt.getItemCount(); i++) {
            assertNotEquals(FeedDataItem.ViewType.CUSTOMIZE_PN_ITEM_VIEW, rebuilt.getItemAt(i).getType());
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        startMain();
        pager().setCurrentItem(0);
        Fragment news = waitFor(() -> loaded(page(0)));
        // Every row is a FeedDataItem, so this counts all rows of the first page.
        int firstPage = count(adapter(news), FeedDataItem.class);
        RecyclerView list = list(news);
        // Scrolling to the last row triggers the next-page request.
        list.smoothScrollToPosition(adapter(news).getItemCount() - 1);
        waitFor(() -> count(adapter(news), FeedDataItem.class) > firstPage);
        // Articles and tweets are matched by id; each extra copy of an id counts as one duplicate.
        assertEquals(0, duplicates(adapter(news)));
    }

    @Test
    public void pullingDownRefreshesTheFeed() throws Exception {
        startMain();
        pager().setCurrentItem(0);
        Fragment news = waitFor(() -> loaded(page(0)));
        int rows = adapter(news).getItemCount();
        SwipeRefreshLayout swipe = news.getView().findViewById(R.id.swipe_refresh_layout);
        // the layout's pull gesture ends in its refresh listener, the feed
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) news).onRefresh();
        // isRefreshing turns false when the reload completes.
        waitFor(() -> !swipe.isRefreshing());
        // The refresh replaces the rows instead of appending them: the count stays the same and no
        // id repeats.
        assertEquals(rows, adapter(news).getItemCount());
        assertEquals(0, duplicates(adapter(news)));
    }

    @Test
    public void teamFeedHasTheCloseMatchesOnTop() throws Exception {
        startMain();
        // team 23 plays in three hours; its last match was days ago
        Fragment feed = openFeed(new LeagueTeamItem(team("23")), "23");
        // Waits for a match row and not just for articles, because loaded checks only articles.
        FeedAdapter rows = waitFor(() -> firstIndexOf(adapter(feed), MatchDataItem.class) >= 0 ? adapter(feed) : null);
        int firstMatch = firstIndexOf(rows, MatchDataItem.class);
        assertTrue(firstMatch < firstIndexOf(rows, ArticleDataItem.class));
        assertEquals(1, count(rows, MatchDataItem.class));
        MatchDataItem card = (MatchDataItem) rows.getItemAt(firstMatch);
        // The match card must have team 23 at home or away.
        assertTrue(card.getMatch().getHomeId() == 23 || card.getMatch().getAwayId() == 23);
    }

    @Test
    public void previousMatchOfTheSameDayLastMonthIsNotShown() throws Exception {
        // The cached close matches hold only a finished match played on today's date last month;
        // the cache is fresh, so it is what the team feed goes by.
        com.google.gson.JsonObject reply = com.google.gson.JsonParser.parseString(get("api/v7/teams/13/close_matches/en")).getAsJsonObject();
        com.google.gson.JsonObject matches = reply.getAsJsonObject("data");
        java.util.Calendar monthAgo = java.util.Calendar.getInstance();
        monthAgo.add(java.util.Calendar.MONTH, -1);
        // Whichever match the reply holds is reused as prev_match, moved one month back and marked
        // finished, and next_match is dropped.
        com.google.gson.JsonObject prev = matches.has("prev_match") ? matches.getAsJsonObject("prev_match") : matches.getAsJsonObject("next_match");
        prev.addProperty("start_time", String.valueOf(monthAgo.getTimeInMillis() / 1000));
        prev.addProperty("in_progress", 0);
        prev.addProperty("status", "Finished");
        matches.add("prev_match", prev);
        matches.remove("next_match");
        com.garvonor.data.ApiClient api = new com.garvonor.data.ApiClient(Application.getAppContext(), "en");
        // The cache key is built as the app builds it: the private apiBaseUrl read by reflection,
        // plus the team path and the language, passed through appendAppName and appendSuffix.
        java.lang.reflect.Field apiBase = com.garvonor.data.ApiClient.class.getDeclaredField("apiBaseUrl");
        apiBase.setAccessible(true);
        com.garvonor.data.CachingJsonFetcher cache = new com.garvonor.data.CachingJsonFetcher(Application.getAppContext());
        String url = apiBase.get(api) + "teams/13/close_matches/" + Application.getTeamManager().getLanguage();
        cache.saveToCache(reply.toString(), cache.appendSuffix(cache.appendAppName(url, true)));
        AppPreferences prefs = AppPreferences.getInstance(Application.getAppContext());
        java.util.HashMap<String, String> fetched = prefs.getMatchCallsTable();
        // Recording a fetch time of now for team 13 marks the cached copy as fresh.
        fetched.put("13", String.valueOf(System.currentTimeMillis() / 1000));
        prefs.setMatchCallsTable(fetched);
        // With a 24-hour interval, a fetch made just now is not due again during the test.
        prefs.setNextMatchHourlyAutoSyncInterval(24);
        startMain();
        Fragment feed = openFeed(new LeagueTeamItem(team("13")), "13");
        // A finished match from today's date one month ago must not appear as a close match.
        assertEquals(-1, firstIndexOf(adapter(feed), MatchDataItem.class));
    }

    @Test
    public void leagueFeedShowsTheLeaguesPosts() throws Exception {
        startMain();
        LeagueOrCup league = league("102");
        Fragment feed = openFeed(new LeagueTeamItem(league.getLeagueInformation()), "102");
        assertTrue(count(adapter(feed), ArticleDataItem.class) > 0);
        assertEquals(-1, firstIndexOf(adapter(feed), MatchDataItem.class));
        // The activity title becomes the league's name.
        assertEquals(league.getLeagueInformation().getName(), main.getTitle().toString());
    }

    @Test
    public void tappingAnArticleOpensThePostPager() throws Exception {
        startMain();
        pager().setCurrentItem(0);
        Fragment news = waitFor(() -> loaded(page(0)));
        // Taps the first article row of the news tab.
        tap(news, firstIndexOf(adapter(news), ArticleDataItem.class));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("posts") != null);
    }

    @Test
    public void tappingAMatchOpensTheMatchPage() throws Exception {
        startMain();
        Fragment feed = openFeed(new LeagueTeamItem(team("23")), "23");
        // waitFor returns the row index once a match row exists. Row 0 is a valid answer, because
        // only null and false mean not yet.
        tap(feed, waitFor(() -> firstIndexOf(adapter(feed), MatchDataItem.class) >= 0 ? firstIndexOf(adapter(feed), MatchDataItem.class) : null));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("match_page") != null);
    }

    @Test
    public void tappingATweetOpensItsPage() throws Exception {
        startMain();
        pager().setCurrentItem(0);
        Fragment news = waitFor(() -> loaded(page(0)));
        int tweet = firstIndexOf(adapter(news), TweetDataItem.class);
        assertTrue(tweet >= 0);
        tap(news, tweet);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("posts") != null);
    }

    @Test
    public void cardsShowCountsFromTheCounterService() throws Exception {
        // The first article of team 13's feed, as the server lists it for a user of team 12.
        String id = firstArticleOf("feed/en/team/13?user_team=" + TEAM + "&next_page=1");
        // Three requests to the counter endpoint set this post's share count to 3.
        for (int i = 0; i < 3; i++) get("shares?post=" + id);
        startMain();
        Fragment feed = openFeed(new LeagueTeamItem(team("13")), "13");
        // Counts are cached in the static FeedFragment.postReactions under "shares" followed by
        // the post id.
        waitFor(() -> "3".equals(FeedFragment.postReactions.get("shares" + id)));
        // The row is looked up on each try: the match card's reload after its cached copy can move it.
        waitFor(() -> {
            int row = adapter(feed).indexOfPost(id);
            list(feed).scrollToPosition(row);
            View card = list(feed).getLayoutManager().findViewByPosition(row);
            TextView shares = card == null ? null : (TextView) card.findViewById(R.id.count_shares);
            return shares != null && "3".equals(shares.getText().toString());
        });
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletMagazinePagesWithTheTopList() throws Exception {
        startMain();
        int overview = tabs().getCategoryCount() + 1; // the league overview, after my feed
        pager().setCurrentItem(overview);
        // The overview tab is a PagerFeedFragment, found by its position argument once it has a
        // view.
        PagerFeedFragment magazine = waitFor(() -> {
            for (Fragment f : mainFragment().getChildFragmentManager().getFragments())
                if (f instanceof PagerFeedFragment && f.getArguments().getInt("postion of feed") == overview && f.getView() != null) return (PagerFeedFragment) f;
            return null;
        });
        VerticalViewPager pages = magazine.getView().findViewById(R.id.viewpager);
        // At least two magazine pages are needed to turn to page 1.
        waitFor(() -> pages.getAdapter().getCount() > 1);
        pages.setCurrentItem(1);
        TwoWayView topList = waitFor(() -> {
            for (Fragment f : magazine.getChildFragmentManager().getFragments())
                if (f instanceof FeedPageFragment && f.getArguments().getInt("key_position_of_page") == 1 && f.getView() != null)
                    return (TwoWayView) f.getView().findViewById(R.id.top_list);
            return null;
        });
        // The top list fills after the page is shown, so the test waits for its first item.
        waitFor(() -> topList.getAdapter().getCount() > 0);
        assertTrue(topList.getAdapter().getItem(0) instanceof ArticleDataItem);
        // leaving the page reports its time on the feed under the tablet's own action
        android.support.v4.content.LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("SEND_FEED_VIEW_END_BRODCAST_STR")
                .putExtra(BundleKeys.FEED_VIEW_END_POSITION, overview).putExtra("SHOULD_IGNORE_TIME_ON_FEED", true));
        // idle delivers the local broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        boolean reported = false;
        // The test passes if any recorded hit carries the tablet time-on-feed action.
        for (java.util.Map<String, String> hit : com.google.android.gms.analytics.GoogleAnalytics.getInstance(main).newTracker("UA-XXXXXXXX-X").getHits())
            reported |= hit.containsValue("Time on feed tablet (Team Or League Feed)");
        assertTrue(reported);
    }

    // ---- helpers ----

    private MainFragment mainFragment() {
        return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    private FeedPagerManager tabs() {
        return mainFragment().getAdapter();
    }

    private ViewPager pager() {
        return (ViewPager) mainFragment().getView().findViewById(R.id.main_pager);
    }

    private Fragment page(int position) {
        for (Fragment f : mainFragment().getChildFragmentManager().getFragments())
            if (f instanceof ListFeedFragment && f.getArguments().getInt("postion of feed") == position) return f;
        return null;
    }

    /** The team's or league's feed screen, opened as the feed selection opens it. */
    private Fragment openFeed(LeagueTeamItem item, String id) throws Exception {
        // Teams go through onTeamSelected and leagues through onLeagueSelected.
        if (item.isLeague()) main.onLeagueSelected(item);
        else main.onTeamSelected(item);
        // Advances the main looper clock by 500 ms before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The feed fragment's tag is "feed_fragment" followed by the team or league id.
        return waitFor(() -> loaded(main.getSupportFragmentManager().findFragmentByTag("feed_fragment" + id)));
    }

    /**
     * Returns the fragment only when its view, its adapter and at least one article row exist, and
     * null otherwise, so it fits into waitFor.
     */
    private static Fragment loaded(Fragment feed) {
        return feed != null && feed.getView() != null && list(feed).getAdapter() != null
                && count(adapter(feed), ArticleDataItem.class) > 0 ? feed : null;
    }

    private static RecyclerView list(Fragment feed) {
        return (RecyclerView) feed.getView().findViewById(R.id.recycler_view);
    }

    private static FeedAdapter adapter(Fragment feed) {
        return (FeedAdapter) list(feed).getAdapter();
    }

    private static int count(FeedAdapter adapter, Class<?> kind) {
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) if (kind.isInstance(adapter.getItemAt(i))) n++;
        return n;
    }

    private static int firstIndexOf(FeedAdapter adapter, Class<?> kind) {
        for (int i = 0; i < adapter.getItemCount(); i++) if (kind.isInstance(adapter.getItemAt(i))) return i;
        // Returns -1 when no row matches; callers compare against that value.
        return -1;
    }

    private static int duplicates(FeedAdapter adapter) {
        Set<String> ids = new HashSet<>();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FeedDataItem item = adapter.getItemAt(i);
            if ((item instanceof ArticleDataItem || item instanceof TweetDataItem) && !ids.add(item.getId())) n++;
        }
        return n;
    }

    private void tap(Fragment feed, int row) throws Exception {
        // Scrolls first so the row gets laid out, then waits for its view before clicking.
        list(feed).scrollToPosition(row);
        View view = waitFor(() -> list(feed).getLayoutManager().findViewByPosition(row));
        view.performClick();
    }

    private Team team(String id) throws Exception {
        for (LeagueOrCup league : Application.getTeamManager().getLeagues())
            for (Team team : league.getTeams()) if (team.getId().equals(id)) return team;
        // Fails the test and names the missing id instead of returning null.
        throw new AssertionError("no team " + id);
    }

    private LeagueOrCup league(String id) throws Exception {
        for (LeagueOrCup league : Application.getTeamManager().getLeagues())
            if (league.getLeagueInformation().getId().equals(id)) return league;
        throw new AssertionError("no league " + id);
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private String firstArticleOf(String feedPath) throws Exception {
        // Reads the feed JSON straight from the server and returns the id, as a string, of the
        // first entry that carries an article.
        for (com.google.gson.JsonElement item : com.google.gson.JsonParser.parseString(get("api/v7/" + feedPath))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("feed"))
            if (item.getAsJsonObject().has("article"))
                return item.getAsJsonObject().getAsJsonObject("article").get("id").getAsString();
        throw new AssertionError("no article in " + feedPath);
    }

    /** Runs the main looper while background tasks answer, until the value is there (not null or false). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // Up to 200 rounds. Each round advances the main looper clock by 50 ms and sleeps 25 ms of
        // real time so background threads can progress, so at least 5 seconds pass before the
        // timeout.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.call();
            // Both null and Boolean.FALSE mean not yet; any other value, 0 included, is returned.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
