/*
 * Abstract fragment base for one paged feed, either a team/league feed or a category feed, that
 * loads feed items and the team's previous and next matches on background tasks and reveals the
 * list only when both sides report in. On the first resume, loadPage starts a MatchLoaderTask and
 * a PageLoaderTask together, and each reports to checkReady, which waits until both pageReady and
 * needsRefresh are true before building matchInfo, refreshing the adapter and hiding the spinners.
 * Between onStart and onStop, local broadcasts drive reloads, newer-item refreshes, reaction
 * counts, match refreshes and time-on-feed tracking. Reaction counts sit in static fields that
 * every instance shares. Subclasses supply the list view and the abstract hooks that draw items,
 * merge newer items and load ads.
 */
package com.garvonor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.BundleKeys;
import com.garvonor.app.common.FeedFilter;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.app.interfaces.FeedActionListener;
import com.garvonor.data.ApiException;
import com.garvonor.data.ApiClient.FetchSource;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.FeedItemFromApi;
import com.garvonor.data.model.FeedItemMatch;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.dataItems.Reaction;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses own the list and adapter. This class calls their hooks from the task callbacks on the
 * UI thread: onFeedDataChanged, refreshAdapter, showFeed and the others.
 */
public abstract class FeedFragment extends Fragment {

    /**
     * Shared by every feed instance. It holds reaction counts as strings, keyed by the ids
     * returned from getReactionCounts and by "PostReactions_" plus an article id for reactions
     * made locally. A successful fetch merges into it, and it is replaced only when resetReactions
     * is set.
     */
    public static HashMap<String, String> postReactions;
    /**
     * Id of the last post whose local reaction was counted; a repeat broadcast for the same id
     * redraws the list but does not add to the count.
     */
    public static String lastReactedPostId;

    /**
     * When true, the next successful reactions fetch starts from an empty map and then clears this
     * flag.
     */
    public static boolean resetReactions = false;

    protected Handler uiHandler;
    /**
     * Counts page-load retries scheduled after a network failure; scheduleRetry stops after 3, and
     * a non-empty network page resets it to 0.
     */
    protected int retryCount = 0;

    private ToggleImagesReceiver toggleImagesReceiver;
    private SelectPostReceiver selectPostReceiver;
    private ResetTimeReceiver resetTimeReceiver;
    private ViewStartReceiver viewStartReceiver;
    private ViewEndReceiver viewEndReceiver;
    private MatchRefreshReceiver matchRefreshReceiver;
    private PostReactionReceiver postReactionReceiver;
    private ReloadReceiver reloadReceiver;
    private ReloadFromNetworkReceiver reloadNetworkReceiver;
    private LoadAdReceiver adReceiver;

    /**
     * Index in feedData of the article last matched by PostReactionReceiver.
     */
    private int selectedIndex = -1;
    /**
     * Wall-clock milliseconds at onStart or at the last reset broadcast; ViewEndReceiver subtracts
     * it to get time on the feed.
     */
    private long startTime;
    /**
     * Separate from uiHandler so that onPause can drop the live-match poll without touching the
     * page retry.
     */
    private Handler handler;

    /**
     * Guards loadNewerItems so that only one NewerItemsLoaderTask runs at a time;
     * onNewerItemsLoaded clears it.
     */
    protected boolean refreshing = false;
    /**
     * True when the "league_or_team" argument is "0"; league feeds skip match loading and mark the
     * match side ready at once.
     */
    protected boolean isLeagueFeed = false;
    /**
     * Only ever set to true here, so the page-load failure toast appears at most once per
     * instance.
     */
    protected boolean errorShown = false;
    /**
     * A broadcast can set this false so that the next PageLoaderTask skips the network fetch;
     * every page task sets it back to true when it finishes.
     */
    protected boolean shouldReloadFromNetwork = true;
    /**
     * Set by ReloadReceiver so that the next setFeedData appends to the current list instead of
     * replacing it; the append clears it.
     */
    protected boolean appendNext = false;

    // FeedFragment initial loading logic
    protected boolean firstLoad; // load the first page on the next resume
    protected boolean pageReady; // page loaded/next page loaded
    /**
     * Acts as the match half of the readiness check, not as a request: any code that starts a
     * MatchLoaderTask through requestMatch or onResume sets it false, and checkReady(2) sets it
     * true.
     */
    protected boolean needsRefresh; // match loaded/match didn't need loading
    protected boolean showLoading = true;

    /**
     * Set by initFeed and cleared by onPause and endFeedView, so each new view start runs
     * setupViews again.
     */
    protected boolean initialized;
    protected Context context;
    protected LeagueTeamItem team;
    protected String feedName;
    /**
     * Items currently shown; setFeedData replaces or extends it, and newer items are inserted at
     * index 0.
     */
    protected FeedDataListFromApi feedData;
    /**
     * Raw result of the latest match load; updateMatchWindow filters it into matchInfo, the copy
     * used for display.
     */
    protected FeedItemMatch prevMatches;
    protected FeedItemMatch matchInfo;
    protected FeedActionListener listener;
    /**
     * Kept so that onResume can see a cancelled task and restart it, and so that onDestroy can
     * cancel it.
     */
    protected MatchLoaderTask matchTask;
    protected PageLoaderTask pageTask;
    protected int pageNumber;

