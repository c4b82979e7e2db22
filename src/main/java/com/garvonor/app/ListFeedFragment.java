/*
 * Shows a feed of articles, tweets, matches, videos, ads and recommendations in a RecyclerView
 * backed by a FeedAdapter, and turns taps into host listener calls and analytics events. onCreate
 * builds the adapter and a scroll listener, and onCreateView wires up the list and
 * pull-to-refresh. The scroll listener is installed on refresh and by onLoadFinished. Each scroll
 * state change can then request the next page and fire video impressions for rows that have just
 * become visible. Raw touch moves on the list are accumulated to decide when to call
 * listener.setLoading with a hidden or shown flag. Feed data arrives through the FeedFragment
 * hooks, which replace, append or prepend adapter items and trigger ad handling once the feed
 * position is ready.
 */
package com.garvonor.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.adapters.FeedAdapter;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.app.interfaces.FeedItemClickListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.FeedFilter;
import com.garvonor.app.util.AdConfig;
import com.garvonor.app.util.FeedSource;
import com.garvonor.app.views.ArticleFeedBinder;
import com.garvonor.app.views.DfpAdFactory;
import com.garvonor.data.NuggAdManager;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.FeedItemFromApi;
import com.garvonor.data.model.FeedItemMatch;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.VideoData;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.FeedItemList;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.garvonor.data.model.dataItems.Reaction;
import com.garvonor.data.model.dataItems.RecommendationDataItem;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.garvonor.data.model.dataItems.VideoDataItem;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.List;

public class ListFeedFragment extends FeedFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        FeedAdapter.FeedAdapterListener, FeedItemClickListener, DetailActionListener, ArticleFeedBinder.ReactionsListListener {

    private FeedAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;


    /**
     * Y of the previous touch event; each move is measured against it in handleSwipeDelta.
     */
    private float lastTouchY;
    /**
     * Net finger travel in px since the last reset, growing as the finger moves up the screen and
     * shrinking as it moves down.
     */
    private float scrollAccumulator = 0;
    private boolean isToolbarHidden;

    /**
     * Holds the fragment built most recently; each newInstance call replaces it.
     */
    private static ListFeedFragment instance;

