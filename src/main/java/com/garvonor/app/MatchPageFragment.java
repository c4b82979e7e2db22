/*
 * Shows one match's page: a header with the teams, score and clock, plus a tab strip over a pager
 * whose tabs depend on which data the match has. Details load on a background task that tries the
 * network and then the cache. onDetailsLoaded fills the header and the bell menu item, then
 * rebuilds pageFragments and pageTitles, which the inner pager adapter reads directly. A Handler
 * reposts refreshTask every minute while the match is active; onStop and onPostOpened remove it
 * and cancel the load, and onResume and refresh start it again. trackTab reports to analytics the
 * tab the user leaves, using lastTabTime and currentTab.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.CustomViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.app.interfaces.ScrollBoundsListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.data.ApiClient;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.AdRequestParams;
import com.garvonor.data.model.LiveMatchDetails;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.quantum.ftb90.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MatchPageFragment extends BaseFragment {

    /**
     * Tab titles, parallel to pageFragments: the same index is the same tab. Both lists are
     * replaced as a whole on each successful load.
     */
    private ArrayList<String> pageTitles;
    private LiveMatchDetails matchDetails;
    private ImageView homeShirt;
    private ImageView awayShirt;
    private TextView homeName, awayName, homeScore, awayScore, currentMinute;
    private LinearLayout scoreLayout, matchDateLayout;
    private TextView matchDate, matchHour;
    private TextView penaltiesLabel;
    private ArrayList<Fragment> pageFragments;
    private android.support.v4.view.PagerAdapter pagerAdapter;
    private CustomViewPager matchPager;
    private PagerSlidingTabStrip tabStrip;
    private ProgressBar progressBar;
    /**
     * Once true, later loads only notify the adapter and strip instead of setting up the pager
     * again.
     */
    private boolean dataLoaded;
    private Handler handler;
    private View rootView;
    private RelativeLayout timeLayout;
    private DetailsLoadTask loadTask;
    private boolean firstTabSelect;
    /**
     * Set when the fragment is recreated from saved state; the first successful load then posts
     * one extra adapter and strip refresh and clears it.
     */
    private boolean restored;
    private BackListener backListener;
    /**
     * Start of the time counted on the current tab. It is reset on resume, on refresh and on every
     * trackTab call, so trackTab's 2-second check measures only visible time.
     */
    private long lastTabTime;
    /**
     * Index of the tab being viewed; trackTab reports this one when the user leaves it.
     */
    private int currentTab;
    /**
     * Counts the posts and lineup pages, which buildPages adds before the events page. setupTabs
     * opens the pager at this index, so with both present it opens on the third page.
     */
    private int tabCount;
    private MatchPageHost editorialListener;
    private ScrollBoundsListener notificationListener;
    /**
     * Null until onCreateOptionsMenu runs; updateNotificationIcon checks this before touching the
     * bell item.
     */
    private Menu optionsMenu;
    /**
     * Team ids from the last successful load. They stay null before it, which disables the bell
     * action in onOptionsItemSelected.
     */
    private String homeId, awayId;
    /**
     * Set when details arrive before the menu exists; onCreateOptionsMenu then applies the bell
     * state.
     */
    private boolean menuPending;
    /**
     * Start of the match's day, in unix seconds rounded down to a multiple of 86400. It is passed
     * to FollowStore, the host and MatchNoInfoFragment.
     */
    private int matchDay;
    /**
     * True once pageFragments exists, so updateTabWidth can read its size.
     */
    private boolean detailsShown;
    /**
     * A configuration change arrived before any pages existed; onDetailsLoaded applies it after
     * the first build.
     */
    private boolean pendingConfigChange;

    /**
     * The host context must implement BackListener, MatchPageHost and
     * ScrollBoundsListener. Otherwise attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            backListener = (BackListener) context;
            editorialListener = (MatchPageHost) context;
            notificationListener = (ScrollBoundsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implemenet CollapseMatchPage.collapseMatchPagePane()");
        }
    }

    /**
     * Used by showLoadError on phones to ask the host to leave this page after a failed load.
     */
    public interface BackListener {
        public void onBackRequested();
    }

    /**
     * match_id must be a decimal integer string, because several methods parse it with
     * Integer.parseInt. match_unix_time must be empty or an integer count of unix seconds.
     */
    public static MatchPageFragment newInstance(String matchId, String matchIsoTime, boolean fromPush, boolean fromFeed) {

        MatchPageFragment sInstance = new MatchPageFragment();
        Bundle args = new Bundle(2);
        args.putString("match_id", matchId);
        args.putBoolean("from_push", fromPush);
        args.putString("match_unix_time", matchIsoTime);
        args.putBoolean("from_feed", fromFeed);
        sInstance.setArguments(args);
        return sInstance;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreation from saved state sets this; the flag is consumed by the first
        // successful load.
        if (savedInstanceState != null) {
            restored = true;
        }

        dataLoaded = false;
        handler = new Handler();
        // Created once per fragment on the child fragment manager. It reads the outer lists, so it
        // shows nothing meaningful until buildPages has run.
        pagerAdapter = new MatchPagerAdapter(getChildFragmentManager());
        firstTabSelect = true;

        String matchIsoTime = getArguments().getString("match_unix_time");
        if (matchIsoTime.equals("")) {

            long Days = 24 * 60 * 60;// hours*muinutes*seconds
            // Integer division drops the part of a day, and the multiply gives back seconds. For
            // example, now = 1700000000 s gives 19675 whole days and matchDay = 1699920000.
            matchDay = (int) Days * (int) ((System.currentTimeMillis() / 1000) / Days);

        } else {
            String date = getArguments().getString("match_unix_time");
            // Throws NumberFormatException unless the argument is an integer string.
            int date2 = Integer.parseInt(date);
            int Seconds = 24 * 60 * 60;// hours*muinutes*seconds
            // The same rounding applied to the given time: 1700050000 / 86400 = 19676, so matchDay
            // = 1700006400.
            matchDay = Seconds * (date2 / Seconds);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.match_page_fragment, container, false);
        bindViews(rootView);
        // Needed for onCreateOptionsMenu to be called, and with it the bell item that
        // updateNotificationIcon changes.
        setHasOptionsMenu(true);

        AppUtils.logViewCreated();

        // Each new view starts its own load at once; onResume's status check then keeps a second
        // load from starting while this one runs.
        loadTask = new DetailsLoadTask();
        TaskRunner.execute(loadTask, new Void[0]);

        setupAdBanner(rootView);

        return rootView;
    }

    /**
     * The sticky banner loads only if the layout has a banner container, the ad settings enable
     * the match-page banner, the device is not a tablet and ads are enabled. The shared
     * InterstitialAdManager builds the extras, the request and the size, then loads the ad into
     * the container.
     */
    private void setupAdBanner(View view) {
        FrameLayout bannerParent = (FrameLayout) view.findViewById(R.id.dfp_matches_banner);
        if (bannerParent != null && getAdSettings().isMatchPageBanner() && !getAdSettings().isFromTablet() && AppUtils.isAdsEnabled()) {
            AdRequestParams params = new AdRequestParams("StickyMatchPage", "MatchPage", "", "", "", "", "", null);

            Bundle networkExtras = InterstitialAdManager.getInstance().buildRequestBundle(params);
            PublisherAdRequest adRequest = InterstitialAdManager.getInstance().buildAdRequest(networkExtras);
            AdSize matchPageBannerSize = InterstitialAdManager.getInstance().resolveAdSize(AdSize.SMART_BANNER);
            InterstitialAdManager.getInstance().loadStickyBanner(bannerParent, matchPageBannerSize, getActivity(), "StickyMatchPage", networkExtras, adRequest, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the dwell timer so time spent in the background does not count toward the
        // current tab.
        lastTabTime = System.currentTimeMillis();

        // Avoids starting a second load while the one begun in onCreateView is still running. A
        // load that onStop cancelled never delivers, so it starts again.
        if (loadTask.getStatus() != AsyncTask.Status.RUNNING || loadTask.isCancelled()) {
            handler.post(refreshTask);
        }

    }

    /**
     * pageFragments and the tab strip are only ready after the first successful load, and updateTabWidth
     * reads pageFragments.size(). Until then the change is only flagged and is applied in
     * onDetailsLoaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (detailsShown) {
            applyLayoutChange();
        } else {
            pendingConfigChange = true;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Recomputes tab widths for the new screen size, redraws the strip and clears the pending
     * flag.
     */
    private void applyLayoutChange() {
        updateTabWidth();
        tabStrip.notifyDataSetChanged();

        pendingConfigChange = false;
    }

    /**
     * Splits the available width among up to three visible tabs. On a tablet the width is 7/12 of
     * the display in portrait and half of it in landscape; on a phone it is the stored screen
     * width. For example, a 1200 px portrait tablet gives 700 px, and with three or more tabs each
     * tab is 233 px. For 1080 px with two tabs, each is 540 px and the tabs expand. With three or
     * more tabs, setShouldExpand is left as it was.
     */
    private void updateTabWidth() {
        int tabWidth;
        AppPreferences preferences = AppPreferences.getInstance(getActivity());
        if (preferences.isFromTablet()) {
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            if (preferences.isTabletPortrait()) {
                tabWidth = size.x * 7 / 12;
            } else {
                tabWidth = size.x / 2;
            }
        } else {
            tabWidth = AppPreferences.getInstance(getActivity()).getScreenWidth();
        }
        switch (pageFragments.size()) {
            case 1:
                tabStrip.setShouldExpand(true);
                tabStrip.setTabWidthInPx(tabWidth);
                break;
            case 2:
                tabStrip.setShouldExpand(true);
                tabStrip.setTabWidthInPx(tabWidth / 2);
                break;
            default:
                tabStrip.setTabWidthInPx(tabWidth / 3);
        }
    }

    @Override
    public void onStop() {
        // Removing the pending refresh stops the minute loop while the page is hidden, and
        // cancelling drops an in-flight result. resetTab reports the time spent on the open tab.
        handler.removeCallbacks(refreshTask);
        cancelLoad();
        resetTab();
        super.onStop();
    }

    /**
     * A post opens over this page: the refresh stops and the tab's time is recorded, as on stop.
     */
    public void onPostOpened() {
        handler.removeCallbacks(refreshTask);
        cancelLoad();
        resetTab();
    }

    /**
     * Back from a post, or the match's push tags were saved: the details load again.
     */
    public void refresh() {
        // The timer restarts, as in onResume. Removing before posting keeps at most one refresh
        // queued.
        lastTabTime = System.currentTimeMillis();
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    /**
     * A cancelled AsyncTask does not call onPostExecute, so its result never reaches
     * onDetailsLoaded.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private void resetTab() {
        // -1 reports the tab being left without changing currentTab.
        trackTab(-1);
    }

    /**
     * Reports the tab being left, which is currentTab, not tabIndex. It does so only after more
     * than 2 s on that tab, never on the first selection, and only when titles cover that index.
     * The event label is the league name found from the home team's id; if no league is found,
     * nothing is sent. For example, 5 s on tab 1 followed by selecting tab 2 sends pageTitles[1],
     * and currentTab becomes 2. It always re-registers the EDITORIAL placement and restarts the
     * timer.
     */
    private void trackTab(int tabIndex) {
        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
        if (System.currentTimeMillis() - lastTabTime > 2000 && !firstTabSelect && pageTitles != null && pageTitles.size() > currentTab) {
            String label;
            GarvonorClient teamManager = Application.getTeamManager();
            String leagueId = teamManager.getLeagueIdByTeamId(matchDetails.getOverview().getHome().getId());
            if (leagueId != null) {
                label = teamManager.getLeagueById(leagueId).getLeagueInformation().getName();

                String eventLabel = pageTitles.get(currentTab);
                AnalyticsTracker.getInstance().trackEventWithLabel("Match Page", "Tabs" + " - " + label, eventLabel);
            }
        }
        firstTabSelect = false;
        lastTabTime = System.currentTimeMillis();

        if (tabIndex != -1) {
            currentTab = tabIndex;
        }
    }

    /**
     * An AsyncTask can run only once, so each refresh creates a new task and also replaces
     * loadTask, which cancelLoad and onResume check.
     */
    final Runnable refreshTask = new Runnable() {
        public void run() {
            loadTask = new DetailsLoadTask();
            TaskRunner.execute(loadTask, new Void[0]);
        }
    };

    /**
     * Maps the minute to one of ten clock backgrounds, with limits at 9, 18, 27, 36, 45, 55, 65,
     * 74 and 83, and a separate one from 90 on. For example, "37" picks stat05 and "90" picks the
     * extra-time one. The string must parse as an integer.
     */
    private Drawable getTimeDrawable(String numOfMinutes) {
        Drawable d = null;
        int minute = Integer.parseInt(numOfMinutes);
        Resources res = getActivity().getResources();
        if (minute <= 9)
            d = res.getDrawable(R.drawable.match_time_stat01);
        else if (minute <= 18)
            d = res.getDrawable(R.drawable.match_time_stat02);
        else if (minute <= 27)
            d = res.getDrawable(R.drawable.match_time_stat03);
        else if (minute <= 36)
            d = res.getDrawable(R.drawable.match_time_stat04);
        else if (minute <= 45)
            d = res.getDrawable(R.drawable.match_time_stat05);
        else if (minute <= 55)
            d = res.getDrawable(R.drawable.match_time_stat06);
        else if (minute <= 65)
            d = res.getDrawable(R.drawable.match_time_stat07);
        else if (minute <= 74)
            d = res.getDrawable(R.drawable.match_time_stat08);
        else if (minute <= 83)
            d = res.getDrawable(R.drawable.match_time_stat09);
        else if (minute < 90)
            d = res.getDrawable(R.drawable.match_time_stat10);
        else
            d = res.getDrawable(R.drawable.match_time_stat_et);
        return d;
    }

    private class MatchPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public MatchPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-add all pages. buildPages
            // creates new fragment instances on each load, so old ones must not be kept.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int index) {
            return pageFragments.get(index);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

    }

    /**
     * Looks up every view the header and tabs use. Each later load reuses these references.
     */
    private void bindViews(View v) {
        matchPager = (CustomViewPager) v.findViewById(R.id.match_pager);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        timeLayout = (RelativeLayout) v.findViewById(R.id.time_layout);
        homeShirt = (ImageView) v.findViewById(R.id.home_shirt);
        awayShirt = (ImageView) v.findViewById(R.id.away_shirt);
        homeName = (TextView) v.findViewById(R.id.home_name);
        awayName = (TextView) v.findViewById(R.id.away_name);
        homeScore = (TextView) v.findViewById(R.id.home_score);
        awayScore = (TextView) v.findViewById(R.id.away_score);
        currentMinute = (TextView) v.findViewById(R.id.current_minute);
        scoreLayout = (LinearLayout) v.findViewById(R.id.score_layout);
        matchDateLayout = (LinearLayout) v.findViewById(R.id.match_date_layout);
        matchDate = (TextView) v.findViewById(R.id.match_date);
        matchHour = (TextView) v.findViewById(R.id.match_hour);
        penaltiesLabel = (TextView) v.findViewById(R.id.penalties);
        // the header consumes all touches so they don't reach the views below it
        {
            View barLayout = v.findViewById(R.id.top_layout);
            View.OnTouchListener touchBlocker = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View vi, MotionEvent event) {
                    return true;
                }
            };

            barLayout.setOnTouchListener(touchBlocker);
        }

    }

    private class DetailsLoadTask extends AsyncTask<Void, Void, LiveMatchDetails> {

        /**
         * Set in doInBackground and read later on the main thread by buildPages, isLiveWithMinute
         * and showHeader.
         */
        private String matchId;

        @Override
        protected void onPostExecute(LiveMatchDetails result) {
            onDetailsLoaded(result);
        }

        /**
         * Network first. Any exception falls back to the cached details, and a failure there too
         * returns null, which onDetailsLoaded turns into showLoadError.
         */
        @Override
        protected LiveMatchDetails doInBackground(Void... params) {
            LiveMatchDetails details = null;
            try {
                matchId = getArguments().getString("match_id");
                details = Application.getTeamManager().getLiveMatchDetails(matchId, ApiClient.FetchSource.FROM_NETWORK);

            } catch (Exception e) {
                // fall back to the cached details
                try {
                    details = Application.getTeamManager().getLiveMatchDetails(matchId, ApiClient.FetchSource.FROM_CACHE);
                } catch (Exception ex) {
                }

            }

            return details;
        }

        /**
         * Returns at once if the fragment is detached, because every step needs the activity. The
         * ids are set before updateNotificationIcon, which reads them. buildPages runs before
         * setupPager and before the notify calls, because the adapter reads its lists.
         */
        protected void onDetailsLoaded(LiveMatchDetails result) {
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                super.onPostExecute(result);
                matchDetails = result;
                homeId = matchDetails.getOverview().getHome().getId();
                awayId = matchDetails.getOverview().getAway().getId();
                updateNotificationIcon();
                loadLogos();
                showHeader();
                trackMatchView(matchDetails);
                buildPages();
                if (dataLoaded) {

                    pagerAdapter.notifyDataSetChanged();
                    tabStrip.notifyDataSetChanged();

                } else {

                    setupPager();
                    setupTabs();

                    if (restored) {
                        restored = false;
                        // After restoration, one more refresh is queued on the pager's message
                        // queue, so it runs after the current setup pass.
                        matchPager.post(new Runnable() {

                            @Override
                            public void run() {
                                pagerAdapter.notifyDataSetChanged();
                                tabStrip.notifyDataSetChanged();
                            }
                        });
                    }

                    dataLoaded = true;
                }
                progressBar.setVisibility(View.GONE);

                // live matches are refreshed every minute
                if (matchDetails.getOverview().getActive().equals("true"))
                    handler.postDelayed(refreshTask, 60000);
            } else {
                showLoadError();
            }
            // These run after failures too. pageFragments keeps its value from any earlier
            // success, so detailsShown stays true once pages have been built.
            dataLoaded = true;
            progressBar.setVisibility(View.GONE);
            detailsShown = pageFragments != null;
            if (detailsShown && pendingConfigChange) {
                applyLayoutChange();
            }
        }

        /**
         * Sends a fan-view event labelled "home vs away", then one status event. Any status other
         * than Finished or Not Started counts as a live match.
         */
        private void trackMatchView(LiveMatchDetails details) {
            String label = details.getOverview().getHome().getName() + " vs " + details.getOverview().getAway().getName();
            AnalyticsTracker.getInstance().trackEventWithLabel("Match Page", Application.getTeamManager().getTeam().getName() + " fan view", label);
            if (details.getOverview().getStatus().equalsIgnoreCase("Finished")) {
                AnalyticsTracker.getInstance().trackEventWithLabel("Match Page", "user view " + "finished match", label);
            } else if (details.getOverview().getStatus().equalsIgnoreCase("Not Started")) {
                AnalyticsTracker.getInstance().trackEventWithLabel("Match Page", "user view " + "not started match", label);
            } else {
                AnalyticsTracker.getInstance().trackEventWithLabel("Match Page", "user view " + "live match", label);
            }

        }

        /**
         * Each logo has its own try block, so a NullPointerException for the home logo does not
         * stop the away logo from loading. The missing logo is logged with the team's name.
         */
        private void loadLogos() {
            ImageLoader loader = null;
            try {
                loader = ImageLoader.getInstance(getActivity());
                loader.loadImage(matchDetails.getOverview().getHome().getLogoUrl(), homeShirt, getActivity().getAssets());
            } catch (NullPointerException e) {
                AppUtils.logMissingLogo(matchDetails.getOverview().getHome().getName());
            }
            try {
                loader = ImageLoader.getInstance(getActivity());
                loader.loadImage(matchDetails.getOverview().getAway().getLogoUrl(), awayShirt, getActivity().getAssets());
            } catch (NullPointerException e) {
                AppUtils.logMissingLogo(matchDetails.getOverview().getAway().getName());
            }
        }

        /**
         * Builds the tabs in a fixed order: posts, lineup, events, stats, commentary. The title
         * index for each is 4, 0, 1, 3 and 2. Only posts and lineup increase tabCount. If none of
         * these is added and the match shows a minute above zero, a started event is added and an
         * events page follows. If the list is still empty, a single no-info page titled with
         * titles[0] is used.
         */
        private void buildPages() {
            tabCount = 0;
            pageFragments = new ArrayList<Fragment>();
            pageTitles = new ArrayList<String>();

            if (matchDetails != null) {

                String[] titles = getActivity().getResources().getStringArray(R.array.match_page_pager_headers);
                boolean highlightsPage = false;

                if (hasItems(matchDetails.getPosts())) {
                    pageFragments.add(MatchPageListFragment.newInstance(matchDetails.getPosts()));
                    pageTitles.add(titles[4]);
                    tabCount++;
                    highlightsPage = true;
                }

                if (matchDetails.getLineup().getHome().size() != 0 || matchDetails.getLineup().getAway().size() != 0) {
                    // Lineup data counts as firm once it is confirmed or once the status is no
                    // longer "Not Started".
                    boolean strictInfo = matchDetails.getLineup().isLineupConfirmed() || !matchDetails.getOverview().getStatus().equals("Not Started");
                    pageFragments.add(LineupFragment.newInstance(matchDetails, Integer.parseInt(getArguments().getString("match_id")), strictInfo, hasEvents()));
                    pageTitles.add(titles[0]);
                    tabCount++;
                    highlightsPage = true;
                }

                // The events tab appears when there are events, or while the match is active even
                // with none yet.
                if (hasItems(matchDetails.getEvents()) || matchDetails.getOverview().getActive().equals("true")) {
                    addPage(titles[1]);
                    highlightsPage = true;
                }

                if (matchDetails.getStats().isDataValid()) {
                    pageFragments.add(MatchStatisticsFragment.newInstance(matchDetails.getStats()));
                    pageTitles.add(titles[3]);
                    highlightsPage = true;

                }

                // Commentary is shown only when its language matches the app's language setting,
                // ignoring case.
                if (hasItems(matchDetails.getCommentary().getCommentaryData()) && matchDetails.getCommentary().getLanguage().equalsIgnoreCase(AppPreferences.getInstance(getActivity()).getLanguage())) {
                    pageFragments.add(CommentaryFragment.newInstance(matchDetails.getCommentary().getCommentaryData()));
                    pageTitles.add(titles[2]);
                    highlightsPage = true;
                }

                if (!highlightsPage && (isLiveWithMinute())) {
                    matchDetails.addFakeGameStartedEventForLiveMatchWithNoData();
                    addPage(titles[1]);
                }

                if (pageFragments.size() == 0) {
                    pageFragments.add(MatchNoInfoFragment.newInstance(Integer.parseInt(matchId), matchDay, matchDetails.getOverview()));
                    pageTitles.add(titles[0]);
                }
            }

        }

        /**
         * Adds a HighlightsFragment built from the overview, the match id and the current event
         * list. Both the events tab and the live fallback use it.
         */
        private void addPage(String pageTitle) {
            pageFragments.add(HighlightsFragment.newInstance(matchDetails.getOverview(), Integer.parseInt(getArguments().getString("match_id")), matchDetails.getEvents()));
            pageTitles.add(pageTitle);
        }

        private boolean isLiveWithMinute() {

            // The minute string must parse as an integer, and "0" counts as not started.
            return Integer.parseInt(matchDetails.getOverview().getMinute(Integer.parseInt(matchId))) > 0;
        }

        /**
         * The same condition that adds the events tab. Its result is passed to the lineup page.
         */
        private boolean hasEvents() {
            return hasItems(matchDetails.getEvents()) || matchDetails.getOverview().getActive().equals("true");
        }

        private boolean hasItems(List<?> items) {
            return items != null && items.size() > 0;
        }

        /**
         * The offscreen limit of size - 1 keeps every tab's fragment alive; for example, 4 pages
         * give a limit of 3. It is set only on the first build, so later loads with more pages
         * keep the old limit.
         */
        private void setupPager() {
            matchPager.setPageMargin((int) getResources().getDimension(R.dimen.jazzy_pager_margin));
            matchPager.setOffscreenPageLimit(pageFragments.size() - 1);
            matchPager.setAdapter(pagerAdapter);
        }

        /**
         * Sets up the strip once: widths, text and indicator styling, linking to the pager and the
         * page listener that drives trackTab.
         */
        private void setupTabs() {
            updateTabWidth();
            tabStrip.setShouldForceTextSize(true);
            tabStrip.setTextSize(AppUtils.dpToPx(getActivity(), 10));
            tabStrip.setIndicatorColorResource(R.color.text_pressed);
            tabStrip.setIndicatorHeight(AppUtils.dpToPx(getActivity(), 4));
            tabStrip.setDividerColorResource(R.color.match_page_tabs_cackground);
            tabStrip.setTextColor(Color.WHITE);
            tabStrip.setShoudSmoothAnimteWhenTabPressed(true);
            tabStrip.setViewPager(matchPager);

            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    trackTab(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            tabStrip.setCurrentPositionOffsetFromUser(-1.0f);

            // Opens on the first tab after the posts and lineup pages.
            matchPager.setCurrentItem(tabCount);

            // When the pager opens on page 0, no later tab change has yet registered the EDITORIAL
            // placement, so it is registered here.
            if (tabCount == 0) {
                AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
            }
        }

        /**
         * Fills the names and score, then picks the clock by status. "Finished" shows FT,
         * "Halftime" shows HT, and "Not Started" swaps the score for the scheduled date. Any other
         * status is shown as live minutes. The penalty label appears when the first event is a
         * penalty shootout, and its description is shown in brackets.
         */
        private void showHeader() {
            String status = matchDetails.getOverview().getStatus();
            homeName.setText(matchDetails.getOverview().getHome().getShortNick());
            awayName.setText(matchDetails.getOverview().getAway().getShortNick());

            homeScore.setText(matchDetails.getOverview().getCurrentScore().getHomeScore());
            awayScore.setText(matchDetails.getOverview().getCurrentScore().getAwayScore());
            if ((matchDetails.getEvents().size() > 0 && matchDetails.getEvents().get(0).getEvent().startsWith("penalty_shootout"))) {
                penaltiesLabel.setText("(" + matchDetails.getEvents().get(0).getDescription() + ")");
                penaltiesLabel.setVisibility(View.VISIBLE);
            }
            String numOfMinutes = matchDetails.getOverview().getMinute(Integer.parseInt(matchId));
            if (status.equals("Finished")) {
                currentMinute.setText("FT");

                // View.setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    timeLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.match_time_stat_ft));
                } else {
                    timeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.match_time_stat_ft));

                }

            } else if (status.equals("Halftime")) {
                currentMinute.setText("HT");
                if (Build.VERSION.SDK_INT < 16) {
                    timeLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.match_time_stat_ht));
                } else {
                    timeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.match_time_stat_ht));

                }
            } else if (status.equals("Not Started")) {
                if (Build.VERSION.SDK_INT < 16) {
                    timeLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.match_time_stat_ft));
                } else {
                    timeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.match_time_stat_ft));

                }
                scoreLayout.setVisibility(View.GONE);
                matchDateLayout.setVisibility(View.VISIBLE);
                String unixDate = getArguments().getString("match_unix_time");

                // With no time argument, "vs" is shown in place of a date, and the hour is hidden.
                if (unixDate.equals("")) {
                    matchDate.setText(getActivity().getResources().getString(R.string.vs));
                    matchHour.setVisibility(View.GONE);
                } else {
                    // The seconds are converted to milliseconds for Date. Both patterns format in
                    // the device's default time zone and locale: an uppercased month abbreviation
                    // with the day, and a 24-hour time.
                    long date = Integer.parseInt(getArguments().getString("match_unix_time"));
                    Date d = new Date(date * 1000L);
                    SimpleDateFormat parttern = new SimpleDateFormat("MMM d");
                    SimpleDateFormat parttern2 = new SimpleDateFormat("HH:mm");
                    String matchDateS = parttern.format(d);
                    String matchTime = parttern2.format(d);

                    matchDate.setText(matchDateS.toUpperCase());
                    matchHour.setText(matchTime);
                }

            } else {
                // Shows the minute with a leading space and a trailing apostrophe, such as " 37'".
                // The background comes from getTimeDrawable.
                currentMinute.setText(" " + numOfMinutes + "'");
                if (Build.VERSION.SDK_INT < 16) {
                    timeLayout.setBackgroundDrawable(getTimeDrawable(numOfMinutes));
                } else {
                    timeLayout.setBackground(getTimeDrawable(numOfMinutes));
                }
            }

        }
    }

    /**
     * Shows the connect-error toast with "114" put into the resource's format string. On a tablet
     * the fragment removes itself with commitAllowingStateLoss, which does not throw if the state
     * has already been saved. On a phone it asks the host to go back.
     */
    public void showLoadError() {
        String cantConnect = getActivity().getResources().getString(R.string.cant_connect_to_server);
        String msg = String.format(Locale.US, cantConnect, "114");
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        // for tablet only
        if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            backListener.onBackRequested();
        }
    }

    /**
     * Hides the bell for finished matches. Otherwise the bell is shown as active when FollowStore
     * follows this team pair, day and match id. If the menu does not exist yet, only menuPending
     * is set.
     */
    public void updateNotificationIcon() {
        if (optionsMenu != null) {
            if (matchDetails.getOverview().getStatus().equals("Finished"))
                optionsMenu.findItem(R.id.set_pn).setVisible(false);
            else {
                String matchId = getArguments().getString("match_id");
                int matchId2 = Integer.parseInt(matchId);
                if (FollowStore.getInstance().isFollowing(homeId, awayId, matchDay, matchId2)) {
                    optionsMenu.findItem(R.id.set_pn).setIcon(R.drawable.matches_bell_active);
                } else {
                    optionsMenu.findItem(R.id.set_pn).setIcon(R.drawable.matches_bell);
                }

                optionsMenu.findItem(R.id.set_pn).setVisible(true);
            }
        } else {
            menuPending = true;
        }
    }

    /**
     * The menu is kept for later bell updates. On tablets the feeds item is hidden and a pending
     * bell update is left flagged. On phones it is applied now.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.match_page_actions, menu);
        optionsMenu = menu;
        // for tablet
        if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
            menu.findItem(R.id.my_feeds).setVisible(false);
        } else {
            if (menuPending) {
                menuPending = false;
                updateNotificationIcon();
            }
        }
    }

    /**
     * The bell forwards the match id, matchDay and both team ids, all parsed as ints, to the host.
     * Before the first load the ids are null and nothing is sent, but the item still counts as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.set_pn:
                if (homeId != null && awayId != null) {
                    notificationListener.onBoundsChanged(Integer.parseInt(getArguments().getString("match_id")), matchDay, Integer.parseInt(homeId), Integer.parseInt(awayId));
                }
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Requires onCreateOptionsMenu to have run, since optionsMenu is used without a null check.
     */
    public void hideNotificationIcon() {
        optionsMenu.findItem(R.id.set_pn).setVisible(false);
    }
}