    /**
     * Analytics arguments built from the fragment arguments and team; initFeed starts them and
     * endFeedView closes them.
     */
    protected ItemFeedArgsForCooladata feedArgs;

    public static FeedFilter sharedState;

    /**
     * View hidden while the centre spinner shows for an empty feed and made visible by
     * finishLoading.
     */
    protected abstract View getListView();

    protected View bottomLoadingView;
    protected View centerLoadingView;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;

        try {
            listener = (FeedActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implemenet FeedFragment.FeedFragmentPostsItemClickListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        feedName = getArguments().getBoolean("is_main_feed") ? "Main Feed" : "Team or League Feed";
        String teamJson = getArguments().getString("selected_team");
        // The team comes from JSON in the "selected_team" argument; fetchFeedPage returns an empty
        // list when it is null, but the match loaders call team.getId() directly.
        team = new Gson().fromJson(teamJson, LeagueTeamItem.class);
        prevMatches = new FeedItemMatch();
        matchInfo = new FeedItemMatch();
        feedData = new FeedDataListFromApi();
        uiHandler = new Handler();
        handler = new Handler();
        // Makes the first onResume clear the list and load page 1 instead of only restarting
        // cancelled tasks.
        firstLoad = true;
        pageNumber = 1;

        feedArgs = new ItemFeedArgsForCooladata(getArguments(), team);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_fragment, container, false);
        bottomLoadingView = view.findViewById(R.id.loading_bottom);
        centerLoadingView = view.findViewById(R.id.loading_center);

        initLeagueFlag();

        AppUtils.logViewCreated();
        TypefaceManager.getInstance(context).applyToView(view);

        return view;
    }


    private void initLeagueFlag() {
        // The "league_or_team" argument must be present, since equals is called on it; the value
        // "0" marks a league.
        isLeagueFeed = getArguments().getString("league_or_team").equals(Integer.toString(0));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers live from onStart to onStop, so broadcasts sent while the fragment is stopped
        // are not handled.
        registerReceivers();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Non-main feeds initialize on every resume; the main feed waits for a view-start
        // broadcast with its position.
        if (!getArguments().getBoolean("is_main_feed")) {
            ensureInitialized();
        }

        if (firstLoad) {
            pageReady = false;
            loadFirstPage();
            firstLoad = false;
        } else {
            // On later resumes, only work that was cancelled or is live is redone: the match task
            // if it was cancelled or the previous match is in progress, and the page task if it
            // was cancelled.
            boolean refreshedMatch = false;

            if (needsMatchRefresh()) {
                needsRefresh = false;
                matchTask = new MatchLoaderTask();
                TaskRunner.execute(matchTask, new String[]{team.getId(), "false"});
                refreshedMatch = true;
            }

            if (pageTask != null && pageTask.isCancelled()) {
                // If no match load was started, the match side is marked ready so that checkReady
                // does not wait for a result that will not come.
                if (!refreshedMatch) {
                    needsRefresh = true;
                }
                pageReady = false;
                pageTask = new PageLoaderTask();
                // Reuses the page number that loadPage stored in the arguments, so the same page
                // is requested again.
                TaskRunner.execute(pageTask, new Integer[]{getArguments().getInt("num_of_page")});
            }
        }
    }

    private boolean needsMatchRefresh() {
        return wasMatchCancelled() || isPrevMatchInProgress();
    }

    private boolean wasMatchCancelled() {
        // Deep-linked sessions suppress match reloading here as in requestMatch.
        return this.matchTask != null && this.matchTask.isCancelled()
                && !MainActivity.isDeepLinked();
    }

    private boolean isPrevMatchInProgress() {
        return this.prevMatches != null
                && this.prevMatches.getPrevMatch() != null
                && this.prevMatches.getPrevMatch().isMatchInProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        // For non-main feeds under team policy 1 or 2, pausing closes the analytics view.
        if (!getArguments().getBoolean("is_main_feed") && (AppUtils.getTeamPolicy(getActivity()) == 1 || AppUtils.getTeamPolicy(getActivity()) == 2)) {
            endFeedView();
        }

        initialized = false;
        // Stops the one-minute live-match poll while paused; onResume restarts matches when the
        // previous match is still in progress.
        handler.removeCallbacks(matchRetryRunnable);
    }

    @Override
    public void onStop() {
        unregisterReceivers();
        super.onStop();
    }

    /**
     * Besides sending the end-of-view event, it clears initialized so that the next view start
     * runs initFeed again.
     */
    protected void endFeedView() {
        feedArgs.setEndFeedView();

        CoolaDataAnalytics.trackFeedItemView(feedArgs);

        initialized = false;
    }

    protected void ensureInitialized() {
        if (initialized) return;

        initFeed();
    }

    private void loadFirstPage() {
        pageNumber = 1;
        // Clearing first matters for ReloadReceiver: with appendNext set, the next setFeedData
        // appends into this emptied list.
        clearFeedItems();
        loadPage(pageNumber);
    }

    private void clearFeedItems() {
        feedData.getFeedItemArrayList().clear();
        resetFeedView();
    }

    /**
     * Calls onLoadFinished(false) first so that the subclass stops asking for more pages, stores
     * the page number in the arguments for onResume, then starts the match and page loads in
     * parallel. Both report to checkReady.
     */
    protected final void loadPage(int pageNumToLoad) {
        onLoadFinished(false);
        getArguments().putInt("num_of_page", pageNumToLoad);

        requestMatch();

        pageTask = new PageLoaderTask();
        TaskRunner.execute(pageTask, new Integer[]{pageNumToLoad});
    }

