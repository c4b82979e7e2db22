/*
 * Builds one page of a paged feed from serialized feed data. Items are taken from the front of
 * articles in a fixed order and placed into a top slot, two view stubs and a bottom slot, or into
 * a horizontal top list on page 1 of a team or league feed. Each bound item is appended to
 * shownItems and its view is tagged with that index, so clicks and reaction-count refreshes can
 * map a view back to its item. Clicks go to the host FeedActionListener, along with the
 * thumbnail's adjusted window position when there is one. Two local broadcast receivers are active
 * between onStart and onStop.
 */
package com.garvonor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;

import com.garvonor.app.adapters.FeedArticleAdapter;
import com.garvonor.app.interfaces.ArticleClickListener;
import com.garvonor.app.interfaces.FeedActionListener;
import com.garvonor.app.interfaces.FeedItemClickListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.FeedFilter;
import com.garvonor.app.external.TwoWayView;
import com.garvonor.app.util.FeedSource;
import com.garvonor.app.views.ArticleFeedBinder;
import com.garvonor.app.views.ArticleFeedItemBinder;
import com.garvonor.app.views.DoubleTweetRenderer;
import com.garvonor.app.views.TweetStubInflater;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.dataItems.ArticleDataItem;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.FeedItemList;
import com.garvonor.data.model.dataItems.Reaction;
import com.garvonor.data.model.dataItems.TweetDataItem;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedPageFragment extends Fragment
        implements View.OnClickListener, FeedItemClickListener, ArticleClickListener, ArticleFeedBinder.ReactionsListListener {

    private static String FEED_INFO_KEY = "FEED_INFO";
    private TwoWayView topList;
    private FeedArticleAdapter topListAdapter;
    private int feedPosition;
    /**
     * Used as a queue: takeArticle and takeTweet remove from index 0, so the order of those calls
     * decides which item lands in which slot.
     */
    private List<FeedDataItem> articles;
    /**
     * Always equals shownItems.size(), because addShownItem is the only place either one changes.
     */
    private int shownCount = 0;
    /**
     * Items in the order they were bound; a view's tag is its index in this list.
     */
    private ArrayList<FeedDataItem> shownItems;
    private String leagueId;
    private boolean hasTopList;
    /**
     * Even pages put tweets in the first stub and an article in the second; odd pages swap the
     * two.
     */
    private boolean isEvenPage;
    private int pagePosition;
    private View rootView;
    private TopListReceiver refreshReceiver;
    private ReactionReceiver reactionReceiver;
    /**
     * Maps item id to that item's thumbnail view, which setThumbnailVisibility looks up.
     */
    private HashMap<String, View> thumbnailViews;
    private FeedActionListener feedListener;
    private List<Reaction> reactions;
    private FeedSource trackingInfo;
    private int isTeamOrLeague;
    /**
     * Every item taken from articles, kept so that onConfigurationChanged can put them back.
     */
    private List<FeedDataItem> shownArticles;

    public static FeedPageFragment newInstance(
            int feedPosition,
            String leagueId,
            int isTeamOrLeague,
            int pagePosition,
            FeedSource trackingInfo,
            FeedDataListFromApi feedData) {
        // Passes no newLeagueId, so the page's leagueId stays null and loadTopList does nothing.
        return newInstance(feedPosition, leagueId, isTeamOrLeague, pagePosition, trackingInfo, feedData, null);
    }

    public static FeedPageFragment newInstance(
            int feedPosition,
            String leagueId,
            int isTeamOrLeague,
            int pagePosition,
            FeedSource trackingInfo,
            FeedDataListFromApi feedData,
            String newLeagueId) {
        // Feed data and tracking info are stored as Gson JSON and parsed back in loadFeedData.
        // onCreate reads leagueId only from LEAGUE_ID, which is set only when newLeagueId is
        // non-null; the value under key_tag is not read there.
        FeedPageFragment fragment = new FeedPageFragment();

        Bundle args = new Bundle();

        Gson gson = new Gson();
        if (newLeagueId != null) {
            args.putString("LEAGUE_ID", newLeagueId);
        }
        args.putString("FEED_ITEMS_LIST", gson.toJson(feedData));
        args.putString(FEED_INFO_KEY, gson.toJson(trackingInfo));
        args.putString("key_tag", leagueId);
        args.putInt("postion of feed", pagePosition);
        args.putInt("key_position_of_page", feedPosition);
        args.putInt("is_team_or_league", isTeamOrLeague);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FeedActionListener. Any other context fails here with
        // ClassCastException instead of failing later on a click.
        if (!(context instanceof FeedActionListener)) {
            throw new ClassCastException(context.toString()
                    + " must implemenet FeedFragment.FeedFragmentPostsItemClickListener");

        } else {
            feedListener = (FeedActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbnailViews = new HashMap<String, View>();
        loadFeedData();
        leagueId = getArguments().getString("LEAGUE_ID", null);
        feedPosition = getArguments().getInt("postion of feed");
        pagePosition = getArguments().getInt("key_position_of_page");
        // For example, pagePosition 2 gives an even page and 3 an odd one.
        isEvenPage = pagePosition % 2 == 0;
        isTeamOrLeague = getArguments().getInt("is_team_or_league");
        // The top list adapter starts empty; loadTopList fills it from the cached feed.
        topListAdapter = new FeedArticleAdapter(new ArrayList<FeedDataItem>(), getActivity(), false);
    }

    /**
     * Rebuilds the item list and reactions from the JSON written by newInstance and starts empty
     * shown lists. It runs in onCreate, before any view is built.
     */
    private void loadFeedData() {
        Gson gson = new Gson();

        FeedDataListFromApi response = gson.fromJson(
                getArguments().getString("FEED_ITEMS_LIST"), FeedDataListFromApi.class);
        trackingInfo = gson.fromJson(getArguments().getString(FEED_INFO_KEY), FeedSource.class);

        FeedItemList feedItems = new FeedItemList(response);
        articles = feedItems.getFeedItemArrayList();

        reactions = response.getReactions();
        shownItems = new ArrayList<FeedDataItem>();
        shownArticles = new ArrayList<FeedDataItem>();
    }

    @Override
    public void onStart() {
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // fragment is started.
        refreshReceiver = new TopListReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("refresh top list"));

        reactionReceiver = new ReactionReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reactionReceiver, new IntentFilter("UPDATE_REACTION_COUNT"));

        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createPageView(inflater, container);
        return rootView;
    }

    /**
     * An empty or null item list gives an empty layout and binds nothing. Otherwise page 1 of a
     * team or league feed gets a top list: in landscape the feed_page_two_land layout, and in
     * portrait feed_page_one with top_list_holder shown by setupItemViews. Other pages use
     * feed_page_one without a top list. hasTopList is recomputed on every call.
     */
    private View createPageView(LayoutInflater inflater, ViewGroup container) {
        View pageView;
        if (articles == null || articles.size() == 0) {
            pageView = inflater.inflate(R.layout.empty_space, container, false);
        } else {
            if (pagePosition == 1 && isTeamOrLeague != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pageView = inflater.inflate(R.layout.feed_page_two_land, container, false);
                this.hasTopList = true;

            } else {
                pageView = inflater.inflate(R.layout.feed_page_one, container, false);
                if (pagePosition == 1 && isTeamOrLeague != 0) {
                    this.hasTopList = true;
                } else {
                    this.hasTopList = false;
                }
            }
            setupItemViews(pageView);
            AppUtils.logViewCreated();
            TypefaceManager.getInstance((Context) getActivity()).applyToView(pageView);

        }
        return pageView;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Puts the items already taken back at the front of the queue so the rebuilt layout takes
        // them again in the same order.
        articles.addAll(0, shownArticles);

        // we need to recreate the page view
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The fragment's own view is emptied and given the new layout for the current orientation.
        ViewGroup container = (ViewGroup) getView();
        View updatedRootView = createPageView(inflater, container);
        container.removeAllViews();
        container.addView(updatedRootView);
        if (hasTopList) {
            topListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reactionReceiver);
        super.onStop();
    }

    /**
     * Order matters, because each step takes from the front of articles. Example for an even page
     * without a top list and items [tweet A, tweet B, article C, article D, article E]: takeTweet
     * yields A and B, the top slot gets C, the first stub shows A and B as a double tweet, the
     * second stub gets D and the bottom slot gets E. If the front item is not a tweet, both tweets
     * are null and both stubs take articles.
     */
    private void setupItemViews(View rootView) {
        ViewStub vs1 = (ViewStub) rootView.findViewById(R.id.first_general_item);
        ViewStub vs2 = (ViewStub) rootView.findViewById(R.id.second_general_item);
        TweetDataItem firstTweet = takeTweet();
        TweetDataItem secondTweet = takeTweet();
        vs1.setOnClickListener(this);
        vs2.setOnClickListener(this);

        if (hasTopList && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupTopList(rootView, false);

        } else {
            View viewToBind = rootView.findViewById(R.id.large_article_top);
            setupArticleView(viewToBind);

        }

        if (isTeamOrLeague != 0 && pagePosition == 1) {
            bindTweets(isEvenPage, vs1, firstTweet, secondTweet);
            bindTweets(!isEvenPage, vs2, firstTweet, secondTweet);
        } else {
            bindTweets(isEvenPage, vs1, firstTweet, secondTweet);
            bindTweets(!isEvenPage, vs2, firstTweet, secondTweet);
        }

        // In portrait the top list takes the place of the bottom wide article, so one fewer
        // article is taken from the queue.
        if (hasTopList && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView.findViewById(R.id.top_list_holder).setVisibility(View.VISIBLE);
            View viewToBind2 = rootView.findViewById(R.id.wide_article_bottom);
            viewToBind2.setVisibility(View.GONE);
            setupTopList(rootView, true);
        } else {
            View viewToBind2 = rootView.findViewById(R.id.wide_article_bottom);
            setupArticleView(viewToBind2);
        }
    }

    /**
     * A false flag or a missing first tweet inflates an article layout into the stub and binds the
     * next article. A single tweet uses the tweet-with-image layout, and two tweets share the stub
     * through DoubleTweetRenderer. takeTweet has already removed the tweets from articles, so only
     * their shown index is recorded here.
     */
    private void bindTweets(boolean isEvenPage, ViewStub vs1, TweetDataItem firstTweet, TweetDataItem secondTweet) {
        if (!isEvenPage || firstTweet == null) {
            vs1.setLayoutResource(R.layout.article_item_vertical);
            View inflated = vs1.inflate();
            setupArticleView(inflated);
        } else if (secondTweet == null) {
            new TweetStubInflater(getActivity(), this, getTag()).inflateTweet(vs1, firstTweet, shownCount, FeedDataItem.ViewType.TWEET_WITH_IMAGE_VIEW_TYPE);
            addShownItem(firstTweet);

        } else {
            DoubleTweetRenderer doubleTweetRenderer = new DoubleTweetRenderer(getActivity(), this, getTag(), vs1);

            doubleTweetRenderer.bindTweetById(firstTweet, R.id.tweet_top, shownCount, FeedDataItem.ViewType.TWEET_VIEW_TYPE);
            addShownItem(firstTweet);

            doubleTweetRenderer.bindTweetById(secondTweet, R.id.tweet_bottom, shownCount, FeedDataItem.ViewType.TWEET_VIEW_TYPE);
            addShownItem(secondTweet);
        }
    }

    /**
     * Because shownCount equals the list size, this insert is an append, and the index a view is
     * tagged with before binding is the position its item gets.
     */
    public void addShownItem(FeedDataItem item) {
        shownItems.add(shownCount, item);
        shownCount++;
    }

    /**
     * Requires articles to be non-empty with an ArticleDataItem first; otherwise the remove or the
     * cast throws.
     */
    private ArticleDataItem takeArticle(View viewToBind2) {
        FeedDataItem item = articles.remove(0);
        shownArticles.add(item);
        thumbnailViews.put(item.getId(), viewToBind2.findViewById(R.id.thumbnail));
        addShownItem(item);
        return ((ArticleDataItem) item);
    }

    /**
     * Removes the front item only when it is a tweet; otherwise it returns null and leaves
     * articles unchanged. The list must be non-empty, because get(0) throws on an empty list.
     */
    private TweetDataItem takeTweet() {

        TweetDataItem firstTweet = null;

        if (articles.get(0) instanceof TweetDataItem) {
            FeedDataItem feedDataItem = articles.remove(0);
            shownArticles.add(feedDataItem);
            firstTweet = ((TweetDataItem) feedDataItem);
        }
        return firstTweet;
    }

    private void setupArticleView(View viewToBind2) {
        viewToBind2.setOnClickListener(this);
        // The tag is set before takeArticle so that it holds the index the article gets in
        // shownItems, which onClick and the reaction refresh read back.
        viewToBind2.setTag(shownCount);

        FeedDataItem item = takeArticle(viewToBind2);
        thumbnailViews.put(item.getId(), viewToBind2.findViewById(R.id.thumbnail));
        new ArticleFeedItemBinder(getActivity(), getTag(), this).bindItem(viewToBind2, item);
        addShownItem(item);
    }

    /**
     * Attaches the shared adapter and a click handler, then fills the adapter through loadTopList.
     */
    private void setupTopList(View rootView, final boolean showUpperLine) {
        topList = (TwoWayView) rootView.findViewById(R.id.top_list);
        topList.setAdapter(topListAdapter);
        topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FeedItemList feedItemList = new FeedItemList();
                feedItemList.setReactions(reactions);
                // Top list clicks open from the cached feed of leagueId in PagerFeedFragment, not from
                // this page's items. The click position indexes that cached list.
                feedItemList.setFeedItemsList(PagerFeedFragment.cachedFeedData.get(leagueId).getFeedItemArrayList());
                int[] viewPosition = new int[2];
                View thumbnail = view.findViewById(R.id.imageView1);
                computeViewLocation(viewPosition, thumbnail);
                // The thumbnail's adjusted window position is passed to the host together with the
                // clicked item's id.
                feedListener.showArticles(feedItemList.getFeedArticleArrayList(), feedItemList.getFeedItemArrayList().get(position).getId(), false, new FeedFilter(viewPosition, view), reactions, trackingInfo);
            }
        });
        loadTopList();
    }


    /**
     * A view containing a thumbnail passes the thumbnail's adjusted position; any other view
     * passes a null FeedFilter.
     */
    @Override
    public void onClick(View v) {
        int[] viewPosition = new int[2];
        View thumbnail = v.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
            computeViewLocation(viewPosition, thumbnail);
            handleItemClick(v, v.getTag(), new FeedFilter(viewPosition, thumbnail));
        } else {
            handleItemClick(v, v.getTag(), null);
        }
    }

    /**
     * Converts the thumbnail's window coordinates so that y is measured below the title bar. The
     * title bar height is the content view's top minus the visible frame's top, and a further 10
     * dp is subtracted. Example: y 500, frame top 72 and content top 72 give a title bar of 0; if
     * dpToPx returns 30, y becomes 470. x is left unchanged.
     */
    private void computeViewLocation(int[] viewPosition, View thumbnail) {
        thumbnail.getLocationInWindow(viewPosition);

        Rect rect = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        viewPosition[1] -= (titleBarHeight + AppUtils.dpToPx(getActivity(), 10.0F));
    }

    /**
     * Article and tweet clicks from bound items reuse onClick, which reads the clicked view's tag.
     */
    @Override
    public void onArticleItemClick(ArticleDataItem item, View v, boolean showTop) {
        onClick(v);
    }

    @Override
    public void onTweetItemClick(TweetDataItem item, View v) {
        onClick(v);
    }

    private void loadTopList() {
        if (leagueId != null) {
            // Needs an entry for leagueId in PagerFeedFragment.cachedFeedData. A null or empty article
            // list leaves the adapter's previous items in place.
            ArrayList<ArticleDataItem> newArticleList = new FeedItemList(PagerFeedFragment.cachedFeedData.get(leagueId)).getFeedArticleArrayList();
            if (newArticleList != null && newArticleList.size() > 0) {
                topListAdapter.setItems(new ArrayList<FeedDataItem>(newArticleList));
                topListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Opens the item with showTopByFT true and no thumbnail position.
     */
    @Override
    public void onItemClick(FeedDataItem item, View v) {
        openArticle(item, true, null);
    }

    /**
     * Each reaction-count broadcast starts a new scan of the page's views.
     */
    private class ReactionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArticleViewCollector articleViewCollector = new ArticleViewCollector();
            articleViewCollector.execute();
        }
    }

    /**
     * Scans the views in doInBackground and publishes each match; onProgressUpdate runs on the
     * main thread, where the counts are rebound.
     */
    private class ArticleViewCollector extends AsyncTask<Void, ListItemHolder, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<View> viewChildList = collectChildViews(rootView);
            for (int i = 0; i<viewChildList.size(); i++) {
                View currentView = viewChildList.get(i);
                if (currentView.getTag() != null) {
                    Integer listViewPosition = null;
                    try {
                        // Tags that do not parse as integers are skipped through the empty catch.
                        listViewPosition = Integer.parseInt(currentView.getTag().toString());
                    } catch (NumberFormatException e) {
                    }
                    // Only views whose tag indexes an article in shownItems are published; indexes
                    // of tweets are passed over.
                    if (listViewPosition != null && listViewPosition <= shownCount && shownItems.get(listViewPosition).getType() == FeedDataItem.ViewType.ARTICLE_VIEW_TYPE) {
                        ListItemHolder currentHolder = new ListItemHolder();
                        currentHolder.view = currentView;
                        currentHolder.position = listViewPosition;
                        publishProgress(currentHolder);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ListItemHolder... values) {
            showArticleView(values);
        }

        protected void showArticleView(ListItemHolder... values) {
            View view = values[0].view;
            Integer listViewPosition = values[0].position;
            // The fragment may be detached by the time an update arrives, so binding is skipped
            // when there is no activity.
            if (getActivity() != null) {
                new ArticleFeedItemBinder(getActivity(), getTag(), FeedPageFragment.this, view).updateCounts((ArticleDataItem) shownItems.get(listViewPosition));
            }
            super.onProgressUpdate(values);
        }
    }

    /**
     * Pairs a view with its shownItems index so both travel through publishProgress.
     */
    public class ListItemHolder {
        public View view;
        public Integer position;
    }

    private class TopListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is missing, so such a broadcast reloads nothing
            // unless feedPosition is -1.
            int position = intent.getIntExtra("position of top list", -1);
            if (position == feedPosition) {
                loadTopList();
            }
        }
    }


    /**
     * The tag must parse as an int that indexes shownItems; a non-numeric tag throws
     * NumberFormatException. The cast treats any item that is not an article as a tweet.
     */
    private void handleItemClick(View v, Object tag, FeedFilter thumbnailView) {
        int position = Integer.parseInt(tag.toString());
        FeedDataItem item = shownItems.get(position);

        if (item.getType() == FeedDataItem.ViewType.ARTICLE_VIEW_TYPE) {
            openArticle(item, false, thumbnailView);
        } else {
            showTweet(((TweetDataItem) item));
        }

    }

    private void openArticle(FeedDataItem item, boolean showTopByFT, FeedFilter view) {
        // Click analytics are sent first, using this fragment's tag.
        item.sendClickFromFeedAnalytics(getActivity(), getTag());
        FeedItemList feedItemList = new FeedItemList();
        // The article list passed on is the whole feed cached for feedPosition in PagerFeedFragment,
        // not only the items on this page.
        feedItemList.setFeedItemsList(PagerFeedFragment.feedItemsByPosition.get(feedPosition));
        feedListener.showArticles(feedItemList.getFeedArticleArrayList(), item.getId(), showTopByFT, view, reactions, trackingInfo);
    }

    private void showTweet(TweetDataItem item) {
        feedListener.showTweet(item);
    }

    /**
     * Recursively flattens the tree. A plain view yields a list containing itself, and a group
     * adds itself ahead of each child's flattened list, so a group appears once per child and a
     * group with no children yields an empty list.
     */
    private ArrayList<View> collectChildViews(View root) {
        ArrayList<View> subViews;
        if (!(root instanceof ViewGroup)) {
            subViews = new ArrayList<View>();
            subViews.add(root);
        } else {
            subViews = new ArrayList<View>();
            ArrayList<View> currentViewChildList;
            ViewGroup rootViewGroup = ((ViewGroup) root);
            for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                View currentChildView = rootViewGroup.getChildAt(i);
                currentViewChildList = new ArrayList<View>();
                currentViewChildList.add(root);
                currentViewChildList.addAll(collectChildViews(currentChildView));
                subViews.addAll(currentViewChildList);
            }
        }
        return subViews;
    }

    /**
     * Does nothing for an id with no stored thumbnail. isVisible true hides the thumbnail with
     * INVISIBLE, which keeps its space, and false shows it. With sendIntent, the thumbnail's
     * adjusted position and the id are broadcast locally under UPDATE_VIEW_POSITION_ON_SCREEN.
     */
    public void setThumbnailVisibility(String id, boolean isVisible, boolean sendIntent) {
        if (thumbnailViews.get(id) != null) {
            if (isVisible) {
                thumbnailViews.get(id).setVisibility(View.INVISIBLE);
            } else {
                thumbnailViews.get(id).setVisibility(View.VISIBLE);
            }
            if (sendIntent) {
                int[] position = new int[2];
                computeViewLocation(position, thumbnailViews.get(id));
                FeedFilter viewPositionOnScreen = new FeedFilter(position, thumbnailViews.get(id));
                Intent intent = new Intent();
                intent.setAction("UPDATE_VIEW_POSITION_ON_SCREEN");
                intent.putExtra("SELECTED_POST_ID", id);
                intent.putExtra("VIEW_POSITOIN_ON_SCREEN", viewPositionOnScreen.toString());
                LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
            }
        }
    }


    /**
     * Returns the reactions parsed in loadFeedData, as required by ReactionsListListener.
     */
    @Override
    public List<Reaction> getReactions() {
        return this.reactions;
    }
}
