/*
 * Loads league statistics tables in the background and shows them in two tab strips: one tab per
 * league that still has data and, for the selected league, one tab per non-empty player list.
 * StatsLoadTask tries the network first and the cache second, fills statsTables, and
 * onLoadFinished calls showLeagues. showLeagues prunes empty tables, builds the league pager and
 * its tabs, and selects the initial league. Selecting a league runs loadTables, rebuilds the stats
 * pager and its tabs, and hides the progress bar. The fields leagues, leagueCount, tabTitles and
 * playersPerTab are shared between these steps and must be rebuilt before any adapter reads them.
 */
package com.garvonor.app;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.CustomViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.data.ApiClient;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.Player;
import com.garvonor.data.model.StatsTables;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatsFragment extends BaseFragment {
    /**
     * One shared instance handed out by newInstance; onDestroy clears it, so the next call builds
     * a fresh fragment.
     */
    private static StatsFragment instance;
    /**
     * Number of leagues left after pruning. LeagueTabsAdapter reports it as its page count, and
     * the league listener uses it to spot the last tab.
     */
    private int leagueCount = 0;
    /**
     * Written on the background thread by fetchTables. buildLeagueList removes empty tables from
     * it in place, so afterwards an index into this table list and an index into leagues refer to
     * the same league.
     */
    public StatsTables statsTables;
    private ProgressBar progressBar;
    private PagerAdapter leaguesAdapter;
    private CustomViewPager leaguesPager;
    private ImageView rightShadow;
    private ImageView leftShadow;
    private CustomViewPager statsPager;
    private PagerSlidingTabStrip leaguesTabs;
    private PagerSlidingTabStrip statsTabs;
    /**
     * Titles of the non-empty lists for the current league, parallel to playersPerTab. Both are
     * rebuilt by loadTables and read by StatsTablesAdapter and updateTabWidth.
     */
    private List<String> tabTitles;
    private List<List<Player>> playersPerTab;
    private StatsTablesAdapter tablesAdapter;
    /**
     * loadTables pairs index 0 with top scorers, 1 with assists, 2 with red cards and 3 with
     * yellow cards; any entry past index 3 gets an empty list and so no tab.
     */
    private static String[] titles;
    /**
     * onPageSelected reads this before selectLeague overwrites it, so during that check it still
     * holds the previously selected position.
     */
    private int currentLeague;
    /**
     * Page the stats pager moves to in setupStatsTabs; this class leaves it at its default of 0.
     */
    private int currentTable;
    /**
     * True when the network fetch failed but the cached tables were read; onLoadFinished uses it
     * to choose between showing cached data and closing.
     */
    private boolean usingCache;
    private List<LeagueOrCupInformation> leagues;
    private StatsLoadTask loadTask;
    private boolean paused;

    /**
     * Returns the same fragment on every call until onDestroy clears the shared instance.
     */
    public static Fragment newInstance (){
        if (instance == null) {
            instance = new StatsFragment();
        }
        return instance;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater, container, R.layout.stats_fragment, "Stats");
        getActivity().setTitle(getActivity().getResources().getString(R.string.statistics));
        bindViews(getRootView());
        // Loaded before the task starts because loadTables indexes into titles once data arrives.
        titles = getResources().getStringArray(R.array.stats_titles);
        // Reset on each view creation so a flag left by an earlier load can't decide what
        // onLoadFinished does now.
        usingCache = false;
        loadTask = new StatsLoadTask();
        TaskRunner.execute(loadTask);
        return super.getRootView();
    }

    private void bindViews(View rootView) {
        leaguesTabs = (PagerSlidingTabStrip) getRootView().findViewById(R.id.leagues_tabs);
        leftShadow = (ImageView) getRootView().findViewById(R.id.leagues_shadow_left);
        rightShadow = (ImageView) getRootView().findViewById(R.id.leagues_shadow_right);
        leaguesPager = (CustomViewPager) getRootView().findViewById(R.id.leagues_dummy_pager);
        statsPager = (CustomViewPager) getRootView().findViewById(R.id.stats_table_pager);
        statsTabs = (PagerSlidingTabStrip) getRootView().findViewById(R.id.stats_table_tabs);
        progressBar = (ProgressBar) getRootView().findViewById(R.id.progressbar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Skipped until a league has been shown: tabTitles is null before the first loadTables,
        // and updateTabWidth reads its size.
        if (statsTabs != null && tabTitles != null) {
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            // Tab widths depend on screen width, so they are recomputed for the new orientation
            // before the strip redraws.
            updateTabWidth(size.x);
            statsTabs.notifyDataSetChanged();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cancels an unfinished load, so a cancelled task here means the load was
        // interrupted. An AsyncTask can run only once, so a new task is created to restart it.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new StatsLoadTask();
            TaskRunner.execute(loadTask);
        }
    }

    @Override
    public void onStop() {
        // Only a pending or running task is cancelled; a finished one stays uncancelled, so
        // onStart won't load again.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }
        super.onStop();
    }

    private void showLeagues() {
        // Must run first: leagueCount, the logo list and the tab titles all read the pruned table
        // list.
        buildLeagueList();
        leagueCount = leagues.size();
        setupLeaguesPager();
        setupLeaguesTabs();
    }

    // Drops tables without any data and collects the leagues of the remaining ones
    private void buildLeagueList() {
        leagues = new ArrayList<>();
        List<StatsTables.StatsTable> toBeDeleted = new ArrayList<>();
        for (int i = 0; i < statsTables.getStatsTables().size(); i++){
            StatsTables.StatsTable currentTable = statsTables.getStatsTables().get(i);
            if (!hasItems(currentTable.getTopScorers()) &&
                    !hasItems(currentTable.getTopAssists()) &&
                    !hasItems(currentTable.getRedcards()) &&
                    !hasItems(currentTable.getYellowcards())){
                toBeDeleted.add(currentTable);
            } else {
                leagues.add(currentTable.getLeagueInformation());
            }
        }
        // Removal waits until after the loop so indices don't shift during iteration.
        statsTables.getStatsTables().removeAll(toBeDeleted);
    }
    
    /**
     * A null list and an empty list both count as having no data.
     */
    private boolean hasItems(List<?> list){
        return (list != null && list.size() > 0);
    }

    private void setupLeaguesTabs() {
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Sets the duration used by the fade animations that follow on each shadow.
                ViewPropertyAnimator.animate(leftShadow).setDuration(400L);
                ViewPropertyAnimator.animate(rightShadow).setDuration(400L);
                // At the first or last tab both shadows fade out. Moving from an edge into the
                // middle fades them back in. With 5 leagues, going from 0 to 1 fades in, 1 to 2
                // changes nothing, and 3 to 4 fades out.
                if (position == 0 || position == leagueCount - 1){
                    ViewPropertyAnimator.animate(leftShadow).alpha(0.0F);
                    ViewPropertyAnimator.animate(rightShadow).alpha(0.0F);
                } else {
                    if (currentLeague == 0 || currentLeague == leagueCount - 1){
                        ViewPropertyAnimator.animate(leftShadow).alpha(1.0F);
                        ViewPropertyAnimator.animate(rightShadow).alpha(1.0F);
                    }
                }
                selectLeague(position);
                AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
            }
        };
        leaguesTabs.setShouldForceTextSize(true);
        leaguesTabs.setOnPageChangeListener(listener);
        leaguesTabs.setTabPaddingLeftRight(AppUtils.dpToPx(getHostActivity(), 24));
        leaguesTabs.setDividerPadding(AppUtils.dpToPx(getHostActivity(), 12));
        // Each league tab is a third of the screen width, so about three league names are visible
        // at once.
        leaguesTabs.setTabWidthInPx(getAdSettings().getScreenWidth() / 3);
        leaguesTabs.setViewPager(leaguesPager);
        leaguesTabs.setTextSize(AppUtils.dpToPx(getActivity(), 11));
        leaguesTabs.setIndicatorColorResource(R.color.bg_left_menu);
        leaguesTabs.setTextColor(Color.WHITE);
        leaguesTabs.setShoudSmoothAnimteWhenTabPressed(true);
        leaguesTabs.setCurrentPositionOffsetFromUser(-1);
        // Runs after setViewPager so the pager's page changes reach the listener above.
        selectInitialLeague();
    }

    private void selectInitialLeague (){
        // For index 0 the league is selected directly. For any other index the pager is moved, and
        // the listener's onPageSelected calls selectLeague.
        if (findSelectedLeagueIndex() == 0){
            selectLeague(0);
        } else {
            leaguesPager.setCurrentItem(findSelectedLeagueIndex());
        }
    }

    /**
     * currentLeague is updated before the stats views are rebuilt. The league adapter is notified
     * afterwards so the tab strip redraws for the new selection.
     */
    private void selectLeague(int index){
        currentLeague = index;
        onLeagueSelected(index);
        leaguesAdapter.notifyDataSetChanged();
    }

    private void setupLeaguesPager() {
        leaguesPager.setWithImage(true);
        leaguesPager.setIsImageAboveText(true);
        // A table whose logo load throws NullPointerException adds a null drawable, so this list
        // stays aligned with the table list.
        leaguesPager.setDrawableList(loadLeagueLogos());
        // Wider screens keep more league pages alive on each side: 6 when wider than 700 px, 3
        // otherwise.
        if (getAdSettings().getScreenWidth() > 700){
            leaguesPager.setOffscreenPageLimit(6);
        } else {
            leaguesPager.setOffscreenPageLimit(3);
        }
        leaguesPager.setPageMargin((int) getResources().getDimension(R.dimen.jazzy_pager_margin));
        leaguesAdapter = new LeagueTabsAdapter(getChildFragmentManager());
        leaguesPager.setAdapter(leaguesAdapter);
    }

    private List<Drawable> loadLeagueLogos() {
        // One ImageView is reused for every logo. Its drawable is read right after each load, so
        // each list entry is whatever the loader had set on it at that moment.
        ImageView loadHelper = new ImageView(getHostActivity());
        List<Drawable> leagueLogos = new ArrayList<>();
        for (int i = 0; i < statsTables.getStatsTables().size(); i++){
            try {
                ImageLoader.getInstance(getHostActivity()).loadImage(statsTables.getStatsTables().get(i).getLeagueInformation().getLogoUrl(), loadHelper, getHostActivity().getAssets());
                leagueLogos.add(loadHelper.getDrawable());
            } catch (NullPointerException e) {
                AppUtils.logMissingLogo(statsTables.getStatsTables().get(i).getLeagueInformation().getName());
                leagueLogos.add(null);
            }
        }
        return leagueLogos;
    }

    /**
     * loadTables must come first: setupStatsPager and updateTabWidth both read the tabTitles it
     * builds.
     */
    private void onLeagueSelected(int position) {
        loadTables(position);
        setupStatsPager();
        setupStatsTabs();
        progressBar.setVisibility(View.GONE);
    }

    private void setupStatsPager() {
        statsPager.setPageMargin((int) getResources().getDimension(R.dimen.jazzy_pager_margin));
        // Keeps every stats page of the league alive; with four tabs the limit is 3.
        statsPager.setOffscreenPageLimit(tabTitles.size() - 1);
        // A new adapter is built for each league, over the freshly loaded tabTitles and
        // playersPerTab.
        tablesAdapter = new StatsTablesAdapter(getChildFragmentManager());
        statsPager.setAdapter(tablesAdapter);
    }

    private void setupStatsTabs() {
        int screenWidth;
        // Display.getSize is available from API 13; older devices fall back to a width stored in
        // AppPreferences.
        if(Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = AppPreferences.getInstance(getActivity()).getScreenWidth();
        }

        updateTabWidth(screenWidth);
        statsTabs.setShouldForceTextSize(true);
        statsTabs.setTextSize(AppUtils.dpToPx(getActivity(), 11));
        statsTabs.setIndicatorColorResource(R.color.text_pressed);
        statsTabs.setIndicatorHeight(AppUtils.dpToPx(getHostActivity(), 4));
        statsTabs.setTabPaddingLeftRight(AppUtils.dpToPx(getHostActivity(), 15));
        statsTabs.setDividerColorResource(R.color.match_page_tabs_cackground);
        statsTabs.setTextColor(Color.WHITE);
        statsTabs.setShoudSmoothAnimteWhenTabPressed(true);
        statsTabs.setViewPager(statsPager);
        statsTabs.setCurrentPositionOffsetFromUser(-1);
        // Done after setViewPager so the tab indicator follows the page the pager opens on.
        statsPager.setCurrentItem(currentTable);
        setupStatsTabsListener();
    }

    private void setupStatsTabsListener() {
        statsTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
            }
        });
    }

    /**
     * One or two tabs stretch to fill the width; three or more use fixed tabs just over a third
     * wide, so the strip scrolls. On a 1080 px screen, two tabs are 540 px each and four tabs are
     * (int)(1080 * 1.02 / 3) = 367 px each.
     */
    private void updateTabWidth(int screenWidth) {
        switch (tabTitles.size()){
            case 1:
                statsTabs.setShouldExpand(true);
                statsTabs.setTabWidthInPx(screenWidth);
                break;
            case 2:
                statsTabs.setShouldExpand(true);
                statsTabs.setTabWidthInPx(screenWidth / 2);
                break;
            default:
                statsTabs.setTabWidthInPx((int)(screenWidth * 1.02 / 3));
                statsTabs.setShouldExpand(false);
        }
    }

    private void loadTables(int position) {
        tabTitles = new ArrayList<>();
        playersPerTab = new ArrayList<>();
        // This local table shadows the currentLeague index field within this method.
        StatsTables.StatsTable currentLeague = statsTables.getStatsTables().get(position);
        List<Player> players;
        for (int i = 0; i< titles.length; i++){
            players = new ArrayList<>();
            if (i == 0){
                players = currentLeague.getTopScorers();
            } else if (i == 1) {
                players = currentLeague.getTopAssists();
            } else if (i == 2) {
                players = currentLeague.getRedcards();
            } else if (i == 3) {
                players = currentLeague.getYellowcards();
            }
            // Null or empty lists get no tab, so tab indices close up. If assists are empty, tab 1
            // shows red cards.
            if (hasItems(players)){
                tabTitles.add(titles[i]);
                // Positions are written into the Player objects in place before they are handed to
                // the pages.
                assignPositions(players);
                playersPerTab.add(players);
            }
        }
        // Skipped on the first league, when no adapter exists yet; setupStatsPager creates one
        // right after.
        if (tablesAdapter != null) tablesAdapter.notifyDataSetChanged();
    }

    // Players with equal values share a position; a lower value takes at least its place in the list
    private void assignPositions(List<Player> players) {
        // Assumes values come in descending order; a rising value keeps the current position.
        // Tracing values 10, 10, 8, 8, 5 gives positions 1, 1, max(2, 3) = 3, 3, and max(4, 5) =
        // 5.
        int lastPlayerValue = 0;
        int position = 1;
        for (int i = 0; i < players.size(); i++){
            int currentPlayerValue = players.get(i).getValue();
            if (currentPlayerValue < lastPlayerValue) {
                position = Math.max(position + 1, i + 1);
            }
            players.get(i).setPosition(position);
            lastPlayerValue = currentPlayerValue;
        }
    }

    /**
     * fetchTables runs off the main thread. onPreExecute and onLoadFinished run on the main
     * thread, where touching views and showing toasts is allowed.
     */
    private class StatsLoadTask extends AsyncTask<Void, StatsTables, Boolean> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return fetchTables(params);
        }

        @Override
        protected void onProgressUpdate(StatsTables[] values) {
            onTablesLoaded(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onLoadFinished(aBoolean);
        }

        protected Boolean fetchTables(Void... params){
            // Returns true only for a network fetch. A cache fallback still returns false, and
            // usingCache tells onLoadFinished whether any data was read.
            Boolean result = false;
            try {
                statsTables = getDataManager().getStatsTables(ApiClient.FetchSource.FROM_NETWORK);
                result = true;
            } catch (final Exception e) {
                try {
                    statsTables = getDataManager().getStatsTables(ApiClient.FetchSource.FROM_CACHE);
                    usingCache = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Neither source worked, so statsTables keeps whatever it held before.
                    usingCache = false;
                }
            }
            return result;
        }

        protected void onTablesLoaded (StatsTables... tables){
            // Only the first set of tables passed in is used.
            statsTables = tables[0];
            showLeagues();
        }

        protected void onLoadFinished(Boolean result){
            // A false result always shows the connection toast, even when cached tables will then
            // be shown.
            if (!result) {
                String toastText = getHostActivity().getResources().getString(R.string.cant_connect_to_server);
                toastText = String.format(Locale.US, toastText, "109");
                Toast.makeText(getHostActivity(), toastText, Toast.LENGTH_LONG).show();
                if (!usingCache) {
                    // With no data at all, the listener is told and the fragment closes instead of
                    // showing leagues.
                    getListener().onFragmentResumed();
                    closeFragment();
                } else {
                    showLeagues();
                }
            } else {
                showLeagues();
            }
            // Hidden in every branch, including the close path.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Compares ids as numbers, so "07" matches "7". Returns 0 when leagues is null or the team's
     * league isn't among them. Integer.parseInt throws NumberFormatException on a non-numeric id.
     */
    private int findSelectedLeagueIndex(){
        int selectedLeague = Integer.parseInt(getDataManager().getTeamLeagueInfo().getId());
        if (leagues != null) {
            for (int i = 0; i < leagues.size(); i++) {
                if (Integer.parseInt(leagues.get(i).getId()) == selectedLeague) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Supplies only titles and a page count for the league strip. Every page is an empty
     * placeholder, because league changes are handled by the listener, not by page content.
     */
    private class LeagueTabsAdapter extends FragmentStatePagerAdapter {
        public LeagueTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the pruned table list, which lines up with leagues and the logo list.
            return statsTables.getStatsTables().get(position).getLeagueInformation().getName();
        }

        @Override
        public Fragment getItem(int position) {
            return EmptyStatsFragment.newInstance();
        }

        @Override
        public int getCount() {
            return leagueCount;
        }
    }

    /**
     * Page i reads tabTitles and playersPerTab at the same index, so both lists must be rebuilt
     * together.
     */
    private class StatsTablesAdapter extends FragmentStatePagerAdapter{
        public StatsTablesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return StatsTableFragment.newInstance(playersPerTab.get(position));
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }
    }

	@Override
	public void onDestroy() {
		// Cleared so newInstance doesn't hand back a destroyed fragment.
		instance = null;
        super.onDestroy();
	}
}