    protected void requestMatch() {
        // League feeds and deep-linked sessions load no match, so the match side is marked ready
        // at once.
        if (!isLeagueFeed && !MainActivity.isDeepLinked()) {
            needsRefresh = false;
            matchTask = new MatchLoaderTask();
            TaskRunner.execute(matchTask, new String[]{team.getId(), "false"});
        } else {
            needsRefresh = true;
        }
    }

    /**
     * In append mode the incoming items are added to feedData, yet onFeedDataChanged still
     * receives only the incoming data, not the combined list.
     */
    protected void setFeedData(FeedDataListFromApi data) {
        if (appendNext) {
            feedData.getFeedItemArrayList().addAll(data.getFeedItemArrayList());
            appendNext = false;
        } else {
            feedData = data;
        }
        onFeedDataChanged(data);
    }

    /**
     * Scans back from the last item and stops at index 0 even if that item is not a tweet, so it
     * returns 0 when no tweet exists. For example, [article, tweet, article] gives 1. The list
     * must not be empty, since the last element is read first.
     */
    private int findLastTweetIndex(FeedDataListFromApi from) {
        int start = from.getFeedItemArrayList().size() - 1;
        FeedItemFromApi lastItem = from.getFeedItemArrayList().get(start);
        int i = start;

        while (i > 0 && !lastItem.isTweet()) {
            --i;
            lastItem = from.getFeedItemArrayList().get(i);
        }

        return i;
    }

    /**
     * Scans forward and stops at the last index, so it returns size-1 when no tweet exists. For
     * example, [article, article, tweet] gives 2 and [article, article] gives 1. The list must not
     * be empty.
     */
    private int findFirstTweetIndex(List<FeedItemFromApi> from) {
        int start = 0;
        FeedItemFromApi lastItem = from.get(start);
        int i = start;

        while (i < from.size() - 1 && !lastItem.isTweet()) {
            ++i;
            lastItem = from.get(i);
        }

        return i;
    }

    /**
     * Source 1 marks the page side ready and source 2 the match side; 3 (reactions) and 4 (local
     * reaction) set nothing but redraw once both are ready. For example, if the page arrives
     * first, the call waits; when the match then arrives, both flags are true and the feed is
     * shown.
     */
    private void checkReady(int source) {
        switch (source) {
            case 1:
                pageReady = true;
                break;
            case 2:
                needsRefresh = true;
                break;
        }

        if (pageReady && needsRefresh) {
            if (feedData != null && feedData.getFeedItemArrayList() != null) {
                updateMatchWindow();
                refreshAdapter();
            }
            // Runs even when feedData or its list is null, so the spinners are hidden whenever
            // both sides are ready.
            finishLoading(source);
        }
    }

    /**
     * Passes the source on so that the subclass can tell which event revealed the feed, then shows
     * the list and hides both spinners.
     */
    private void finishLoading(int source) {
        showFeed(source);
        getListView().setVisibility(View.VISIBLE);
        centerLoadingView.setVisibility(View.GONE);
        bottomLoadingView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds matchInfo as a new object from prevMatches and never mutates the old one. The
     * previous match is copied only if it passes the day check, and the next match only if its
     * kick-off falls inside the time window.
     */
    private void updateMatchWindow() {
        FeedItemMatch newMatch = new FeedItemMatch();
        long adjustedTime = System.currentTimeMillis();
        // A previous match is kept unless its status is "Interrupted", and only when today's
        // calendar day minus the match's is at most 1. For example, today the 1st and a match on
        // the 31st before gives 1, so it is kept.
        if (prevMatches.getPrevMatch() != null && !prevMatches.getPrevMatch().getStatus().equalsIgnoreCase("Interrupted")) {
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(adjustedTime);

            Calendar tMatch = prevMatches.getPrevMatch().getStartTimeCalander();
            if (isWithinOneDay(dayNumber(today),
                    dayNumber(tMatch))) {
                newMatch.setPreviousMatch(prevMatches.getPrevMatch());
            }
        }

        final long now = System.currentTimeMillis() / 1000;
        if (prevMatches.getNextMatch() != null) {
            String nextStart = prevMatches.getNextMatch()
                    .getStartTimeInUnixTime();
            // The start time must parse as an int number of Unix seconds. For example, a kick-off
            // 3600 s from now gives 3600, which is kept, while one 1000 s in the past gives -1000
            // and is dropped.
            long distanceToNextStart = Integer.parseInt(nextStart) - now;
            // from 15 minutes after kick-off up to 3 days before it
            if (-900L < distanceToNextStart
                    && distanceToNextStart < 259200L) {
                newMatch.setNextMatch(prevMatches.getNextMatch());
            }
        }

        matchInfo = newMatch;
    }

    /**
     * Only an upper bound is checked, so a match dated after today gives a negative difference and
     * also passes; for example, 19000 - 19002 = -2 gives true.
     */
    private boolean isWithinOneDay(int minuend, int subtrahend) {
        return minuend - subtrahend <= 1;
    }

    /** Days since the epoch of the calendar's local date, so that months and years count. */
    private static int dayNumber(Calendar day) {
        return (int) ((day.getTimeInMillis() + day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET)) / 86400000L);
    }