    /**
     * Other methods read these arguments back by key, so the key strings, including "postion of
     * feed", must match the readers exactly. The Bundle capacity of 4 is only an initial size
     * hint, and five entries still fit.
     */
    public static FeedFragment newInstance(final boolean isMainFeed, final String selectedTeam, final String selectedLeague, final String feedName, final int positionOfFeed) {
        instance = new ListFeedFragment();
        Bundle args = new Bundle(4);
        args.putString("selected_team", selectedTeam);
        args.putString("league_or_team", selectedLeague);
        args.putBoolean("is_main_feed", isMainFeed);
        args.putString("feed_type", feedName);
        args.putInt("postion of feed", positionOfFeed);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Static, so it is shared by every instance; updateMatchWindow adds it to the top edge only.
     */
    public static int topOffset = 0;

    /**
     * Starts at -1 so that the first scroll event with any real first position counts as a change
     * and as scrolling down.
     */
    private int lastFirstVisible = -1;
    private int lastLastVisible = 0;

    /**
     * Scans only the attached child views, not adapter positions, and returns the child index of
     * the first child whose holder is a DfpAdViewHolder, or -1 when no ad is on screen.
     */
    private int loadFirstPage() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (recyclerView.getChildViewHolder(view) instanceof DfpAdFactory.DfpAdViewHolder) {
                return i;
            }
        }
        return -1;
    }

    /**
     * pagePosition is a child index, and the holder at that index is cast to an ad holder;
     * refreshItemIfNeeded passes it the index found by loadFirstPage.
     */
    public void checkReady(int pagePosition) {
        View item = recyclerView.getChildAt(pagePosition);
        ((DfpAdFactory.DfpAdViewHolder) recyclerView.getChildViewHolder(item)).refreshAd();
    }

    /**
     * When an ad is on screen, the adapter's loading-more flag is cleared and that ad is refreshed
     * if the adapter allows it or force is set. Otherwise the adapter is marked as loading more,
     * and a forced call also shows the loading item.
     */
    public void refreshPromotedItem(boolean force) {
        int loadIndex = loadFirstPage();
        if (loadIndex != -1) {
            refreshItemIfNeeded(loadIndex, force);
        } else {
            showLoading(force);
        }
    }

    @Override
    protected void loadAd() {
        int firstVisibleItem = getLayoutManager().findFirstVisibleItemPosition();
        int lastVisibleItem = getLayoutManager().findLastVisibleItemPosition();
        List<Integer> adPositions = adapter.getAdPositions();
        // refresh the items whenever an ad position is within the visible range

        for (Integer position : adPositions) {
            // The range starts one row above the first visible row, so an ad just above the screen
            // also counts. refreshItems runs once per matching position. For example, with rows 5
            // to 9 visible and ads at 4 and 12, only the ad at 4 matches (4 ≥ 4), giving one
            // refresh.
            if (position >= (firstVisibleItem - 1) && position <= lastVisibleItem) {
                adapter.refreshItems();
            }
        }
    }

    public void refreshItemIfNeeded(int loadIndex, boolean force) {
        adapter.setLoadingMore(false);
        if (adapter.canRefresh() || force) {
            checkReady(loadIndex);
        }
    }

    private void showLoading(boolean isManual) {
        // The loading-more flag is always set, but the loading row is added only for a manual
        // request.
        adapter.setLoadingMore(true);
        onLoadStateChanged(isManual);
    }

    private void onLoadStateChanged(boolean isManual) {
        if (isManual) {
            adapter.showLoadingItem();
        }
    }

    /**
     * The adapter is built here so that initRecyclerView can attach it. The scroll listener is
     * created but is only installed on refresh, or once a page has loaded or a retry is due.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Starts with zero bounds and uninitialized; the first article click replaces it with real
        // bounds.
        sharedState = new FeedFilter(0, 0, 0, 0);
        String selectedTeamId = AppUtils.getTeamKey(team);
        String positionOfFeedKey = getFeedKey();
        String selectedFeedName = getArguments().getString("feed_type");
        // The adapter receives this fragment as its listener and must exist before onCreateView,
        // because initRecyclerView attaches it.
        adapter = new FeedAdapter(context, this, feedName, positionOfFeedKey, selectedTeamId, selectedFeedName, getArguments().getInt("postion of feed"), getArguments().getBoolean("is_main_feed"));
        adapter.setPrevMatches(prevMatches);
        clearFeedItems();
    }

    private void clearFeedItems() {
        // The listener is only built here, not attached. It fires on scroll state changes, not on
        // every pixel, and passes the first visible position, the number of attached children and
        // the total item count to onFeedScrolled.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int firstVisibleItem = getLayoutManager().findFirstVisibleItemPosition();
                int visibleItemCount = getLayoutManager().getChildCount();
                int totalItemCount = getLayoutManager().getItemCount();
                onFeedScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };
    }

    @Override
    protected void setupViews() {
        // Fires impressions for the rows on screen. The end index passed is exclusive in
        // prefetchRange, so with the first visible row at 3 and 5 children it covers rows 3 to 6,
        // leaving 7 out.
        int firstVisible = getLayoutManager().findFirstVisibleItemPosition();
        if (firstVisible >= 0) {
            prefetchRange(firstVisible, getRecyclerView().getChildCount() + firstVisible - 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initRecyclerView(rootView);
        return rootView;
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(this);
        if (feedName.equals("Main Feed")) {
            // Main Feed gets a top padding of 50dp on API 14 and later and 44dp below that,
            // converted to px.
            int padding = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 50 : 44;
            recyclerView.setPadding(0, AppUtils.dpToPx(context, padding), 0, 0);
        }
        initSwipeRefresh(rootView);
    }

    private void initSwipeRefresh(View rootView) {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        if (feedName.equals("Main Feed")) {
            // For Main Feed the refresh spinner starts at offset 0 and travels to 200 px.
            swipeRefresh.setProgressViewOffset(false, 0, 200);
        }
    }

    @Override
    public void onRefresh() {
        // reset error and loading flags
        retryCount = 0;
        // Cancelling the pending retry stops an earlier failed load from retrying after this
        // refresh has started.
        uiHandler.removeCallbacks(retryRunnable);
        errorShown = false;
        // onFeedScrolled sets this to true before loading the next page; a refresh clears it
        // again.
        appendNext = false;

        // add scroll handler
        recyclerView.setOnScrollListener(scrollListener);

        // fetch data
        loadNewerItems();
    }

    @Override
    public void onRecommendationClick(RecommendationDataItem item) {
        //  track
        item.sendClickFromFeedAnalytics(getActivity(), "Taboola");
        // The click URL is set before the item is handed to the listener.
        item.setUrlToLoadOnClick();
        listener.showRecommendation(item);
    }

    @Override
    public void onMatchClick(MatchDataItem item) {
        Match match = item.getMatch();
        if (match.isPreviousMatch()) {
            // The event label uses the match id from matchInfo, picking its previous or next match
            // according to whether the clicked match is a previous one.
            AnalyticsTracker.getInstance().trackEventWithLabel(feedName, "user viewed previous or live match from feed", Integer.toString(matchInfo.getPrevMatch().getMatchId()));
        } else {
            AnalyticsTracker.getInstance().trackEventWithLabel(feedName, "user viewed next match from feed", Integer.toString(matchInfo.getNextMatch().getMatchId()));
        }

        listener.showMatch(match);
    }

    @Override
    public void onArticleItemClick(ArticleDataItem item, View thumbImageView, boolean smoothScrolling) {
        // put relevant feed article items into a list to send to fullscreen article fragment
        FeedItemList articleList = new FeedItemList(feedData);
        // The first article click computes the match window from the laid-out list; later clicks
        // reuse it.
        if (!sharedState.isInitialized()) {
            updateMatchWindow();
            sharedState.setInitialized(true);
        }

        int[] location = new int[2];
        View thumbnail = thumbImageView.findViewById(R.id.thumbnail);
        // The thumbnail's window position is moved up by 75dp. For example, y = 400 px on a
        // density-2 screen (75dp = 150 px) becomes 250. The result is packed with the thumbnail
        // view into the filter that the article screen receives.
        thumbnail.getLocationInWindow(location);
        int padding = AppUtils.dpToPx(context, 75.0F);
        location[1] -= padding;
        FeedFilter feedFilter = new FeedFilter(location, thumbnail);
        FeedSource feedSource = new FeedSource(getArguments().getString("feed_type"), team);
        // show article fullscreen
        listener.showArticles(articleList.getFeedArticleArrayList(), item.getId(), smoothScrolling, feedFilter, getReactions(), feedSource);
        // track
        item.sendClickFromFeedAnalytics(context, feedName);
    }

    @Override
    public void onTweetItemClick(TweetDataItem item, View imageView) {
        listener.showTweet(item);
        item.sendClickFromFeedAnalytics(context, feedName);
    }

    private void updateMatchWindow() {
        // Left is 8dp, right is the list's right edge, top is 45dp plus the list top plus
        // topOffset, and bottom is the same without topOffset. At density 2 with a list top of 100
        // and topOffset 20, top = 90 + 100 + 20 = 210 and bottom = 190.
        int left = AppUtils.dpToPx(getActivity(), 8.0F);
        int right = getRecyclerView().getRight();
        int top = AppUtils.dpToPx(getActivity(), 45.0F) + getRecyclerView().getTop() + topOffset;
        int bottom = AppUtils.dpToPx(getActivity(), 45.0F) + getRecyclerView().getTop();
        sharedState = new FeedFilter(left, right, top, bottom);
    }

    public void onFeedScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0)
            return;

        // A page is requested when the visible rows come within 4 of the end. For example, with
        // first 10, visible 6 and total 20, 10 + 6 + 4 = 20 ≥ 20 triggers a load. pageNumber is
        // incremented before the call.
        if (firstVisibleItem + visibleItemCount + 4 >= totalItemCount) {
            // if scrolled to bottom, load more data
            appendNext = true;
            loadPage(++pageNumber);
        }
            // fire impressions for the items that became visible
            if (firstVisibleItem != lastFirstVisible) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
                isWithinOneDay(firstVisibleItem, lastVisibleItem);
                // cache for next time
                lastFirstVisible = firstVisibleItem;
                lastLastVisible = lastVisibleItem;
            }
    }

    private void isWithinOneDay(int firstVisibleItem, int lastVisibleItem) {
        // When scrolling down, the range ends exclusively at the new last row, and the next range
        // starts there. This way each row is fired once as it scrolls into view. For example, a
        // previous last of 8 and a new last of 11 fire rows 8, 9 and 10. When scrolling up, only
        // the new first row is fired. When the first row is unchanged, nothing is fired.
        if (lastFirstVisible < firstVisibleItem) {
            // scrolling down
            // previous last visible to new last visible, because we're already fired the previous last visible...
            prefetchRange(lastLastVisible, lastVisibleItem);
        } else if (firstVisibleItem < lastFirstVisible) {
            // scrolling up
            finishLoading(firstVisibleItem);
        }
    }

    private void prefetchRange(int startIndex, int endIndex) {
        for (int itemIndex = startIndex; itemIndex < endIndex; itemIndex++) {
            finishLoading(itemIndex);
        }
    }

    private void finishLoading(int itemIndex) {
        // Rows past the adapter's item count and rows that are not single videos are skipped.
        if (itemIndex < adapter.getItemCount() && adapter.getViewType(itemIndex) == FeedDataItem.ViewType.VIDEO_SINGLE_ITEM_VIEW) {
            VideoData videoData = ((VideoDataItem) adapter.getItemAt(itemIndex)).getVideoData();
            // This is a reference to the shared field, not a copy, so the position set here stays
            // on feedArgs and getFeedArgs returns it.
            ItemFeedArgsForCooladata feedArgs = this.feedArgs;
            feedArgs.setItemPositionInFeed(itemIndex);
            CoolaDataAnalytics.trackFeedVideoImpression(feedArgs, videoData);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                handleSwipeDelta(y);
                break;
            default:
                break;
        }
        // Returning false leaves the touch to the RecyclerView, so scrolling and clicks still
        // work; this method only observes events.
        return false;
    }

    private void handleSwipeDelta(float moveY) {
        // True when y grows, that is, when the finger moves toward the bottom of the screen.
        boolean isSwipingUp = moveY > lastTouchY;
        float minHideDistanceDp = 25;

        float minHideDistancePx = AppUtils.dpToPx(context, minHideDistanceDp);
        // The hide threshold is the tabs height minus 25dp. With 48dp tabs at density 2, that is
        // 96 - 50 = 46 px.
        float maxHideScrollPosition = context.getResources().getDimension(R.dimen.main_tabs_height) - minHideDistancePx;
        // This test uses the value from before this move is added. An accumulator of 40 moving up
        // by 10 px becomes 50 but does not hide until the next move event.
        boolean isScrollPastMaxPosition = scrollAccumulator >= maxHideScrollPosition;

        float yDelta = moveY - lastTouchY;
        scrollAccumulator -= yDelta;

        if (isScrollPastMaxPosition) {
            // forced hide
            isToolbarHidden = true;
            scrollAccumulator = 0;
            listener.setLoading(isToolbarHidden);
        } else if (isSwipingUp && scrollAccumulator < -AppUtils.dpToPx(context, 15.0F)) {
            isToolbarHidden = false;
            listener.setLoading(isToolbarHidden);
        }

        boolean isScrollPastZeroOnTouchDown = scrollAccumulator > 0;
        boolean isScrollPastZeroOnTouchUp = scrollAccumulator < 0;
        // prevent dragging list up whilst toolbar is hidden or vice versa
        if (isSwipingUp && isScrollPastZeroOnTouchDown) {
            scrollAccumulator = 0;
        } else if (isSwipingUp == false && isScrollPastZeroOnTouchUp) {
            scrollAccumulator = 0;
        }

        lastTouchY = moveY;
    }

    @Override
    protected void resetFeedView() {
        // The adapter is cleared, given an empty match and redrawn.
        this.adapter.resetAdapter();
        this.adapter.setMatch(new FeedItemMatch());
        this.adapter.refreshItems();

    }

    @Override
    protected void onTimeOnFeed(long timeOnFeedMillis) {
        long timeOnFeed = AppUtils.toSeconds(timeOnFeedMillis);
        // The seconds value is sent as text, or as "Over a minute" when it is above 60.
        String timeOnFeedText = timeOnFeed > 60 ? "Over a minute" : String.valueOf(timeOnFeed);
        AnalyticsTracker.getInstance().trackEventWithLabel(feedName, "Time on feed (" + getArguments().getString("feed_type") + ")", timeOnFeedText);
        AnalyticsTracker.getInstance().trackEventWithLabel(feedName, "Last element on feed (" + getArguments().getString("feed_type") + ")", Integer.toString(adapter.getLastIndex()));

        // Taboola tracking
        if (adapter.getImpressionCount() > 0) {
            AnalyticsTracker.getInstance().trackEventWithValue("Taboola", "Feed - Number of impressions - " + AppPreferences.getInstance(context).getLanguage(), getArguments().getString("feed_type"), adapter.getImpressionCount());
        }
        adapter.resetAdapter();
        adapter.flushImpressions();
    }

    @Override
    protected void onFeedDataChanged(FeedDataListFromApi data) {
        // When the inherited showLoading flag is set, all items are replaced with the full
        // feedData. Otherwise only the newly received page is appended.
        if (showLoading) {
            adapter.setItems(new FeedItemList(feedData));
            if (shouldLoadForPosition()) {
                ensureInitialized();
            }
        } else {
            adapter.appendItems(new FeedItemList(data));
        }
    }

    @Override
    protected void setFeedData(FeedDataListFromApi data) {
        super.setFeedData(data);
        // After the superclass stores the data, ad and adapter setup run only when
        // shouldLoadForPosition allows it.
        if (shouldLoadForPosition()) {
            ensureInitialized();
        }
    }

    @Override
    protected void onLoadFinished(boolean readyForNextPage) {
        // While a page loads the scroll listener is removed. Once a page has loaded or a retry is
        // due it is reinstalled, so scrolling can trigger loading again.
        if (readyForNextPage) {
            recyclerView.setOnScrollListener(scrollListener);
        } else {
            recyclerView.setOnScrollListener(null);
        }
    }

    @Override
    protected void onRefreshDone() {
        // stop loading spinner
        swipeRefresh.setRefreshing(false);
        // Scrolling to the top brings the newly prepended items into view.
        recyclerView.scrollToPosition(0);
        if (listener != null) {
            listener.setLoading(false);
        }
    }

    @Override
    protected void refreshAdapter() {
        adapter.setMatch(matchInfo);
    }

    @Override
    protected void showFeed(int reason) {
        // Only reasons 3 and 4 act: they force the promoted ad refresh and redraw the items. Every
        // other reason is ignored.
        if (reason == 3 || reason == 4) {
            refreshPromotedItem(true);
            adapter.refreshItems();
        }
    }

    @Override
    protected FeedDataListFromApi mergeNewItems(FeedDataListFromApi latestItems) {
        // keep at most one new tweet, none if the feed already starts with two tweets
        boolean showOnlyLastTweet = false;
        // The existing feed must hold at least two items, because both are read without a size
        // check.
        if (feedData.getFeedItemArrayList().get(0).isTweet() && feedData.getFeedItemArrayList().get(1).isTweet()) {
            showOnlyLastTweet = true;
        }
        // The loop runs over a copy because removing from the list being iterated would throw
        // ConcurrentModificationException. For example, with the feed starting [article, tweet]
        // and incoming [T1, A1, T2], T1 is kept and T2 is removed.
        List<FeedItemFromApi> oldArticles = new ArrayList<>(latestItems.getFeedItemArrayList());
        for (FeedItemFromApi article : oldArticles) {
            if (article.isTweet()) {
                if (showOnlyLastTweet == false) {
                    showOnlyLastTweet = true;
                } else {
                    latestItems.getFeedItemArrayList().remove(article);
                }
            }
        }

        // drop items that are already in the feed
        List<FeedItemFromApi> newArticles = new ArrayList<>(latestItems.getFeedItemArrayList());
        for (FeedItemFromApi article : latestItems.getFeedItemArrayList()) {
            if (feedData.getFeedItemArrayList().contains(article)) {
                newArticles.remove(article);
            }
        }
        latestItems.setFeedItemList(newArticles);

        return latestItems;
    }

    @Override
    protected void onNewItemsPrepended(FeedDataListFromApi newerItems) {
        // An empty result adds nothing, but onRefreshDone still runs so that the spinner stops.
        if (newerItems.getFeedItemArrayList().size() > 0) {
            adapter.prependItems(new FeedItemList(newerItems));
        }
        onRefreshDone();
    }

    @Override
    protected View getListView() {
        return recyclerView;
    }

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void onListUpdated(boolean b) {
    }

    @Override
    public void onItemClick(FeedDataItem item, View itemImage) {
        // Every adapter item click is treated as an article opened with smooth scrolling.
        onArticleItemClick((ArticleDataItem) item, itemImage, true);
    }

    @Override
    public void openPrivacyPolicy() {
        // The privacy URL is read from resources and opened in whatever app handles ACTION_VIEW.
        String url = getActivity().getResources().getString(R.string.taboola_privacy_policy_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);

    }

    @Override
    protected void onPostSelected(String postId) {
        // The list scrolls to the row after the post, and then the post's own row (index - 1) has
        // its thumbnail hidden if that row is laid out. findViewByPosition returns null for rows
        // that are not laid out.
        int index = adapter.indexOfPost(postId) + 1;
        if (Build.VERSION.SDK_INT < 11) {
            getRecyclerView().scrollToPosition(index);
        } else {
            getRecyclerView().smoothScrollToPosition(index);
        }
        View itemView = getLayoutManager().findViewByPosition(index - 1);
        if (itemView != null && itemView.findViewById(R.id.thumbnail) != null) {
            itemView.findViewById(R.id.thumbnail).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPostImageVisibility(String postId, boolean isVisible) {
        View itemView = getLayoutManager().findViewByPosition(adapter.indexOfPost(postId));
        if (itemView != null && itemView.findViewById(R.id.thumbnail) != null) {
            // The feed thumbnail is hidden while isVisible is true and shown again when it is
            // false.
            if (isVisible) {
                itemView.findViewById(R.id.thumbnail).setVisibility(View.INVISIBLE);
            } else {
                itemView.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void openFullScreenVideo(Bundle bundle) {
        Intent videoIntent = new Intent(getActivity(), FullScreenVideoActivity.class);
        videoIntent.putExtras(bundle);
        // A nested fragment launches through its parent with request code 1212, so that the
        // parent's onActivityResult receives the result.
        if (getParentFragment() == null) {
            startActivityForResult(videoIntent, 1212);
        } else {
            getParentFragment().startActivityForResult(videoIntent, 1212);
        }
        endFeedView();
    }

    @Override
    public ItemFeedArgsForCooladata getFeedArgs() {
        return feedArgs;
    }

    @Override
    public List<Reaction> getReactions() {
        return feedData.getReactions();
    }

    public LinearLayoutManager getLayoutManager() {
        // The cast holds because initRecyclerView installs a LinearLayoutManager; calling this
        // before onCreateView leaves recyclerView null.
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }


    @Override
    public void onCustomizePnClicked() {

        // The tag screen opens with the team name, the follow store is saved, the selection is
        // cleared, and the adapter is released.
        listener.showTag(team.getName());
        FollowStore.getInstance().save();
        listener.clearSelection();
        adapter.release();
    }

    @Override
    protected void ensureInitialized() {
        // After the superclass setup, the adapter is marked initialized and the ad for this feed's
        // unit is shown. The promoted item is then refreshed without forcing, only when the
        // adapter asks for it.
        super.ensureInitialized();
        this.adapter.markInitialized();
        String adUnitID = getNuggAdUnit();
        NuggAdManager.getInstance().showNuggAd(getActivity(), adUnitID);
        if (adapter.shouldRefresh()) {
            refreshPromotedItem(false);
        }
    }

    public String getNuggAdUnit() {
        // "Team Or League Feed" uses the league or team unit. Other feeds use the international
        // key when the team's league category equals "world_news" in any case, and the default key
        // otherwise.
        return getArguments().getString("feed_type").equals("Team Or League Feed") ? getLeagueOrTeamAdUnit() : team.getLeagueInformation().getCategory().equalsIgnoreCase("world_news") ? AdConfig.internationalKey : AdConfig.defaultKey;
    }

    private String getLeagueOrTeamAdUnit() {
        // When the league_or_team argument is "0", the key comes from the team id parsed as an
        // int, which throws NumberFormatException for a non-numeric id. Otherwise the key is
        // looked up by the id string.
        return getArguments().getString("league_or_team").equals(Integer.toString(0)) ? NuggAdManager.getInstance().getKeyForType(Integer.parseInt(team.getId())) : NuggAdManager.getInstance().getLeagueOrTeamKey(team.getId());
    }

}
