/*
 * Each test starts a local stub server, selects a team so that MainActivity's feed loads from that
 * server, waits until the feed has rows, and then taps a row or a button and checks the posts
 * fragment or bubble that opens. The fields base, main, feed and adapter are filled in by start
 * and openFeed, and the helpers row, tap, bubble and settle read them, so openFeed has to run
 * first in every test that uses those helpers. To see what the app sent, a test reads a key's
 * counts over HTTP from the server's get endpoint before and after an action. The main looper only
 * moves when idle drives it, so settle calls idle many times; each call advances the clock, lays
 * out the window at 1080×1920 and sleeps briefly so that HTTP on other threads can finish.
 */
package com.garvonor.app.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonor.app.Application;
import com.garvonor.app.MainActivity;
import com.garvonor.app.MatchNotificationsDialog;
import com.garvonor.app.reactions.BaseReactionFragment;
import com.garvonor.app.reactions.ReactionBubbleFragment;
import com.garvonor.app.reactions.ReactionsFeedFragment;
import com.garvonor.app.reactions.ShareFragment;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveTextureVideoView;
import com.garvonor.app.video.BaseVideoPlugin;
import com.garvonor.data.model.Article;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.app.util.FeedSource;
import com.garvonor.data.model.VideoData;
import com.garvonor.data.model.VideoObservableItem;
import com.garvonor.data.model.VideoViewObserver;
import com.google.gson.Gson;
import android.widget.FrameLayout;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvonor.app.adapters.FeedAdapter;
import com.garvonor.data.GarvonorClient;
import com.quantum.ftb90.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * Posts from a feed tap against the server replacement: the pager and its pages, the bar,
 * reactions and sharing, and what reaches the counter service.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * The stub server's root URL, ending in "/". It stays null until a bind succeeds, which is the
     * condition that ends the loop in start.
     */
    private String base;
    private MainActivity main;
    private RecyclerView feed;
    private FeedAdapter adapter;

    @Before
    public void start() throws Exception {
        // The port is read from the app's string resources. StubServer.start returns the port it
        // bound, which is used to build base.
        int port = Integer.parseInt(Application.getAppContext().getString(R.string.dev_server_port));
        // If the port is still busy, the bind is retried every 200 ms. After the try with index
        // 600 fails, about two minutes in, the BindException is rethrown and the test fails. The
        // loop ends on the first success because base is then non-null.
        for (int i = 0; base == null; i++) {
            try {
                base = "http://127.0.0.1:" + StubServer.start(port) + "/";
            } catch (java.net.BindException busy) {
                if (i == 600) throw busy;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stop() {
        // Frees the port so the next test's start can bind it.
        StubServer.stop();
    }

    /** The app on the feed of the first league's team at teamIndex (0: articles 1001 native, 1002 web; 1: 1003 video, 1004 pundit). */
    private void openFeed(int teamIndex) throws Exception {
        // Loads the leagues from the stub server, then selects a team before the activity is
        // built, so the first feed the activity shows is that team's feed.
        GarvonorClient client = Application.getTeamManager();
        client.refreshLeagues();
        client.selectTeam(client.getLeagues().get(0).getTeams().get(teamIndex), false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The RecyclerView may not exist yet, so it is looked up again after each idle. Polling
        // stops once the adapter has at least 4 rows, or after 200 idles, whichever comes first.
        for (int i = 0; i < 200 && (adapter == null || adapter.getItemCount() < 4); i++) {
            idle();
            feed = find(main.getWindow().getDecorView(), RecyclerView.class);
            adapter = feed == null ? null : (FeedAdapter) feed.getAdapter();
        }
        // The match card's network reload lands after the cached one, so rows settle before a tap.
        settle();
    }

    /** Taps the feed row of the article with this id and returns the posts screen it opens. */
    private PostsFragment tap(String articleId) {
        // Runs the row's click and lets the resulting fragment transaction run. The lookup returns
        // null if nothing was added under the tag "posts".
        row(articleId).performClick();
        settle();
        return (PostsFragment) main.getSupportFragmentManager().findFragmentByTag("posts");
    }

    @Test
    public void pagerOpensAtTheTappedArticleAndSwipesToTheNext() throws Exception {
        openFeed(0);
        PostsFragment posts = tap("1002");
        // The pager holds the feed's articles only (no ad or match rows), 1001 just before 1002.
        assertTrue(posts.getCurrentPage() instanceof PostWebFragment);
        // A web page loads the article URL with the app's query parameters added.
        assertEquals(base + "articles/1002?app=1&ref=Android&app_name=football 90&utm_source=app&utm_medium=feed",
                shadowOf(posts.getWebView()).getLastLoadedUrl());
        // Moving the pager one page back leads to article 1001, which must become a native page.
        // The static currentPosition has to follow the pager, and the native page loads its URL
        // with hybrid=1.
        int previous = posts.pager.getCurrentItem() - 1;
        posts.pager.setCurrentItem(previous);
        settle();
        assertEquals(previous, PostsContainerFragment.currentPosition);
        assertTrue(posts.getCurrentPage() instanceof PostPageFragment);
        assertTrue(shadowOf(posts.getWebView()).getLastLoadedUrl().startsWith(base + "articles/1001?hybrid=1&app=1"));
    }

    @Test
    public void aPostOffTheAppsDomainIsAWebPageWithoutTheBar() throws Exception {
        openFeed(0);
        ArticleDataItem elsewhere = new ArticleDataItem("77", base.replace("127.0.0.1", "localhost") + "articles/1002", "Elsewhere");
        // Opens a pager of this single item directly instead of going through a feed tap.
        main.showArticles(Arrays.asList(elsewhere), "77", false, null, null, new FeedSource("Top", null));
        settle();
        PostPageFragmentAbstract page = ((PostsFragment) main.getSupportFragmentManager().findFragmentByTag("posts")).getCurrentPage();
        assertTrue(page instanceof PostWebFragment);
        assertEquals(View.GONE, page.getView().findViewById(R.id.interactive_bar_container).getVisibility());
        // The page has no bar, and the test only requires that a scroll event does not throw.
        page.onScrollY(1000);
    }

    @Test
    public void nativePageShowsTheHeaderWithCountsFromTheCounterServiceAndCountsARead() throws Exception {
        openFeed(0);
        // Reads the read count before the tap so both the shown value and the increase can be
        // checked.
        String readsBefore = counts("Post_1001").get("reads").getAsString();
        PostsFragment posts = tap("1001");
        View page = posts.getCurrentPage().getView();
        assertEquals("Ashbourne Vale FC sign a new midfielder before the deadline", text(page, R.id.post_title));
        // At rest the bar sits on the image's bottom edge, the whole title below it.
        assertTrue(top(page, R.id.post_title) >= top(page, R.id.interactive_bar_container) + page.findViewById(R.id.interactive_bar_container).getHeight());
        assertTrue(top(page, R.id.share_btn) + page.findViewById(R.id.share_btn).getHeight() <= top(page, R.id.post_title));
        assertEquals("Mira Holt", text(page, R.id.author_name).trim());
        // The stub article's age is expected to show as 40 to 49 minutes.
        assertTrue(text(page, R.id.created_at).matches("4\\d min\\. ago"));
        // The page shows the count as it was before opening. The server count then rises by
        // exactly one, so opening a page sends one read.
        assertEquals(readsBefore, text(page, R.id.reads_count));
        assertEquals(Integer.parseInt(readsBefore) + 1, counts("Post_1001").get("reads").getAsInt());
    }

    @Test
    public void openedPostKeepsItsWebViewShownWhenTheAppResumes() throws Exception {
        openFeed(0);
        PostsFragment posts = tap("1001");
        // Extra settling before the pause and resume, so the page has already finished its own
        // open sequence.
        settle();
        assertEquals(View.VISIBLE, posts.getWebView().getVisibility());
        // With frames stopped, anything that hides the WebView until an animation ends would leave
        // it hidden, and the second visibility check would catch that.
        ShadowChoreographer.setPaused(true); // no frame runs, so a replayed open animation could not end
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Runs what pause and resume posted to the main looper. Unlike idle, this does not advance
        // the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, posts.getWebView().getVisibility());
    }

    @Test
    public void webPageBarButtonsWorkAfterOneScrollFromTheTopPastTheHeader() throws Exception {
        openFeed(0);
        PostsFragment posts = tap("1002");
        PostPageFragmentAbstract page = posts.getCurrentPage();
        // Goes from the top straight to a position far past the header in a single scroll event.
        // The share button must still open its sheet after that.
        page.onScrollY(0);
        page.onScrollY(5000);
        page.getView().findViewById(R.id.share_btn).performClick();
        settle();
        // bubble throws an AssertionError when no ShareFragment was added.
        assertNotNull(bubble(ShareFragment.class));
    }

    @Test
    public void punditPageShowsItsMatchAndFollowsIt() throws Exception {
        openFeed(1);
        PostsFragment posts = tap("1004");
        assertTrue(posts.getCurrentPage() instanceof PunditPostFragment);
        View page = posts.getCurrentPage().getView();
        // texts joins the shown labels, each followed by "|". The replaceAll removes each "ABC
        // 12|" and "hh:mm|" pair, so only the team names and the follow label are compared.
        assertEquals("Delmont|Follow match|Corvin|", texts(page.findViewById(R.id.match_pundit_layout)).replaceAll("[A-Z]{3} \\d+\\|\\d\\d:\\d\\d\\|", ""));
        page.findViewById(R.id.follow_match_layout).performClick();
        settle();
        boolean dialog = false;
        // Any MatchNotificationsDialog among the added fragments counts.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) dialog |= f instanceof MatchNotificationsDialog;
        assertTrue("match notifications dialog", dialog);
    }

    @Test
    public void videoPagePlaysThroughThePlayerAndGoesFullScreen() throws Exception {
        openFeed(1);
        PostsFragment posts = tap("1003");
        assertTrue(posts.getCurrentPage() instanceof PostVideoFragment);
        View page = posts.getCurrentPage().getView();
        // Subscribes before the play tap, so the list holds every tracked event from that tap
        // onward.
        List<String> events = record(((BaseVideoView) page.findViewById(R.id.bc_video_view1)).getEventEmitter());
        page.findViewById(R.id.play_video_large_icon).performClick();
        settle();
        assertEquals(Arrays.asList("didPlay", "completed"), events);

        page.findViewById(R.id.fullscreen_button).performClick();
        settle();
        // Full screen hides the post's WebView. canHandleBack being true means the back press goes
        // to the post, which leaves full screen and keeps the posts fragment added.
        assertEquals(View.GONE, posts.getWebView().getVisibility());
        assertTrue(posts.canHandleBack());
        main.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, posts.getWebView().getVisibility());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("posts"));
    }

    @Test
    public void videoPageOpensOnADeviceWithoutWifiInfoOutsideTheAutoplayCountries() throws Exception {
        openFeed(1);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers null as the Wi-Fi network info, for a device that reports none.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PostsFragment posts = tap("1003");
        assertTrue(posts.getCurrentPage() instanceof PostVideoFragment);
        assertEquals(View.VISIBLE, posts.getCurrentPage().getView().findViewById(R.id.brightcove_player_layout).getVisibility());
    }

    @Test
    public void videoPageForwardsTapsOnItsHeaderToThePlayerFromTheFirstOpen() throws Exception {
        openFeed(1);
        PostsFragment posts = tap("1003");
        // The header's scroll view must already have a click listener on the first open, not only
        // after a later rebind.
        assertTrue(posts.getCurrentPage().getView().findViewById(R.id.block_scroll_view).hasOnClickListeners());
    }

    @Test
    public void videoWaitsForItsPreRollSlotAndAVideoWithoutIdIsAnError() {
        // This test builds the player view and the observer directly, with no activity and no stub
        // server.
        BrightcoveTextureVideoView view = new BrightcoveTextureVideoView(Application.getAppContext());
        List<String> events = record(view.getEventEmitter());
        final List<VideoObservableItem> errors = new ArrayList<VideoObservableItem>();
        // Collects load errors so the test can check that none occurred for a valid video and
        // exactly one occurred for a video without an id.
        VideoViewObserver.ViewObserverListener listener = new VideoViewObserver.ViewObserverListener() {
            @Override
            public void onErrorLoading(VideoObservableItem item) {
                errors.add(item);
            }

            @Override
            public void toggleFullScreenMode(boolean fullScreen) {
            }
        };
        VideoData video = new VideoData(new Gson().fromJson("{\"id\":\"9\",\"video_id\":\"v-9\",\"article_url\":\"http://x/9\"}", Article.class));
        VideoViewObserver observer = new VideoViewObserver(video, view, null, true, listener);
        // Asks for a pre-roll ad with a fresh FrameLayout as its container.
        observer.setShouldShowAds(true, new FrameLayout(Application.getAppContext()), BaseVideoPlugin.AdPosition.PRE_ROLL);
        observer.presentVideoOnView(video);
        // Right after presenting, only the source is set and playback waits for the ad slot.
        // Running the looper lets the ad fail, and then the video plays to completion.
        assertEquals(Arrays.asList("didSetSource"), events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("didSetSource", "didFailToPlayAd", "didPlay", "completed"), events);
        assertTrue(errors.isEmpty());
        // Clearing the id and presenting through a new observer must report exactly one error to
        // the listener.
        video.setVideoId(null);
        new VideoViewObserver(video, view, null, true, listener).presentVideoOnView(video);
        assertEquals(1, errors.size());
    }

    /**
     * Listens only for these four event types and appends each one's type in the order it arrives.
     * The returned list keeps filling after it is returned, so tests compare it after acting.
     */
    private static List<String> record(EventEmitter emitter) {
        final List<String> events = new ArrayList<String>();
        for (String type : new String[]{"didSetSource", "didFailToPlayAd", "didPlay", "completed"}) {
            emitter.on(type, new EventListener() {
                @Override
                public void processEvent(Event event) {
                    events.add(event.getType());
                }
            });
        }
        return events;
    }

    @Test
    public void reactionOnAPostReachesTheCounterServiceAndShowsThePercentages() throws Exception {
        openFeed(0);
        PostsFragment posts = tap("1001");
        // Reads the first reaction's stored count before the vote. The first button, reaction_0,
        // is expected to raise the key "answer_1" by one.
        int before = counts("PostReactions_1001").get("answer_1").getAsInt();
        posts.getCurrentPage().getView().findViewById(R.id.reaction_btn).performClick();
        settle();
        View bubble = bubble(ReactionBubbleFragment.class).getView();
        bubble.findViewById(R.id.reaction_0).performClick();
        settle();
        assertEquals(before + 1, counts("PostReactions_1001").get("answer_1").getAsInt());
        // The five shown percentages are parsed without their "%" sign and must add up to exactly
        // 100.
        int sum = 0;
        for (int id : new int[]{R.id.reaction_precentage_0, R.id.reaction_precentage_1, R.id.reaction_precentage_2, R.id.reaction_precentage_3, R.id.reaction_precentage_4}) {
            sum += Integer.parseInt(text(bubble, id).replace("%", ""));
        }
        assertEquals(100, sum);
    }

    @Test
    public void reactionTappedJustBeforeTheBubbleClosesStillReachesTheCounterService() throws Exception {
        openFeed(0);
        PostsFragment posts = tap("1001");
        int before = counts("PostReactions_1001").get("answer_1").getAsInt();
        posts.getCurrentPage().getView().findViewById(R.id.reaction_btn).performClick();
        settle();
        // Every AsyncTask started from here is held in this list instead of running, so the vote's
        // background work is still pending when the close broadcast removes the bubble.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // background work waits until the bubble is gone
        bubble(ReactionBubbleFragment.class).getView().findViewById(R.id.reaction_0).performClick();
        BaseReactionFragment.sendCloseBroadcast(main, true, 0, 0);
        settle();
        // Restores normal execution, then runs the held tasks by hand. The vote must still reach
        // the server even though the bubble is already gone.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) task.run();
        settle();
        assertEquals(before + 1, counts("PostReactions_1001").get("answer_1").getAsInt());
    }

    @Test
    public void reactionOnACardVotesOnceAndReopeningSendsNoEmptyVote() throws Exception {
        openFeed(0);
        // Opens the reaction bubble from the card's reaction area, without opening the post.
        row("1002").findViewById(R.id.reaction_layout).performClick();
        settle();
        View bubble = bubble(ReactionsFeedFragment.class).getView();
        bubble.findViewById(R.id.reaction_1).performClick();
        settle();
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.reactions_precentage_layout).getVisibility());
        // A snapshot of all answers after one vote. Closing, reopening and closing again without a
        // choice must leave it equal, so neither the close nor the reopen sends a vote.
        JsonObject votes = counts("PostReactions_1002");
        BaseReactionFragment.sendCloseBroadcast(main, true, 0, 0);
        settle();
        row("1002").findViewById(R.id.reaction_layout).performClick();
        settle();
        BaseReactionFragment.sendCloseBroadcast(main, true, 0, 0);
        settle();
        assertEquals(votes, counts("PostReactions_1002"));
    }

    @Test
    public void shareSheetSendsTheLinkToEachAppAndCountsTheShare() throws Exception {
        openFeed(0);
        PostsFragment posts = tap("1001");
        String link = base + "articles/1001?utm_source=app&utm_medium=share";
        // Registers two apps that answer ACTION_SEND with text/plain, so the sheet has targets for
        // its Twitter and WhatsApp buttons.
        for (String app : new String[]{"com.twitter.android", "com.whatsapp"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        int shares = counts("Post_1001").get("shares").getAsInt();
        posts.getCurrentPage().getView().findViewById(R.id.share_btn).performClick();
        settle();
        Fragment shareSheet = bubble(ShareFragment.class);
        View sheet = shareSheet.getView();
        // The visible labels must include these four, adjacent and in this order.
        assertTrue(texts(sheet), texts(sheet).contains("|Twitter|Facebook|WhatsApp|Email|"));
        // The email button's intent is expected to have no package set. Every intent's text must
        // end with the share link.
        String[] expected = {"com.twitter.android", "com.whatsapp", null};
        int[] buttons = {R.id.share_twitter, R.id.share_whatsapp, R.id.share_gmail};
        for (int i = 0; i < buttons.length; i++) {
            sheet.findViewById(buttons[i]).performClick();
            // Returns the next intent the activity started and removes it, so each pass of the
            // loop sees its own button's intent.
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(expected[i], sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        }
        sheet.findViewById(R.id.share_facebook).performClick();
        settle();
        List<ShareLinkContent> shown = ShareDialog.getShown();
        // The Facebook button shows a share dialog for the same link. Three intents plus this
        // dialog make four counted shares.
        assertEquals(link, shown.get(shown.size() - 1).getContentUrl().toString());
        assertEquals(shares + 4, counts("Post_1001").get("shares").getAsInt());
        // A tap outside closes the sheet; its removal (onPause) plays the out-animation once more.
        BaseReactionFragment.sendCloseBroadcast(main, true, 0, 0);
        settle();
        assertFalse(main.getSupportFragmentManager().getFragments().contains(shareSheet));
    }

    /**
     * Returns the first added fragment of this type, or fails the test if none was added.
     */
    private Fragment bubble(Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns the JSON object the stub server keeps under this key, such as Post_1001 with its
     * reads and shares.
     */
    private JsonObject counts(String key) throws Exception {
        return JsonParser.parseString(get(base + "get?key=" + key)).getAsJsonObject();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls first so the row is bound, then idles so that layout creates its holder. The holder
     * lookup would be null without that.
     */
    private View row(String postId) {
        int position = adapter.indexOfPost(postId);
        feed.scrollToPosition(position);
        idle();
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Thirty idles advance the main looper about 600 ms and also wait about 600 ms of real time.
     */
    private void settle() {
        for (int i = 0; i < 30; i++) idle();
    }

    private void idle() {
        // The clock moves on too, so animations (a bubble's close) end within the test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // The decor view is measured and laid out at a fixed phone size, so clicks, getHeight and
        // window positions have real values.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        try {
            // Gives threads outside the looper, such as HTTP calls to the stub server, real time
            // to finish.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the view's top edge in window coordinates, so views under different parents can be
     * compared.
     */
    private static int top(View page, int id) {
        int[] xy = new int[2];
        page.findViewById(id).getLocationInWindow(xy);
        return xy[1];
    }

    /**
     * Walks the tree depth first and joins the text of shown TextViews, each followed by "|".
     * Hidden views add nothing, and so do views that are neither TextViews nor groups.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + "|" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        // The "\A" delimiter reads the whole body as one token, and an empty body gives "".
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