    /**
     * Decides whether a cached match result should be followed by a network load, using the
     * per-team table of last-fetch times in Unix seconds kept in preferences. A refetch happens
     * with no record or an expired cache. Otherwise, with no next match, it happens only after
     * more than 432000 s (5 days); for example, a fetch 172800 s ago gives no refetch. It also
     * happens when the next kick-off is under 180 s away or already past, or when the previous
     * match is in progress.
     */
    private boolean shouldRefetchMatch(FeedItemMatch result) {
        long now = System.currentTimeMillis() / 1000;
        AppPreferences sharedPreferences = AppPreferences.getInstance(getActivity());
        HashMap<String, String> teamMatchTable = sharedPreferences.getMatchCallsTable();
        String teamId = team.getId();
        String lastFetched = teamMatchTable.get(teamId);

        boolean shouldRefetch = true;

        if (lastFetched != null && !isCacheExpired(now, lastFetched)) {
            if (result.getNextMatch() == null && lastFetched != null) {
                long timeFromLastFetch = now - Integer.parseInt(lastFetched);
                shouldRefetch = timeFromLastFetch > 432000L || timeFromLastFetch == -1;
            } else if ((result.getNextMatch() != null && Integer.parseInt(result.getNextMatch().getStartTimeInUnixTime()) - now < 60 * 3)
                    || (result.getPrevMatch() != null && result.getPrevMatch().isMatchInProgress())) {
                shouldRefetch = true;
            } else {
                shouldRefetch = false;
            }
        }

        return shouldRefetch;
    }

    /**
     * Whole hours since the last fetch, by integer division, are compared with the configured
     * hourly interval; for example, 7199 s counts as 1 hour, which has not expired under an
     * interval of 2.
     */
    private boolean isCacheExpired(long now, String lastFetched) {
        return (now - Integer.parseInt(lastFetched)) / 3600 >= AppPreferences.getInstance(getActivity()).getNextMatchHourlyAutoSyncInterval();
    }

    /**
     * Returns an empty list for null data, so callers can pass a failed page straight in.
     */
    private ArrayList<String> collectArticleIds(FeedDataListFromApi feedData) {
        ArrayList<String> articleIds = new ArrayList<String>();
        if (feedData != null && feedData.getFeedItemArrayList() != null) {
            for (FeedItemFromApi item : feedData.getFeedItemArrayList()) {
                if (item.isArticle()) {
                    articleIds.add(item.getId());
                }
            }
        }

        return articleIds;
    }

    /**
     * Returns null when the fetch throws and an empty list when there is no team, so callers read
     * null as failure. "Team Or League Feed" selects the team feed; any other "feed_type" is
     * passed to the category feed as its type. The from and to bounds are passed through
     * unchanged.
     */
    private FeedDataListFromApi fetchFeedPage(int page, Integer from, Integer to, boolean loadFromCache) {
        FeedDataListFromApi result;
        if (team == null) {
            result = new FeedDataListFromApi();
        } else {
            result = null;
            try {
                String feedType = getArguments().getString("feed_type");
                if (feedType.equals("Team Or League Feed")) {
                    result = Application.getTeamManager().getTeamFeed(team.getId(), isLeagueFeed, page, null, null, from, to,
                            loadFromCache ? FetchSource.FROM_CACHE : FetchSource.FROM_NETWORK,
                            team.getSupportedLanguages());
                } else {
                    result = Application.getTeamManager().getCategoryFeed(
                            loadFromCache ? FetchSource.FROM_CACHE : FetchSource.FROM_NETWORK, page,
                            feedType, from, to);
                }
                if (page == 1) {
                    // Reaction images are preloaded only for the first page.
                    preloadReactionImages(result);
                }
            } catch (Exception e) {
                // a failed load leaves the result null
            }
        }
        return result;
    }

    /**
     * Reactions are read only if at least one item is an article. Each reaction's idle, pressed
     * and disabled images are then requested through AQuery into a throwaway ImageView, so they
     * are fetched before any list row needs them.
     */
    private void preloadReactionImages(FeedDataListFromApi data) {
        Iterator<FeedItemFromApi> items = data.getFeedItemArrayList().iterator();
        List<Reaction> reactions;
        while (true) {
            if (!items.hasNext()) {
                reactions = null;
                break;
            }
            if (items.next().isArticle()) {
                reactions = data.getReactions();
                break;
            }
        }

        if (reactions != null) {
            AQuery aq = new AQuery(context);
            Iterator<Reaction> reactionIterator = reactions.iterator();
            ImageView imageView = new ImageView(context);
            while (reactionIterator.hasNext()) {
                Reaction reaction = reactionIterator.next();
                aq.id(imageView).image(reaction.getImageIdleUrl());
                aq.id(imageView).image(reaction.getImagePressedUrl());
                aq.id(imageView).image(reaction.getImageDisabledUrl());
            }
        }
    }

    /**
     * Requests matches alongside the newer items, so that checkReady can pair them as in loadPage.
     */
    protected final void loadNewerItems() {
        if (!refreshing) {
            refreshing = true;
            requestMatch();
            TaskRunner.execute(new NewerItemsLoaderTask(), new Void[0]);
        }
    }

