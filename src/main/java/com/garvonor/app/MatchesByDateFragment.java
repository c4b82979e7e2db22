/*
 * Shows matches grouped by day in a paged view with a tab strip, one page per day. A background
 * task fetches the match data from the network and falls back to the cache. Its result handler
 * then moves each match listed under a day other than its start day to a neighbouring day, inserts
 * an empty entry for today if none exists, and binds or refreshes the pager. The first binding
 * opens the day holding the match whose id came in the arguments, or today's page when no match
 * was requested; later loads only rebuild the pages. Configuration changes that arrive before the
 * first result are held back and applied once it has been shown.
 */
package com.garvonor.app;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.ApiClient;
import com.garvonor.data.ApiException;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.MatchesInformation;
import com.garvonor.data.model.MatchesInformation.MatchDay;
import com.garvonor.data.model.MatchesInformation.MatchDay.Matches;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MatchesByDateFragment extends Fragment {
    private int dayCount;
    private MatchesInformation matchesInformation;
    /**
     * Set by newInstance to the most recently created fragment and cleared again in onDestroy.
     */
    private static MatchesByDateFragment instance;
    /**
     * Becomes true once a load result has been handled while attached; until then
     * onConfigurationChanged defers the layout refresh through orientationPending.
     */
    private boolean loaded;
    private boolean orientationPending;

    private ImageView shadowLeft;
    private ImageView shadowRight;

    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Holds the previously selected page while a change is handled, because updateShadows reads it
     * before the listener overwrites it.
     */
    private int currentPage;
    private ProgressBar progressBar;
    /**
     * Stays -1 until the first result picks the page to open; getItem hands matchPosition only to
     * the page at this index.
     */
    private int initialPage = -1;
    private MatchesLoadTask loadTask;
    /**
     * Row index of the requested match within its day's flattened list of league headers and
     * matches, set as a side effect of containsMatch.
     */
    private int matchPosition = -1;
    /**
     * Index of today's day in the list, whether it was found there or inserted by
     * addTodayIfMissing.
     */
    private int todayIndex;
    private boolean hasUpcomingDay = false;
    private String selectedMatchId;
    /**
     * True when misplaced matches move to earlier days; moveMatch then inserts a needed new day
     * one slot later.
     */
    private boolean reverseOrder;

    public static MatchesByDateFragment newInstance(Bundle args) {
        instance = new MatchesByDateFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Crashlytics.log("MatchesFragmentByDate: onCreate");
        super.onCreate(savedInstanceState);
        // Resets the click positions kept as statics on BaseMatchesFragment, so values from an
        // earlier screen are not reused here.
        BaseMatchesFragment.clickedPosition = -1;
        BaseMatchesFragment.lastClickedPosition = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.matches_fragment_by_date, container, false);
        setupViews(view);
        AppUtils.logViewCreated();
        TypefaceManager.getInstance(getActivity()).applyToView(view);

        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);

        return view;
    }

    private void setupViews(View view) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        shadowLeft = ((ImageView) view.findViewById(R.id.shadow_left));
        shadowRight = ((ImageView) view.findViewById(R.id.shadow_right));
        progressBar = ((ProgressBar) view.findViewById(R.id.progress_bar));
        // Every new view starts unbound: showResult sets the adapter while this is false and
        // switches to refreshing pages only after setupTabs calls markReady.
        ready = false;
        viewPager = (CustomViewPager) view.findViewById(R.id.pager);
        viewPager.setPageMargin((int) this.getResources().getDimension(R.dimen.jazzy_pager_margin));
        pagerAdapter = new DayPagerAdapter(getChildFragmentManager());

        loadTask = new MatchesLoadTask();
        // The task is started here, so loadTask is already set by the time onResume and onStop
        // look at it.
        loadTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // setupViews already starts a task, so a new one starts only when none is running or
        // onStop cancelled the previous one.
        if(loadTask.getStatus() != MatchesLoadTask.Status.RUNNING || loadTask.isCancelled()) {
            loadTask = new MatchesLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
     // Before the first result there are no tabs to resize, so the refresh waits until showResult
     // sees orientationPending.
     if (loaded) {
            refreshLayout(newConfig.orientation);
        } else {
            orientationPending = true;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void refreshLayout(int orientation) {
        tabStrip.setCurrentPositionOffsetFromUser(-1);

        // Because the adapter returns POSITION_NONE, this rebuilds every day page; the tab width
        // is then recomputed for the current screen before the strip redraws.
        pagerAdapter.notifyDataSetChanged();
        updateTabWidth();
        tabStrip.notifyDataSetChanged();
   }

    private void updateTabWidth() {
        // Tablets in portrait use a share of the screen width, 5/12 on small tablets and half on
        // others, tablets in landscape use half the screen height, and phones use the full width.
        int tabWidth = 0;
        AppPreferences appPrefs = AppPreferences.getInstance(getActivity());
        if (appPrefs.isFromTablet()) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (appPrefs.isSmallTablet()) {
                    tabWidth = AppPreferences.getInstance(getActivity()).getScreenWidth() * 5 / 12;
                } else
                    tabWidth = AppPreferences.getInstance(getActivity()).getScreenWidth() / 2;
            } else {
                tabWidth = AppPreferences.getInstance(getActivity()).getScreenHeight() / 2;
            }
            tabStrip.setTextSize(25);
        } else {
            tabWidth = AppPreferences.getInstance(getActivity()).getScreenWidth();
            tabStrip.setTextSize(18);
        }

        // Three tabs fit in the computed width: a phone 1080 px wide gets 360 px per tab, and a
        // small tablet 1200 px wide in portrait gets 1200 * 5 / 12 = 500, so 166 px per tab.
        tabStrip.setTabWidthInPx(tabWidth / 3);
    }

    @Override
    public void onStop() {
        if (loadTask != null) {
            // Cancelling with interruption stops a pending load when the fragment leaves the
            // screen; onResume then sees isCancelled and starts a new task.
            loadTask.cancel(true);
        }
        super.onStop();
    }

    private class MatchesLoadTask extends AsyncTask<Void, Void, MatchesInformation> {
        /**
         * Set when the network fetch throws; the result may still hold cached data, and showResult
         * then shows a warning toast.
         */
        private boolean networkFailed;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected MatchesInformation doInBackground(Void... params) {
            MatchesInformation matchesInformation = null;
            // Any exception from the network fetch leads to the cache read; if that throws
            // ApiException as well, null is returned and showResult skips the pager setup.
            try {
                matchesInformation = Application.getTeamManager().getMatchesInformation(ApiClient.FetchSource.FROM_NETWORK);

            } catch (Exception e) {
                networkFailed = true;
                try {
                    matchesInformation = Application.getTeamManager().getMatchesInformation(ApiClient.FetchSource.FROM_CACHE);
                } catch (ApiException e1) {
                }
            }

            return matchesInformation;
        }

        @Override
        protected void onPostExecute(MatchesInformation matchesInformation) {
            this.showResult(matchesInformation);
        }

        protected void showResult(MatchesInformation matchesInformation) {
            super.onPostExecute(matchesInformation);
            // The result is stored before the attachment check, so the adapter's next read sees
            // the new data.
            MatchesByDateFragment.this.matchesInformation = matchesInformation;
            if (getActivity() == null) {
                return;
            }
            if (networkFailed) {
                String format = getActivity().getResources().getString(R.string.cant_connect_to_server);
                // The message resource is formatted with a fixed code as its argument.
                format = String.format(Locale.US, format, "106");
                Toast.makeText(getActivity(), format, Toast.LENGTH_LONG).show();
            }
            if (MatchesByDateFragment.this.matchesInformation != null) {
                if (AppUtils.isNotEmpty(MatchesByDateFragment.this.matchesInformation.getMatchDays())) {

                    // Order matters: matches are first moved to their own days, then today's day
                    // is found or inserted, which sets todayIndex; dayCount and findDayForMatch
                    // both rely on the resulting list.
                    placeMatches(MatchesByDateFragment.this.matchesInformation);
                    addTodayIfMissing(MatchesByDateFragment.this.matchesInformation);
                    dayCount = MatchesByDateFragment.this.matchesInformation.getMatchDays().size();


                    // After the first binding, a later load, such as one started from onResume,
                    // only rebuilds the pages.
                    if (ready && viewPager.getAdapter() != null) {
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        selectedMatchId = getArguments().getString("key_match_id_matches");
                        // findDayForMatch also sets matchPosition, which getItem passes only to
                        // the page at initialPage.
                        initialPage = findDayForMatch(Integer.parseInt(selectedMatchId));
                        viewPager.setAdapter(pagerAdapter);
                        tabStrip.setCurrentPositionOffsetFromUser(-1);
                        // An id of "-1" means no match was requested, so the pager opens on
                        // today's page.
                        if (!selectedMatchId.equals("-1")) {

                            viewPager.setCurrentItem(initialPage);
                        } else {
                            viewPager.setCurrentItem(todayIndex);
                        }

                    }

                    viewPager.setOffscreenPageLimit(1);
                    // The tabs are bound again on every non-empty result; setupTabs ends with
                    // markReady, so later results take the refresh branch.
                    setupTabs(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int i) {
                            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
                            updateShadows(i);
                            currentPage = i;
                        }

                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });

                }
            }

            // Set even when no data arrived, so later configuration changes refresh the layout at
            // once instead of deferring it.
            loaded = true;
            if (orientationPending) {
                refreshLayout(getActivity().getResources().getConfiguration().orientation);
            }
            progressBar.setVisibility(View.GONE);
        }

        private void updateShadows(int i) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowLeft).setDuration(300 + 100);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowRight).setDuration(300 + 100);
            // With dayCount 5: moving from page 1 to 0 fades both shadows out; moving from 0 to 1
            // still finds currentPage at 0, so both fade back in; moving from 1 to 2 changes
            // nothing. Both animations last 400 ms.
            if (i == 0 || i == dayCount - 1) {
                com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowLeft).alpha(0.0F);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowRight).alpha(0.0F);
            } else if (currentPage == 0 || currentPage == dayCount - 1) {
                com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowLeft).alpha(1.0F);
                com.nineoldandroids.view.ViewPropertyAnimator.animate(shadowRight).alpha(1.0F);
            }
        }

        private void setupTabs(ViewPager.OnPageChangeListener onPageChangeListener) {
            tabStrip.setOnPageChangeListener(onPageChangeListener);
            updateTabWidth();
            tabStrip.setTabPaddingLeftRight(AppUtils.dpToPx(getActivity(), 24));
            tabStrip.setDividerPadding(AppUtils.dpToPx(getActivity(), 12));
            tabStrip.setViewPager(viewPager);
            tabStrip.setIndicatorColorResource(R.color.bg_left_menu);
            tabStrip.setTextColor(Color.WHITE);
            tabStrip.setViewPager(viewPager);
            tabStrip.setShoudSmoothAnimteWhenTabPressed(true);

            markReady();
        }

        /**
         * Today's day is checked first and a match there gives todayIndex; otherwise the first day
         * containing the id wins, and today is the fallback when none does. Reading today's day
         * requires addTodayIfMissing to have run.
         */
        private int findDayForMatch(int matchId) {
            boolean isContain = MatchesLoadTask.this.containsMatch(matchesInformation.getMatchDays().get(todayIndex).getListOfMatchesByLeagues(), matchId);
            if (!isContain) {
                for (MatchesInformation.MatchDay md : matchesInformation.getMatchDays()) {
                    if (MatchesLoadTask.this.containsMatch(md.getListOfMatchesByLeagues(), matchId)) {
                        return MatchesByDateFragment.this.matchesInformation.getMatchDays().indexOf(md);
                    }
                }
                return todayIndex;
            }
            return todayIndex;
        }

        /**
         * Counts one row per league header and one per match, so the stored position is the
         * match's row in the flattened list. With league A holding two matches and league B one,
         * B's match is at 4: header A 0, A's matches 1 and 2, header B 3.
         */
        private boolean containsMatch(List<Matches> listOfMatchesByLeagues, int matchId) {
            int position = 0;
            for (Matches m : listOfMatchesByLeagues) {
                position++;
                for (Match mm : m.getListOfMatches()) {
                    if (mm.getMatchId() == matchId) {
                        MatchesByDateFragment.this.matchPosition = position;
                        return true;
                    }
                    position++;
                }
            }
            return false;
        }

    }

    /**
     * Keeps one page fragment per day, built from the fragment's current matchesInformation each
     * time a page is created.
     */
    private class DayPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public DayPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged recreate all pages, so they
            // pick up moved matches or a newly inserted day.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The stored date is day and month joined by "-", so "7-3" becomes the month name for
            // 3 followed by " 7".
            return formatDate(matchesInformation.getMatchDays().get(position).getFormattedDate());
        }

        @Override
        public Fragment getItem(int position) {
            String time = getArguments().getString("key_match_time_matches");
            if (position == initialPage) {
                return MatchesByDatePagerFragment.newInstance(matchesInformation.getMatchDays().get(position).getListOfMatchesByLeagues(), position, todayIndex, hasUpcomingDay, matchPosition, time, selectedMatchId);
            } else {
                return MatchesByDatePagerFragment.newInstance(matchesInformation.getMatchDays().get(position).getListOfMatchesByLeagues(), position, todayIndex, hasUpcomingDay, -1, time, selectedMatchId);
            }
        }

        @Override
        public int getCount() {
            // Reports no pages until data has arrived.
            return matchesInformation == null ? 0 : dayCount;
        }

        private String formatDate(String pattern) {
            String[] tokens = pattern.split("-");
            return AppUtils.getMonthName(Integer.parseInt(tokens[1].trim())) + " " + tokens[0];
        }
    }

    /**
     * A match is misplaced when its start day differs from the day it is listed under. All
     * misplaced matches move one day in the same direction, chosen by the offset of the first one:
     * a positive offset moves them forward, and the list is then processed from its last entry
     * back to its first.
     */
    private void placeMatches(MatchesInformation matchesInformation) {
        List<MatchPlacement> matchPlacements = collectMisplacedMatches(matchesInformation);

        // direction is 1 when the first misplaced match belongs to a later day;
        // the matches are then processed in reverse order
        int direction = -1;
        if (matchPlacements.size() > 0) {
            int offset = dayOffset(matchPlacements.get(0).getMatch(), matchPlacements.get(0).getDay());
            if (offset > 0) {
                direction = 1;
                Collections.reverse(matchPlacements);
            }
        }

        // True when moving backward, which makes moveMatch insert a needed new day between
        // destination and source.
        reverseOrder = direction == -1;

        for (MatchPlacement mp : matchPlacements) {
            int srcIndex = MatchesByDateFragment.this.indexOfDay(mp, matchesInformation);
            int destIndex = srcIndex + direction;
            boolean wasReversing = moveMatch(mp, matchesInformation, srcIndex, destIndex);
            // Moving backward, a newly inserted day lands at or before the source index, shifting
            // the source day one slot right; removeMatch must look there.
            if (wasReversing && direction == -1) {
                srcIndex++;
            }

            removeMatch(mp, matchesInformation, srcIndex);
        }
    }

    /**
     * Walks the days until it finds today or the first later day, counting earlier days as it
     * goes. With today 15-3 and days "14-3", "16-3": 14-3 is earlier, so destIndex becomes 1; 16-3
     * is later, so hasUpcomingDay is set; todayIndex is 1 and "15-3" is inserted there.
     */
    private void addTodayIfMissing(MatchesInformation matchesInformation) {
        boolean founded = false;
        Calendar calendar = Calendar.getInstance();
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        int todayMonth = calendar.get(Calendar.MONTH) + 1;
        int destIndex = 0;

        for (MatchDay md : matchesInformation.getMatchDays()) {
            String[] dayMonth = md.getFormattedDate().split("-");
            int day = Integer.parseInt(dayMonth[0].trim());
            int month = Integer.parseInt(dayMonth[1].trim());
            if(month == todayMonth) {
                if(day == todayDay) {
                    founded = true;
                    break;
                } else if(day > todayDay){
                    hasUpcomingDay = true;
                    break;
                }

            } else if ((month > todayMonth && (todayMonth != 1 || month != 12)) || (todayMonth == 12 && month == 1)){
                hasUpcomingDay = true;
                break;
            }

            destIndex++;
        }
        todayIndex = destIndex;

        if(!founded) {
            int day = todayDay;
            int month = todayMonth;

            String dateStr = day + "-" + month;
            // If no later day exists, destIndex equals the list size and the empty day is
            // appended; the key uses the same unpadded day-month form as the stored dates.
            matchesInformation.addNewDayMatches(null, dateStr, null, destIndex);
        }
    }

    /**
     * Only the day of the month is compared. Matches are collected first and moved afterwards,
     * since moving them during the walk would change the lists being walked.
     */
    private List<MatchPlacement> collectMisplacedMatches(MatchesInformation matchesInformation) {
        List<MatchPlacement> result = new ArrayList<MatchPlacement>();
        for (MatchDay md : matchesInformation.getMatchDays()) {
            for (Matches m : md.getListOfMatchesByLeagues()) {
                for (Match mm : m.getListOfMatches()) {
                    int day1 = dateField(mm, true);
                    String[] day2 = md.getFormattedDate().split("-");
                    if (day1 != Integer.parseInt(day2[0].trim())) {
                        result.add(new MatchPlacement(mm, m, md));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only the sign of the result is used by placeMatches. Within one month it is the day
     * difference, for example match day 8 on day 7 gives 1.
     */
    private int dayOffset(Match m, MatchDay d) {
        int result = 0;

        int matchDay = dateField(m, true);
        int matchMonth = dateField(m, false);
        String[] tokens = d.getFormattedDate().split("-");
        int viewDGay = Integer.parseInt(tokens[0].trim());
        int viewMonth = Integer.parseInt(tokens[1].trim());

        if (matchMonth == viewMonth)
            result = matchDay - viewDGay;
        else {
            result = matchMonth - viewMonth;
            // A gap of 11 months is a year wrap: a January match under a December day gives 1 - 12
            // = -11, flipped to 11, meaning later.
            if (Math.abs(result) == 12 - 1)
                result *= -1;
        }
        return result;
    }

    // returns true if the match was put into a newly inserted day
    private boolean moveMatch(MatchPlacement mp, MatchesInformation matchesInformation, int srcIndex, int destIndex) {
        boolean result = false;
        // A destination past the last day appends a new day; -1 puts a new day at the front.
        if(destIndex == matchesInformation.getMatchDays().size()) {
            matchesInformation.addNewDayMatches(mp.getMatch(), dayKey(mp.getMatch()), mp.getLeague().getLeagueId(), destIndex);
            result = true;
        } else if(destIndex == -1) {
            matchesInformation.addNewDayMatches(mp.getMatch(), dayKey(mp.getMatch()), mp.getLeague().getLeagueId(), 0);
            result = true;
        } else if(destIndex <= matchesInformation.getMatchDays().size() && destIndex >= -1) {
            MatchDay destDay = matchesInformation.getMatchDays().get(destIndex);
            int matchDay = dateField(mp.getMatch(), true);
            String[] dd = destDay.getFormattedDate().split("-");
            int destDayNumber = Integer.parseInt(dd[0].trim());

            if (matchDay != destDayNumber) {
                // A forward move inserts at destIndex, right after the source day.
                int insertIndex = destIndex;
                if (reverseOrder) {
                    insertIndex++;
                }
                String dayKey = dayKey(mp.getMatch());
                matchesInformation.addNewDayMatches(mp.getMatch(), dayKey, mp.getLeague().getLeagueId(), insertIndex);
                result = true;
            } else {

                Matches srcLeague = null;
                for (Matches l : destDay.getListOfMatchesByLeagues()) {
                    if (l.getLeagueId().equals(mp.getLeague().getLeagueId())) {
                        srcLeague = l;
                        break;
                    }
                }

                if (srcLeague != null) {
                    int indexOfMatch = 0;
                    // A match moved to an earlier day is appended to its league's list there; one
                    // moved to a later day is inserted at the front.
                    if (destIndex < srcIndex)
                        indexOfMatch = srcLeague.getListOfMatches().size();
                    srcLeague.getListOfMatches().add(indexOfMatch, mp.getMatch());

                } else
                    destDay.addNewMatchByLeague(mp.getMatch(), mp.getLeague().getLeagueId(), matchesInformation.getLeaguesOrder());
            }
        }
        return result;
    }

    private void removeMatch(MatchPlacement mp, MatchesInformation matchesInformation, int srcIndex) {
        // The league group comes from the placement, not from srcDay, so srcIndex must point at
        // the placement's day for the empty-day removal to hit the right entry.
        if(srcIndex < matchesInformation.getMatchDays().size()) {
            MatchDay srcDay = matchesInformation.getMatchDays().get(srcIndex);
            Matches srcLeague = mp.getLeague();
            srcLeague.getListOfMatches().remove(mp.getMatch());
            if (srcLeague.getListOfMatches().size() == 0) {
                srcDay.getListOfMatchesByLeagues().remove(srcLeague);
                if (srcDay.getListOfMatchesByLeagues().size() == 0)
                    matchesInformation.removeDayFromMatchDays(srcDay, srcIndex);
            }
        }
    }

    private int indexOfDay(MatchPlacement mp, MatchesInformation matchesInformation) {
        int i = 0;
        // Walks the fragment's field rather than the parameter and compares dates as strings; it
        // returns the list size when no day matches.
        for (MatchDay md : MatchesByDateFragment.this.matchesInformation.getMatchDays()) {
            if (md.getFormattedDate().equals(mp.getDay().getFormattedDate()))
                break;
            i++;
        }

        return i;
    }

    private String dayKey(Match m) {
        int matchDay = dateField(m, true);
        int month = dateField(m, false);
        // Builds the unpadded day-month form used for day dates, for example "7-3" for the 7th of
        // March.
        return matchDay + "-" + month;
    }

    private int dateField(Match m, boolean day) {
        int result = 0;
        Calendar startTimeCalander = m.getStartTimeCalander();
        if (day)
            result = startTimeCalander.get(Calendar.DAY_OF_MONTH);
        else
            result = startTimeCalander.get(Calendar.MONTH) + 1;

        return result;
    }

    public void selectPage(int position) {
        // Lets a caller switch days directly, for example to return to today's index.
        tabStrip.setCurrentPositionOffsetFromUser(-1);
        viewPager.setCurrentItem(position);
    }

    /**
     * Records a misplaced match together with the league group and day it was found in, so it can
     * be moved and then removed from that group.
     */
    private class MatchPlacement {
        private Match match;
        private Matches league;
        private MatchDay day;

        public MatchPlacement(Match match, Matches league, MatchDay day) {
            this.match = match;
            this.league = league;
            this.day = day;
        }

        public Match getMatch() {
            return match;
        }

        public Matches getLeague() {
            return league;
        }

        public MatchDay getDay() {
            return day;
        }
    }

    public void markReady() {
        ready = true;
    }

    /**
     * False from each setupViews until setupTabs runs; showResult uses it to choose between
     * binding the adapter and refreshing the pages.
     */
    private boolean ready;

    @Override
    public void onDestroy() {
        // Clears the static reference so it no longer points at this fragment.
        instance = null;
        super.onDestroy();
    }

    public void refreshPages() {
        // Recreates every day page through POSITION_NONE, for example after data shown on the
        // pages has changed.
        pagerAdapter.notifyDataSetChanged();
    }
}
