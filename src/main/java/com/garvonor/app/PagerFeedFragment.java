/*
 * Shows a feed as vertically paged screens. Each page has four slots, or three for page 1 outside
 * mode 0: one slot takes a tweet with an image or a pair of imageless tweets, and the rest take
 * articles. Feed data goes through FeedPagerAdapter.addFeedData, which sorts items into article
 * and non-article queues and cuts pages from them with two offsets until too few articles remain.
 * Nearing the last page requests the next server page, and pull-to-refresh loads newer items.
 * Outside mode 0, onResume also starts FeedLoadTask, which caches the league feed by league id and
 * broadcasts a top-list refresh.
 */
package com.garvonor.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.app.util.FeedSource;
import com.garvonor.app.util.PullToRefreshViewPager;
import com.garvonor.app.util.VerticalViewPager;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.FeedItemFromApi;
import com.garvonor.data.model.dataItems.Reaction;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PagerFeedFragment extends FeedFragment implements ViewPager.OnPageChangeListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<VerticalViewPager> {

    /**
     * Last selected page for each feed position, written by onPageSelected and read on resume and
     * for analytics.
     */
    public static Hashtable<Integer, Integer> lastPageByPosition;
    /**
     * Holds each feed position's articleItems list by reference, so the entry follows later
     * additions and the in-place clear in onNewItemsPrepended.
     */
    public static Hashtable<Integer, ArrayList<FeedItemFromApi>> feedItemsByPosition;
    /**
     * League feeds fetched by FeedLoadTask, keyed by league id.
     */
    public static Hashtable<String, FeedDataListFromApi> cachedFeedData;
    private static PagerFeedFragment instance;
    private String currentArticleId;
    private VerticalViewPager verticalPager;
    private FeedPagerAdapter pagerAdapter;
    private FeedLoadTask loadTask;
    private PullToRefreshViewPager pullToRefreshPager;
    /**
     * Number of articleItems already placed on pages; nonArticleOffset does the same for
     * nonArticleItems. Both are reset only in onNewItemsPrepended.
     */
    private int articleOffset = 0;
    private int nonArticleOffset = 0;
    /**
     * 0 for ordinary feeds, 1 for a team or league feed, and 2 when that feed's config name is 1;
     * see resolveFeedMode.
     */
    private int feedMode;
    private ArrayList<FeedItemFromApi> nonArticleItems;
    private ArrayList<FeedItemFromApi> articleItems;
    /**
     * Set when a merge brings unseen items. While set, getItemPosition drops every page fragment,
     * until the next notifyDataSetChanged clears it.
     */
    private boolean hasChangedItems;
    /**
     * Chooses which source FeedLoadTask tries first; it is cleared after the first successful
     * load.
     */
    private boolean loadFromNetwork;
    private boolean shouldRefresh;
    private String leagueOrTeamId;
    private ArrayList<String> supportedLanguages;
    /**
     * Built pages in order. The adapter's constructor replaces this list, so a new adapter starts
     * with no pages.
     */
    private ArrayList<FeedDataListFromApi> pages;
    private boolean sendReactionUpdates;
    private int feedPosition;
    /**
     * Follows the last onLoadFinished; while false, reaching the end of the pager requests nothing
     * more.
     */
    private boolean canLoadMore = true;

    public static PagerFeedFragment newInstance(boolean isHomeFeed, String selectedTeam, String feedConfigName, String feedTitle,
                                            int feedPosition, boolean shouldRefresh) {
        // Each call overwrites the shared instance.
        instance = new PagerFeedFragment();
        Bundle args = new Bundle(4);
        args.putString("selected_team", selectedTeam);
        args.putString("league_or_team", feedConfigName);
        args.putBoolean("is_main_feed", isHomeFeed);
        args.putString("feed_type", feedTitle);
        args.putBoolean("should_refresh", shouldRefresh);
        args.putInt("postion of feed", feedPosition);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.feedPosition = getArguments().getInt("postion of feed");
        nonArticleItems = new ArrayList<FeedItemFromApi>();
        articleItems = new ArrayList<FeedItemFromApi>();
        // articleItems is registered by reference, so the static table must exist before onCreate
        // runs.
        feedItemsByPosition.put(feedPosition, articleItems);

        resolveFeedMode(getArguments().getString("feed_type"), getArguments().getString("league_or_team"));
        loadFromNetwork = true;
    }

    private void resolveFeedMode(String feedTitle, String feedConfigName) {
        // Example: the title "Team Or League Feed" with config "1" gives mode 2, and with "7"
        // gives mode 1; any other title gives mode 0. For that title the config name must parse as
        // an int, or parseInt throws NumberFormatException.
        if (feedTitle.equals("Team Or League Feed")) {
            if (Integer.parseInt(feedConfigName) == 1) {
                feedMode = 2;
            } else {
                feedMode = 1;
            }
        } else {
            feedMode = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        pullToRefreshPager = (PullToRefreshViewPager) view.findViewById(R.id.pager);
        pullToRefreshPager.setOnRefreshListener(this);
        verticalPager = (VerticalViewPager) pullToRefreshPager.getRefreshableView();
        shouldRefresh = getArguments().getBoolean("should_refresh");
        pagerAdapter = new FeedPagerAdapter(getChildFragmentManager());
        verticalPager.setAdapter(pagerAdapter);
        verticalPager.setOnPageChangeListener(this);

        return view;
    }

    @Override
    protected View getListView() {
        return verticalPager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only league and team feeds resolve a league and start the background league-feed load.
        if(feedMode != 0) {
            initLeagueFlag();
            loadTask = new FeedLoadTask();
            TaskRunner.execute(loadTask);
        }
        // Restores the page this feed position was on when it was last viewed.
        Integer lastPage = lastPageByPosition.get(feedPosition);
        if(lastPage != null)
            verticalPager.setCurrentItem(lastPage);

        // A requested refresh swaps in a fresh adapter, whose constructor empties pages, then asks
        // the top list to reload. The flag is cleared so this happens once.
        if(shouldRefresh) {
            pagerAdapter = new FeedPagerAdapter(getChildFragmentManager());
            verticalPager.setAdapter(pagerAdapter);
            sendTopListRefresh();
            shouldRefresh = false;
        }
    }

    private void initLeagueFlag() {
        // For a team, the league is looked up through the team manager, so the load always uses a
        // league id and that league's languages.
        if(team.isLeague()) {
            leagueOrTeamId = team.getId();
            supportedLanguages = (ArrayList<String>) team.getLeagueInformation().getSupportedLanguages();
        } else {
            leagueOrTeamId = Application.getTeamManager().getLeagueIdByTeamId(team.getId());
            supportedLanguages = (ArrayList<String>) Application.getTeamManager().getLeagueById(leagueOrTeamId).getLeagueInformation().getSupportedLanguages();
        }
    }

    @Override
    public void onDestroy() {
        if(loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void onTimeOnFeed(long timesInSecond) {
        long timeInSeconds = AppUtils.toSeconds(timesInSecond);
        String action = "Time on feed tablet (" + getArguments().getString("feed_type") + ")";
        AnalyticsTracker.getInstance().trackEventWithLabel(feedName, action, String.valueOf(timeInSeconds));

        action = "Last page on feed (" + getArguments().getString("feed_type") + ")";
        Integer lastPage = lastPageByPosition.get(feedPosition);
        // A feed that was never paged through reports page 0.
        if(lastPage == null)
            lastPage = 0;
        AnalyticsTracker.getInstance().trackEventWithLabel(feedName, action, Integer.toString(lastPage));
    }

    @Override
    protected void resetFeedView() {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFeedDataChanged(FeedDataListFromApi data) {
        pagerAdapter.addFeedData(data);
        if(shouldLoadForPosition()) {
            ensureInitialized();
        }
    }

    @Override
    protected void loadAd() {

    }

    @Override
    protected void onLoadFinished(boolean readyForNextPage) {
        pullToRefreshPager.setIsRefreshing(readyForNextPage);
        // canLoadMore gates onPageSelected, so false here stops end-of-pager loads until a later
        // load reports ready.
        canLoadMore = readyForNextPage;
    }

    @Override
    protected void onRefreshDone() {
        pullToRefreshPager.onRefreshComplete();
    }

    @Override
    protected void refreshAdapter() {

    }

    @Override
    protected void showFeed(int feedMode) {
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected FeedDataListFromApi mergeNewItems(FeedDataListFromApi newItems) {
        // The result is the new items not already in feedData, in their order, followed by all of
        // feedData. Example: feedData [A, B] and new [C, A] give [C, A, B], and hasChangedItems is
        // set because C is new. Items are compared with equals through contains.
        List<FeedItemFromApi> itemsList = new ArrayList<FeedItemFromApi>(newItems.getFeedItemArrayList());
        for(FeedItemFromApi item : newItems.getFeedItemArrayList()) {
            if(feedData.getFeedItemArrayList().contains(item))
                itemsList.remove(item);
            else
                hasChangedItems = true;
        }
        itemsList.addAll(feedData.getFeedItemArrayList());
        newItems.setFeedItemList(itemsList);
        return newItems;
    }

    @Override
    protected void onNewItemsPrepended(FeedDataListFromApi newData) {
        // Rebuilds from scratch: pages, both queues and both offsets are reset before the merged
        // data is paged again. The lists are cleared in place, so feedItemsByPosition still points
        // at articleItems.
        pages.clear();
        nonArticleItems.clear();
        articleItems.clear();
        articleOffset = 0;
        nonArticleOffset = 0;

        pagerAdapter.addFeedData(newData);
    }

    private void sendTopListRefresh() {
        Intent intent = new Intent();
        intent.putExtra("position of top list", feedPosition);
        intent.setAction("refresh top list");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendReactionCountUpdate() {
        Intent intent = new Intent();
        intent.setAction("UPDATE_REACTION_COUNT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<VerticalViewPager> refreshView) {
        // Clears retry and error state and any pending retry, and sets appendNext false, unlike
        // onPageSelected, which sets it true before loading the next page.
        retryCount = 0;
        uiHandler.removeCallbacks(retryRunnable);
        errorShown = false;
        appendNext = false;
        loadNewerItems();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        lastPageByPosition.put(feedPosition, position);
        // Example: with 5 pages the threshold is 3, so selecting page 3 or 4 requests page
        // pageNumber + 1 for appending. The count check stops an empty pager, whose threshold is
        // negative, from loading.
        int nextPageThreshold = pagerAdapter.getCount() - 2;
        if(canLoadMore && position >= nextPageThreshold && pagerAdapter.getCount() > 0) {
            appendNext = true;
            loadPage(++pageNumber);
        }
    }

    @Override
    public void onListUpdated(boolean needHideProgress) {
        // Remembered so that notifyDataSetChanged broadcasts a reaction-count update after each
        // later refresh while it is true.
        sendReactionUpdates = needHideProgress;
    }

    @Override
    protected void onPostSelected(String postId) {
        // Hides the previous article's thumbnail on the page currently shown, before the pager
        // moves.
        if(currentArticleId != null)
            ((FeedPageFragment) pagerAdapter.getFragmentAt(verticalPager.getCurrentItem())).setThumbnailVisibility(currentArticleId, false, false);
        currentArticleId = postId;
        // Jumps to the first page that holds an article with this id. If no page does, the pager
        // stays where it is, and the thumbnail is then shown on the current page.
        for(FeedDataListFromApi data : pages) {
            boolean found = false;
            for(FeedItemFromApi item : data.getFeedItemArrayList()) {
                if(item.getArticle() != null && item.getArticle().getId().equals(postId)) {
                    verticalPager.setCurrentItem(pages.indexOf(data));
                    found = true;
                    break;
                }
            }
            if(found)
                break;
        }
        ((FeedPageFragment) pagerAdapter.getFragmentAt(verticalPager.getCurrentItem())).setThumbnailVisibility(postId, true, true);
    }

    @Override
    protected void onPostImageVisibility(String postId, boolean shouldShow) {
        FeedPageFragment currentFragment = (FeedPageFragment) pagerAdapter.getFragmentAt(verticalPager.getCurrentItem());
        // getFragmentAt returns null for pages that the pager has not instantiated or has already
        // destroyed.
        if(currentFragment != null)
            currentFragment.setThumbnailVisibility(postId, shouldShow, false);
    }

    private class FeedLoadTask extends AsyncTask<Void, Void, FeedDataListFromApi> {

        @Override
        protected FeedDataListFromApi doInBackground(Void... params) {
            // Tries the source chosen by loadFromNetwork first and, on ApiException, the other
            // one; it returns null if both fail.
            com.garvonor.data.ApiClient.FetchSource source = loadFromNetwork ?
                    com.garvonor.data.ApiClient.FetchSource.FROM_NETWORK : com.garvonor.data.ApiClient.FetchSource.FROM_CACHE;
            try {
                return Application.getTeamManager().getLeagueFeed(source, leagueOrTeamId, supportedLanguages);
            } catch (com.garvonor.data.ApiException e) {

            }
            // first source failed, fall back to the other one
            source = !loadFromNetwork ?
                    com.garvonor.data.ApiClient.FetchSource.FROM_NETWORK : com.garvonor.data.ApiClient.FetchSource.FROM_CACHE;
            FeedDataListFromApi result = null;
            try {
                result = Application.getTeamManager().getLeagueFeed(source, leagueOrTeamId, supportedLanguages);
            } catch (com.garvonor.data.ApiException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(FeedDataListFromApi result) {
            onFeedDataLoaded(result);
        }

        protected void onFeedDataLoaded(FeedDataListFromApi result) {
            if(result != null) {
                // After one success, later loads try the cache first. A null result leaves the
                // flag and the cache untouched and sends no broadcast; the result is never handed
                // to the pager here.
                loadFromNetwork = false;
                PagerFeedFragment.cachedFeedData.put(leagueOrTeamId, result);
                sendTopListRefresh();
            }
            super.onPostExecute(result);
        }
    }

    class FeedPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pager positions mapped to their live fragments, kept in step by instantiateItem and
         * destroyItem.
         */
        private SparseArray<FeedPageFragment> fragmentCache = new SparseArray<FeedPageFragment>();
        private FeedDataListFromApi currentData = new FeedDataListFromApi();
        private List<Reaction> reactions;

        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
            pages = new ArrayList<FeedDataListFromApi>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FeedPageFragment feedFragment4 = (FeedPageFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, feedFragment4);
            return feedFragment4;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragmentAt(int position) {
            return fragmentCache.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            FeedDataListFromApi data = pages.get(position);
            // Each page gets the reactions from the latest addFeedData before its fragment is
            // created.
            pages.get(position).setReactions(reactions);
            FeedSource feedSource = new FeedSource(getArguments().getString("feed_type"), team);
            // Page 1 of a league or team feed also receives the league id.
            if(position != 1 || feedMode == 0)
                return FeedPageFragment.newInstance(position, feedName, feedMode, feedPosition, feedSource, data);
            else
                return FeedPageFragment.newInstance(position, feedName, feedMode, feedPosition, feedSource, data, leagueOrTeamId);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager recreate every page fragment, so changed items or a
            // pending refresh reach pages already shown.
            if (hasChangedItems || shouldRefresh)
                return POSITION_NONE;
            else
                return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // hasChangedItems is cleared only after super, because super's repositioning pass
            // calls getItemPosition and must still see the flag.
            super.notifyDataSetChanged();
            if(sendReactionUpdates)
                sendReactionCountUpdate();
            hasChangedItems = false;
        }

        public void addFeedData(FeedDataListFromApi data) {
            // Sorts the data's items into the two queues, cuts all the pages they allow, then
            // refreshes the pager.
            currentData = data;
            reactions = data.getReactions();
            collectArticles();
            fillPages();
            notifyDataSetChanged();
        }

        private void collectArticles() {
            for(FeedItemFromApi feedItem : currentData.getFeedItemArrayList()) {
                // Items equal to ones already queued are skipped, so adding the same data again
                // does not repeat items.
                if(feedItem.isArticle() && !articleItems.contains(feedItem))
                    articleItems.add(feedItem);
                else if(!feedItem.isArticle() && !nonArticleItems.contains(feedItem))
                    nonArticleItems.add(feedItem);
            }
        }

        private ArrayList<FeedDataListFromApi> fillPages() {
            FeedDataListFromApi nextPage;
            // Page indexes continue from the current count, so repeated calls append pages and
            // keep the earlier ones.
            while((nextPage = fetchPage(pages.size())) != null) {
                pages.add(nextPage);
            }
            // With only one page built, the next server page is requested at once to fill more.
            if(pages.size() == 1)
                loadPage(++pageNumber);
            return pages;
        }

        private FeedDataListFromApi fetchPage(int position) {
            // In modes 1 and 2, page 1 has three slots; every other page has four.
            return feedMode != 0 && position == 1
                    ? buildPage(3)
                    : buildPage(4);
        }

        private FeedDataListFromApi buildPage(int slotCount) {
            FeedDataListFromApi data = new FeedDataListFromApi();
            // Example: four slots with a tweet with an image at the head of the queue leave three
            // slots, so the page needs three unused articles.
            int articleCount = fillTweetSlots(slotCount, data);
            // With too few articles left, the non-article items just placed go back to the front
            // of the queue and null ends fillPages; articleOffset is left unchanged.
            if ((articleItems.size() - articleOffset) < articleCount) {
                for (int i = 0; i < data.getFeedItemArrayList().size(); i++) {
                    FeedItemFromApi item = data.getFeedItemArrayList().get(i);
                    nonArticleItems.add(0, item);
                }
                return null;
            }

            takeArticles(articleCount, data);

            return data;
        }

        // returns the number of slots left for articles
        private int fillTweetSlots(int availableTweetSlots, FeedDataListFromApi data) {
            // Fills at most one non-article slot per page.
            if(nonArticleOffset < nonArticleItems.size()) {

                FeedItemFromApi tweet = nonArticleItems.get(nonArticleOffset);
                nonArticleOffset++;
                // An imageless tweet that is not the last in the queue is paired.
                // pullTweetWithoutImage finds a later imageless tweet, and the pair fills one slot
                // with the first tweet ahead. If no such tweet exists, this tweet moves to the end
                // of the queue and the next non-article item fills the slot instead.
                if(nonArticleOffset < nonArticleItems.size() && tweet.isTweetWithoutImage()) { // tweet without image and not last
                    if(pullTweetWithoutImage(data, tweet))
                        data.getFeedItemArrayList().add(0, tweet);
                    else {
                        data.getFeedItemArrayList().add(nonArticleItems.get(nonArticleOffset));
                        nonArticleOffset++;
                    }
                    availableTweetSlots--;
                } else if(tweet.isTweetWithImage()) { // tweet with image
                    data.getFeedItemArrayList().add(tweet);
                    availableTweetSlots--;
                } else {
                    // Any other item, or an imageless tweet that is last in the queue, is put back
                    // by undoing the offset, and the page gets no non-article item.
                    nonArticleOffset--;
                }
            }
            return availableTweetSlots;
        }

        private boolean pullTweetWithoutImage(FeedDataListFromApi data, FeedItemFromApi tweet) {
            // Moves the first later imageless tweet to the current offset and consumes it, so the
            // queue order matches what was placed.
            for(int i = nonArticleOffset; i < nonArticleItems.size(); i++) {
                if(nonArticleItems.get(i).isTweetWithoutImage()) {
                    FeedItemFromApi anotherTweet = nonArticleItems.remove(i);
                    nonArticleItems.add(nonArticleOffset, anotherTweet);
                    data.getFeedItemArrayList().add(anotherTweet);
                    nonArticleOffset++;
                    return true;
                }
            }
            nonArticleItems.add(tweet);
            return false;
        }

        private void takeArticles(int articleCount, FeedDataListFromApi data) {
            // buildPage has already checked that at least articleCount unused articles remain, so
            // the indexes stay in range.
            for(int i = 0; i < articleCount; i++) {
                FeedItemFromApi article = articleItems.get(articleOffset);
                articleOffset++;
                data.getFeedItemArrayList().add(article);
            }
        }
    }
}