    /**
     * Loads one page on a background thread. An empty feed first publishes the cached page for
     * quick display, then the network page is applied in onPostExecute, with up to 3 retries if
     * the network load fails.
     */
    class PageLoaderTask extends AsyncTask<Integer, FeedDataListFromApi, Void> {
        private FeedDataListFromApi pageItems = null;
        private FeedDataListFromApi tempFeedData;

        @Override
        protected void onPreExecute() {
            tempFeedData = new FeedDataListFromApi();
            // Copies the list on the UI thread so that the background thread reads a stable
            // snapshot while feedData may still change.
            tempFeedData.setFeedItemList(new ArrayList<FeedItemFromApi>(feedData.getFeedItemArrayList()));
            // An empty feed hides the list behind the centre spinner; otherwise only the bottom
            // spinner shows under the existing items.
            if (feedData.getFeedItemArrayList().size() == 0) {
                centerLoadingView.setVisibility(View.VISIBLE);
                getListView().setVisibility(View.GONE);
            } else {
                bottomLoadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            int pageNum = params[0];

            Integer preserveSince = null;
            // With items present, the createdAt of the last tweet becomes the lower bound of the
            // request (index 0 is used if there is no tweet). It must be numeric, and an empty
            // value leaves the bound null. The cache step runs only for an empty feed.
            if (tempFeedData.getFeedItemArrayList().size() > 0) {
                int firstItemIndex = findLastTweetIndex(tempFeedData);
                FeedItemFromApi tempItem = tempFeedData.getFeedItemArrayList().get(
                        firstItemIndex);

                String preserveSinceStr = tempItem.getCreatedAt();
                if (!preserveSinceStr.equals("")) {
                    preserveSince = Integer.parseInt(preserveSinceStr);
                }
            } else {
                FeedDataListFromApi cachedPage = fetchFeedPage(pageNum, preserveSince,
                        null, true);
                // Hands the cached page to onProgressUpdate on the UI thread, which applies it
                // before the network call finishes.
                publishProgress(cachedPage);
            }

            if (shouldReloadFromNetwork) {
                pageItems = fetchFeedPage(pageNum, preserveSince, null, false);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(FeedDataListFromApi... parameters) {

            // A cached page is applied only if its list is non-null; it then marks the page side
            // ready, so the cached items can appear before the network page.
            if (parameters != null && parameters.length == 1
                    && parameters[0] != null
                    && parameters[0].getFeedItemArrayList() != null) {
                setFeedData(parameters[0]);
                checkReady(1);
            }
        }

        /**
         * Waits 10 s and allows 3 retries: at counts 0, 1 and 2 a retry is posted, and at 3 none
         * is. retryRunnable raises the count and calls onLoadFinished(true), so the next request
         * comes from the subclass.
         */
        private void scheduleRetry() {
            if (retryCount < 3) {
                uiHandler.postDelayed(retryRunnable, 10000);
            }
        }

        @Override
        protected void onPostExecute(Void items) {
            if (shouldReloadFromNetwork) {
                if (pageItems == null || pageItems.getFeedItemArrayList() == null) {
                    if (!errorShown && context != null) {
                        errorShown = true;
                        String errorMsg = getActivity().getResources().getString(
                                R.string.cant_connect_to_server);
                        // The resource string is formatted with "105" here and "104" in the
                        // newer-items path, so the two failures show different codes.
                        errorMsg = String.format(Locale.US, errorMsg, "105");
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG)
                                .show();
                    }
                    scheduleRetry();
                } else if (pageItems.getFeedItemArrayList().size() > 0) {

                    retryCount = 0;
                    uiHandler.removeCallbacks(retryRunnable);

                    setFeedData(pageItems);
                    showLoading = false;
                    onLoadFinished(true);
                }
            }
            // Restored after every page task so that a "should_load_from_network" broadcast
            // affects only the next load.
            shouldReloadFromNetwork = true;
            // When the network step was skipped or failed, pageItems is null, the id list is empty
            // and no reactions task starts.
            ArrayList<String> articleIds = collectArticleIds(pageItems);
            if (!articleIds.isEmpty()) {
                TaskRunner.execute(new ReactionsLoaderTask(), new ArrayList[]{articleIds});
            }
            // Runs on failure too, so the feed is revealed with whatever is held once matches are
            // ready.
            checkReady(1);
        }
    }

    /**
     * Fetches page 1 with an upper time bound taken from the newest tweet, prepends the merged
     * result, and clears refreshing whatever the outcome.
     */
    protected class NewerItemsLoaderTask extends
            AsyncTask<Void, Integer, FeedDataListFromApi> {
        private List<FeedItemFromApi> snapshot;

        @Override
        protected void onPreExecute() {
            snapshot = new ArrayList<FeedItemFromApi>(feedData.getFeedItemArrayList());
        }

        @Override
        protected FeedDataListFromApi doInBackground(Void... voids) {

            Integer preserveUntil = null;
            List<FeedItemFromApi> data = snapshot;
            if (data.size() >= 1) {
                // The first tweet's createdAt becomes the "to" bound; with no tweets, the last
                // item is used, and an empty value leaves the bound null.
                int firstItem = findFirstTweetIndex(data);
                FeedItemFromApi lastTweet = data.get(firstItem);

                String lastSymbol = lastTweet.getCreatedAt();
                if (!lastSymbol.equals("")) {
                    preserveUntil = Integer.parseInt(lastSymbol);
                }
            }

            FeedDataListFromApi tempFeedData = fetchFeedPage(1, null, preserveUntil,
                    false);

            return tempFeedData;
        }

        @Override
        protected void onPostExecute(FeedDataListFromApi items) {
            onNewerItemsLoaded(items);
        }

        protected void onNewerItemsLoaded(FeedDataListFromApi items) {
            // Merging needs both lists non-empty; a null or empty response, or an empty current
            // feed, shows the "104" toast instead, unless context was cleared in onDestroy.
            if (items != null && items.getFeedItemArrayList() != null && items.getFeedItemArrayList().size() > 0 && feedData.getFeedItemArrayList().size() > 0) {
                FeedDataListFromApi data = mergeNewItems(items);
                feedData.getFeedItemArrayList().addAll(0,
                        data.getFeedItemArrayList());
                onNewItemsPrepended(data);
            } else if (context != null) {
                String errorMsg = getActivity().getResources().getString(R.string.cant_connect_to_server);
                errorMsg = String.format(Locale.US, errorMsg, "104");
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
            refreshing = false;
            onRefreshDone();
            // Runs even when items is null, in which case the id list is empty.
            TaskRunner.execute(new ReactionsLoaderTask(), new ArrayList[]{collectArticleIds(items)});
            checkReady(1);
        }
    }

    /**
     * Takes a team id and "true" or "false" for the network. A cache read is tried first; if it
     * throws ApiException, the network is tried, and a network failure is only logged. matchFound
     * is true only for a non-null network result.
     */
    private class MatchLoaderTask extends AsyncTask<String, String, FeedItemMatch> {
        private boolean matchFound;
        private boolean fromNetwork;

        @Override
        protected FeedItemMatch doInBackground(String... params) {
            FeedItemMatch result = null;
            matchFound = false;

            fromNetwork = Boolean.parseBoolean(params[1]);

            try {
                FetchSource source = fromNetwork ? FetchSource.FROM_NETWORK : FetchSource.FROM_CACHE;
                result = Application.getTeamManager().getTeamMatches(source, params[0]);
            } catch (ApiException e) {
                try {
                    if (fromNetwork) {
                        // Rethrown so that the inner catch logs a failed network call in the same
                        // place as a failed fallback.
                        throw e;
                    } else {
                        fromNetwork = true;
                        result = Application.getTeamManager().getTeamMatches(FetchSource.FROM_NETWORK, params[0]);
                    }
                } catch (ApiException e1) {
                    Crashlytics.logException(e1);
                }
            }

            if (fromNetwork && result != null) {
                matchFound = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(FeedItemMatch result) {
            // When the cache result needs a network refetch, a non-null cached result is stored
            // and the match side marked ready so that cached matches can show, then a network task
            // is started. Its result reaches checkReady(2) again and redraws.
            boolean isCacheHit = !fromNetwork;

            if (isCacheHit && shouldRefetchMatch(result)) {
                if (result != null) {
                    prevMatches = result;
                }
                checkReady(2);
                matchTask = new MatchLoaderTask();
                TaskRunner.execute(matchTask, new String[]{team.getId(), "true"});
            } else {
                if (fromNetwork) {
                    AppPreferences sharedPreferences = AppPreferences.getInstance(getActivity());
                    HashMap<String, String> teamMatchTable = sharedPreferences.getMatchCallsTable();

                    if (matchFound) {
                        // The fetch time is stored in Unix seconds as a string, the format that
                        // shouldRefetchMatch and isCacheExpired parse back.
                        long now = (int) (System.currentTimeMillis() / 1000);
                        teamMatchTable.put(team.getId(), Long.toString(now));
                    } else {
                        // "-1" records that the network gave no result for this team.
                        teamMatchTable.put(team.getId(), Integer.toString(-1));
                    }

                    sharedPreferences.setMatchCallsTable(teamMatchTable);
                    sharedPreferences.saveAll();
                }

                if (result != null) {
                    prevMatches = result;

                    // poll again in a minute while the previous match is in progress
                    if (prevMatches.getPrevMatch() != null && prevMatches.getPrevMatch().isMatchInProgress() && AppUtils.isLiveMatchRefreshEnabled()) {
                        // While the previous match is live and live refresh is enabled, a
                        // cache-first reload is posted every 60 s; onPause removes it.
                        handler.postDelayed(matchRetryRunnable, 60000L);
                    }
                }
                checkReady(2);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches reaction counts for a list of article ids. On failure it returns an empty map with
     * fetchSucceeded false, and the UI step then changes nothing.
     */
    public class ReactionsLoaderTask extends AsyncTask<ArrayList<String>, Void, HashMap<String, String>> {
        boolean fetchSucceeded;

        @Override
        protected HashMap<String, String> doInBackground(ArrayList<String>... params) {
            HashMap<String, String> map = new HashMap<String, String>();

            try {
                map = Application.getTeamManager().getReactionCounts(params[0]);
                fetchSucceeded = true;
            } catch (Exception e) {
                fetchSucceeded = false;
            }

            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            onReactionsLoaded(result);
        }

        protected void onReactionsLoaded(HashMap<String, String> result) {
            if (fetchSucceeded) {
                //reset counters when requested:
                if (resetReactions) {
                    postReactions = new HashMap();
                    resetReactions = false;
                }
                //save all results from response, even if they are empty.
                postReactions.putAll(result);
                onListUpdated(true);
                // Source 3 sets no readiness flag; it only redraws if the page and the match are
                // both ready.
                checkReady(3);
            }
            super.onPostExecute(result);

        }
    }

    /**
     * For example, a team that is a league with id "12" gives "League12".
     */
    public String getFeedKey() {
        return (team.isLeague() ? "League" : "Team") + team.getId();
    }

    private void trackFeedView() {
        // Builds "Native.Android.<business>.<screen>.<kind>.<name>". Business is "WL" when
        // Application.hasTeam(), and kind is "LeagueFeed", "TeamFeed" or "CategoryFeed" from the
        // arguments.
        String googleAnalyticsBusiness = Application.hasTeam() ? "WL" : "Official";

        String screenResolution;
        String generalTypeName;
        String screenName;

        if (getArguments().getString("feed_type").equals("Team Or League Feed")) {
            screenResolution = getArguments().getString("league_or_team").equals(Integer.toString(0)) ? "LeagueFeed" : "TeamFeed";
            generalTypeName = team.getName();
            screenName = AppUtils.getSubFeedKey(team.getId(), isLeagueFeed, team.getSupportedLanguages());
        } else {
            screenResolution = "CategoryFeed";
            generalTypeName = getArguments().getString("feed_type");
            screenName = Application.getTeamManager().getLanguage();
        }

        String fullTrackingString = String.format(Locale.US, "Native.Android.%s.%s.%s.%s", googleAnalyticsBusiness, screenName, screenResolution, generalTypeName);

        QuantcastTracker.trackPage(fullTrackingString);
    }

    @Override
    public void onDestroy() {
        // Cancels both tasks and the page retry, then nulls context, so late task callbacks that
        // check context skip their toasts.
        if (pageTask != null) {
            pageTask.cancel(true);
        }
        if (matchTask != null) {
            matchTask.cancel(true);
        }
        uiHandler.removeCallbacks(retryRunnable);
        listener = null;
        context = null;

        super.onDestroy();
    }

    /**
     * Registers ten receivers, each on one local action; unregisterReceivers must remove the same
     * ten objects, or the old ones keep receiving.
     */
    private void registerReceivers() {
        reloadReceiver = new ReloadReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadReceiver, new IntentFilter("shouldReloadBroadcast"));

        reloadNetworkReceiver = new ReloadFromNetworkReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadNetworkReceiver, new IntentFilter("should_load_from_network"));

        postReactionReceiver = new PostReactionReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(postReactionReceiver, new IntentFilter("shouldRefreshBroadcast"));

        matchRefreshReceiver = new MatchRefreshReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(matchRefreshReceiver, new IntentFilter("refreshMatchesInFeed"));

        viewEndReceiver = new ViewEndReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(viewEndReceiver, new IntentFilter("SEND_FEED_VIEW_END_BRODCAST_STR"));

        viewStartReceiver = new ViewStartReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(viewStartReceiver, new IntentFilter("SEND_FEED_VIEW_START_BRODCAST_STR"));

        resetTimeReceiver = new ResetTimeReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(resetTimeReceiver, new IntentFilter("RESET_START_TIME_ON_FEED_BROADCAST_STR"));

        selectPostReceiver = new SelectPostReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(selectPostReceiver, new IntentFilter("SCROLL_FEED_TO_CORRECT_POSITION"));

        toggleImagesReceiver = new ToggleImagesReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(toggleImagesReceiver, new IntentFilter("TOGGLE_FEED_IMAGES_VISIBILITY"));

        adReceiver = new LoadAdReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(adReceiver, new IntentFilter("LOAD_AD_ON_FEED_SELECTED"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(postReactionReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadNetworkReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(matchRefreshReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(viewEndReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(viewStartReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(resetTimeReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(selectPostReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(toggleImagesReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(adReceiver);
    }


    public class ResetTimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startTime = System.currentTimeMillis();
        }

    }

    public class ReloadFromNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra defaults to true, so that only an explicit false skips the network.
            shouldReloadFromNetwork = intent.getBooleanExtra("should_reload_from_network_extra", true);
        }
    }

    public class ViewStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the fragment whose "postion of feed" argument equals the broadcast position
            // initializes.
            int positionOfFeed = getArguments().getInt("postion of feed");

            if (intent.getExtras().getInt(BundleKeys.FEED_VIEW_START_POSITION) == positionOfFeed) {
                ensureInitialized();
            }
        }

    }

    public class ViewEndReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Milliseconds since startTime. For example, 2500 ms without the ignore flag only
            // closes the view, while 4000 ms also reports time on the feed and tracks the page.
            long endTime = System.currentTimeMillis() - startTime;

            int positionOfFeed = getArguments().getInt("postion of feed");

            if (intent.getExtras().getInt(BundleKeys.FEED_VIEW_END_POSITION) == positionOfFeed) {
                endFeedView();

                if (endTime > 3000 || intent.getExtras().getBoolean("SHOULD_IGNORE_TIME_ON_FEED")) {
                    onTimeOnFeed(endTime);

                    trackFeedView();
                    AppUtils.onFeedViewTracked();
                }
            }
        }

    }

    public class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // With both flags set, the direct onResume call runs loadFirstPage: the list is
            // cleared, the cached page is appended into it, and the network page then replaces it.
            // The direct call also runs super.onResume again.
            appendNext = true;

            firstLoad = true;
            onResume();
        }
    }

    /**
     * Counts a reaction made locally: it finds the article with the broadcast post id and raises
     * its "PostReactions_" count by one, starting at "1"; for example, "4" becomes "5". A repeat
     * for lastReactedPostId skips the count, but the list is still redrawn.
     */
    private class PostReactionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String postId = intent.getStringExtra("post_id");
            if (postId != null) {
                boolean articleFound = false;
                if (!lastReactedPostId.equals(postId)) {
                    int selectedArticle = -1;

                    for (int i = 0; i < feedData.getFeedItemArrayList().size(); i++) {
                        FeedItemFromApi item = feedData.getFeedItemArrayList().get(i);
                        if (item.isArticle() && item.getId().equals(postId)) {
                            articleFound = true;
                            lastReactedPostId = postId;
                            selectedIndex = i;
                            selectedArticle = i;
                            break;
                        }
                    }

                    if (articleFound && selectedArticle >= 0) {
                        String currentCount = postReactions.get("PostReactions_" + feedData.getFeedItemArrayList().get(selectedArticle).getArticle().getId());
                        if (currentCount == null) {
                            postReactions.put("PostReactions_" + feedData.getFeedItemArrayList().get(selectedArticle).getArticle().getId(), "1");
                        } else {
                            postReactions.put("PostReactions_" + feedData.getFeedItemArrayList().get(selectedArticle).getArticle().getId(), Integer.toString(Integer.parseInt(currentCount) + 1));
                        }
                    }
                }

                onListUpdated(true);
                // Source 4 sets no readiness flag and only redraws when both sides are ready.
                checkReady(4);
            }
        }
    }

    private class MatchRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels any running match load and starts a cache-first one; league feeds and feeds
            // with no list are skipped, and needsRefresh is left unchanged.
            if (!isLeagueFeed && feedData != null && feedData.getFeedItemArrayList() != null) {
                if (matchTask != null) {
                    matchTask.cancel(true);
                }
                matchTask = new MatchLoaderTask();
                TaskRunner.execute(matchTask, new String[]{team.getId(), "false"});
            }
        }
    }

    public class SelectPostReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int positionOfFeed = getArguments().getInt("postion of feed");

            // Acts only in the fragment whose position equals MainFragment.currentPage, so other
            // pages ignore the selection.
            if (positionOfFeed == MainFragment.currentPage) {
                onPostSelected(intent.getStringExtra("SELECTED_POST_ID"));
            }
        }
    }

    public class ToggleImagesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int positionOfFeed = getArguments().getInt("postion of feed");

            if (positionOfFeed == MainFragment.currentPage) {
                // The image-removal flag defaults to false when missing.
                onPostImageVisibility(intent.getStringExtra("SELECTED_POST_ID"), intent.getBooleanExtra("SHOULD_REMOVE_IMAGE", false));
            }
        }
    }

    public class LoadAdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = getArguments().getInt("postion of feed");

            // Loads an ad only in the fragment on the current page.
            if (position == MainFragment.currentPage) {
                loadAd();
            }
        }
    }

    protected Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {

            retryCount++;
            onLoadFinished(true);
        }
    };

    /**
     * Starts a cache-first match load; while the match is in progress, shouldRefetchMatch turns it
     * into a network load.
     */
    private Runnable matchRetryRunnable = new Runnable() {
        @Override
        public void run() {
            matchTask = new MatchLoaderTask();
            TaskRunner.execute(matchTask, new String[]{team.getId(), "false"});
        }
    };

    /**
     * Receives false before a page load starts and true after a non-empty network page or a retry
     * tick.
     */
    protected abstract void onLoadFinished(boolean readyForNextPage);

    protected abstract void setupViews();

    protected abstract void onTimeOnFeed(long timeToFeed);

    protected abstract void onPostSelected(String id);

    protected abstract void onPostImageVisibility(String id, boolean shouldRemoveImages);

    protected abstract void refreshAdapter();

    protected abstract void resetFeedView();

    protected abstract void onFeedDataChanged(FeedDataListFromApi data);

    protected abstract void onNewItemsPrepended(FeedDataListFromApi data);

    protected abstract FeedDataListFromApi mergeNewItems(FeedDataListFromApi without);

    protected abstract void onRefreshDone();

    /**
     * Receives the checkReady source: 1 page, 2 match, 3 reactions or 4 local reaction.
     */
    protected abstract void showFeed(int source);

    protected abstract void onListUpdated(boolean forceRefresh);

    protected abstract void loadAd();

    /**
     * feedArgs are started before setupViews, and initialized is set only after both, so
     * ensureInitialized calls it once per view.
     */
    protected void initFeed() {
        feedArgs.init();
        setupViews();
        initialized = true;
    }

    /**
     * Returns false once initialized. Under team policy 0 it returns true only for the current
     * page, under policy 2 only for non-main feeds, and under any other policy false.
     */
    protected boolean shouldLoadForPosition() {
        if (initialized) return false;
        int teamPolicy = AppUtils.getTeamPolicy(getActivity());

        if (teamPolicy == 0) {
            boolean pageMatch = getArguments().getInt("postion of feed") == MainFragment.currentPage;
            return pageMatch;
        }

        if (teamPolicy == 2) {
            boolean mainFeed = getArguments().getBoolean("is_main_feed");

            return !mainFeed;
        }

        return false;
    }

}
