/*
 * Builds and drives a paged feed with a tab strip, one page per LeagueTeamItem. feedItems holds
 * the category pages first, then the team feed, the team's league overview, the followed leagues
 * and the followed teams. Categories come from the cache through loadFromCache or from the network
 * through CategoriesLoadTask. applyCategories rebuilds the items, sets up the pager and logos, and
 * then sets up the tablet or phone tabs. bindViews must run before any loading, because these
 * steps use the bound pager, tab strip and progress bar. FeedPagerAdapter reads feedItems on each
 * call, so rebuilding the list and notifying the adapter replaces the pages.
 */
package com.garvonor.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.astuetz.viewpager.extensions.CustomViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.monetization.TabController;
import com.garvonor.data.ApiClient;
import com.garvonor.data.ApiException;
import com.garvonor.data.model.Categories;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.LeagueTeamItem;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedPagerManager implements TabController.TabListener {
    private Context context;
    /**
     * Defines the order of the pages; index categoryCount is the team feed page that follows the
     * category pages.
     */
    private List<LeagueTeamItem> feedItems; // regular feed
    /**
     * buildFeedItems adds each category name here through createCategoryItems on every rebuild.
     */
    private ArrayList<String> categoryNames = new ArrayList<String>();
    private Categories categories; // all categories from cache or network
    private android.support.v4.view.PagerAdapter pagerAdapter;
    private AppPreferences settings;
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private Gson gson;
    private ProgressBar progressBar;
    /**
     * Number of leading category pages, set by buildFeedItems; scrollToDefault and
     * findSelectedPosition use it as the position of the team feed page.
     */
    private int categoryCount;
    /**
     * Holds whatever count the adapter last reported from getCount.
     */
    private int pageCount;
    private String title;
    private Fragment parentFragment;
    /**
     * Set by refresh; while true, getItem tells the tablet page at categoryCount that it is
     * selected.
     */
    private boolean selectLastPending;
    /**
     * Count of logos still loading for the latest loadLogoDrawables pass, shared with the load
     * callbacks.
     */
    private int pendingLogoCount;
    private String selectedCategory;

    public FeedPagerManager(android.support.v4.app.FragmentManager fragmentManager, Context context, Fragment parentFragment) {
        pagerAdapter = new FeedPagerAdapter(fragmentManager);
        settings = AppPreferences.getInstance(context);
        this.context = context;
        this.parentFragment = parentFragment;
        gson = new Gson();
        // Loads saved reaction counts into FeedFragment's static state, or starts an empty table.
        // resetReactions is flagged only when a saved table was restored.
        if (settings.getCountTable() == null) {
            FeedFragment.postReactions = new HashMap<>();
        } else {
            FeedFragment.postReactions = settings.getCountTable();
            FeedFragment.resetReactions = true;
        }
        FeedFragment.lastReactedPostId = "";
        // The field has no initializer, so this always makes an empty list, and getFeedCount
        // returns 0 until categories are applied.
        if (feedItems == null) {
            feedItems = new ArrayList<LeagueTeamItem>();
        }
    }

    public List<LeagueTeamItem> getFeedItems() {
        return feedItems;
    }

    /**
     * Category pages report their league information's category, and later pages get a fixed
     * label. For example, with categoryCount 3, position 1 gives item 1's category and position 3
     * gives "Team Or League Feed".
     */
    private String getCategoryName(int position) {
        if (position< categoryCount) {
            return feedItems.get(position).getLeagueInformation().getCategory();
        }
        else
        {
            return "Team Or League Feed";
        }
    }

    public interface PagerRefreshListener {
        void onPagerUpdated();
    }

    /**
     * Returns one drawable per feed item, in the same order as the pages. A logo that is not yet
     * available, or an item that throws NullPointerException, gets the blank drawable. Each logo
     * not yet available adds one to pendingLogoCount and each later arrival takes one off. At 0
     * the callback is cleared and the whole list is rebuilt.
     */
    private List<Drawable> loadLogoDrawables() {
        final ImageLoader imageLoader = ImageLoader.getInstance(context);
        List<Drawable> res = new ArrayList<Drawable>();
        pendingLogoCount = 0;
        for (int i = 0; i < feedItems.size(); i++) {
            final ImageView logo = new ImageView(context);
            try {
                boolean itemLoaded = imageLoader.loadImage(feedItems.get(i).getLogoUrl(), logo, context.getAssets());
                if (itemLoaded) {
                    res.add(logo.getDrawable());
                } else {
                    res.add(context.getResources().getDrawable(R.drawable.blank));
                    pendingLogoCount++;
                    imageLoader.setCallback(new ImageLoader.LogoLoadCallback() {
                        @Override
                        public void onLogoLoaded() {
                            pendingLogoCount--;
                            if (pendingLogoCount == 0) {
                                imageLoader.setCallback(null);
                                // The rebuild resets pendingLogoCount to zero and counts again, so
                                // any logos still missing register a callback once more.
                                viewPager.setDrawableList(loadLogoDrawables());
                                tabStrip.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } catch (NullPointerException e) {
                AppUtils.logInvalidIndex(i, feedItems);
                res.add(context.getResources().getDrawable(R.drawable.blank));
            }
        }

        return res;
    }

    private void setupViewPager() {
        viewPager.setWithImage(true);
        viewPager.setIsImageAboveText(false);
        // The drawables must be set before the adapter, so each page position has a logo when the
        // tabs are drawn.
        viewPager.setDrawableList(loadLogoDrawables());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupTabs() {
        tabStrip.setShouldForceTextSize(true);
        //Resizing tabs to fit the screen and sizing tab text in the case of BR
        tabStrip.setTabWidthInPx(settings.getScreenWidth() / 2);
        tabStrip.setIndicatorColorResource(R.color.bg_left_menu);
        tabStrip.setTextColor(0xFFFFFFFF);

        if (Application.getTeamManager().getLanguage().equals("pt-BR")) {
            tabStrip.setTextSize(AppUtils.dpToPx(context, 11));
        } else {
            tabStrip.setTextSize(AppUtils.dpToPx(context, 14));
        }
        tabStrip.setShoudSmoothAnimteWhenTabPressed(true);
        tabStrip.setIndicatorHeight(AppUtils.dpToPx(context, 5));
        tabStrip.setViewPager(viewPager);
        // parentFragment must implement ViewPager.OnPageChangeListener, otherwise this cast throws
        // ClassCastException.
        tabStrip.setOnPageChangeListener((ViewPager.OnPageChangeListener) parentFragment);
        int selectedPosition = findSelectedPosition();
        viewPager.setCurrentItem(selectedPosition);
        // Position 0 is already the pager's current item, so it is not treated as a page change
        // here; the page is recorded and reported directly.
        if (selectedPosition == 0) {
            MainFragment.currentPage = 0;
            notifyPageSelected(0);
        }

    }

    /**
     * Selects the tab for this position and then refreshes the tab held in
     * MainFragment.currentPage.
     */
    protected void notifyPageSelected(int position) {
        TabController.selectTab(position, this);
        TabController.updateTab(MainFragment.currentPage, false);
    }

    @Override
    public void onCategoryTapped(int categoryPosition) {
        // Taps on the team feed page, just after the categories, register HOME tracking; every
        // other position registers USER_SPECIFIC.
        if (categoryPosition == this.getCategoryCount()) {
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.HOME);
        } else {
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.USER_SPECIFIC);
        }
    }

    private void setupTabletTabs() {
        tabStrip.setFromTablet(true);
        tabStrip.setAddFeedString(context.getResources().getString(R.string.add_feed));
        tabStrip.setFromTabletMainFragment(true);
        tabStrip.setTabWidthInPx(-2);
        tabStrip.setIndicatorColorResource(R.color.transparent);
        tabStrip.setTextColor(context.getResources().getColor(R.color.tablet_tabs_text_color));
        tabStrip.setTextSize(AppUtils.dpToPx(context, 14));
        TypefaceManager typefaceManager = TypefaceManager.getInstance(context);
        tabStrip.setTypeface(typefaceManager.getTypeface("medium_condensed"), 0);
        tabStrip.setShoudSmoothAnimteWhenTabPressed(true);
        tabStrip.setIndicatorHeight(AppUtils.dpToPx(context, 5));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener((ViewPager.OnPageChangeListener) parentFragment);
        int selectedPosition = findSelectedPosition();
        viewPager.setCurrentItem(selectedPosition);
        TypefaceManager typefaceManager1 = TypefaceManager.getInstance(context);
        typefaceManager1.applyToView(tabStrip);
    }

    /**
     * Returns the index of the first category whose name equals the saved default feed. Otherwise
     * it returns categoryCount, the team feed page. For example, with categories [a, b], a default
     * of "b" gives 1 and an unknown default gives 2.
     */
    private int findSelectedPosition() {
        if (categories == null || categories.getCategories() == null)
            return categoryCount;

        String selectedFeed = settings.getDefaultFeed();
        for (Categories.Category category : categories.getCategories()) {
            if (category.getName().equals(selectedFeed))
                return categories.getCategories().indexOf(category);
        }

        return categoryCount;
    }

    /**
     * If the cache read fails, categories stays null, so CategoriesLoadTask later applies whatever
     * the network returns.
     */
    public void loadFromCache() {
        try {
            categories = Application.getTeamManager().getCategories(ApiClient.FetchSource.FROM_CACHE);
            applyCategories(categories);
        } catch (ApiException e) {
            categories = null;
        }
    }

    /**
     * Items are built first because the logos and the adapter read feedItems, and the tabs are set
     * up after the pager because they bind to it. An IllegalStateException is logged along with
     * every feed item's name and then rethrown.
     */
    private void applyCategories(Categories categories) {
        try {
            buildFeedItems(categories);

            setupViewPager();
            if (settings.isFromTablet()) {
                // On tablets the title comes from the first page's title.
                title = AppUtils.formatPageTitle((String) pagerAdapter.getPageTitle(0));
                setupTabletTabs();
            } else {
                setupTabs();
            }
            progressBar.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            Crashlytics.log("app crached in set pager " + "Exception message was: " + e.getMessage() + "\n" + "feedlist was: ");
            for (LeagueTeamItem item : feedItems) {
                Crashlytics.log(item.getName());
            }
            Crashlytics.logException(new Throwable());
            throw e;
        }
    }

    /**
     * Rebuilds the items from the last known categories and reattaches the adapter and tab strip,
     * so pages, logos and tabs match the new list. With momentumCategory set, it jumps to the team
     * feed page.
     */
    public void refresh(boolean momentumCategory) {
        this.buildFeedItems(this.categories);
        this.pagerAdapter.notifyDataSetChanged();
        selectLastPending = momentumCategory;
        if (momentumCategory) {
            viewPager.setCurrentItem(categoryCount);
        }
        viewPager.setDrawableList(loadLogoDrawables());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.notifyDataSetChanged();
        TabController.refreshTab(MainFragment.currentPage);
    }

    /**
     * The list is laid out as categories, then team feed, then league overview, then followed
     * leagues, then followed teams. For example, 2 categories, 1 followed league and 3 followed
     * teams give 8 items, with the team feed at 2 and the overview at 3. The capacity of numItems
     * + categoryCount + 2 covers exactly this count.
     */
    private void buildFeedItems(Categories categories) {
        List<LeagueTeamItem> followedLeagues = settings.getFollowedLeagues();
        List<LeagueTeamItem> followedTeams = settings.getFollowedTeams();
        List<LeagueTeamItem> categoriesDetails = createCategoryItems(categories);
        int numItems = 0 + followedLeagues.size() + followedTeams.size();
        categoryCount = categoriesDetails.size();
        feedItems = new ArrayList<LeagueTeamItem>(numItems + categoryCount + 2);

        LeagueTeamItem myfeed = new LeagueTeamItem(Application.getTeamManager().getTeam());

        feedItems.addAll(categoriesDetails);
        feedItems.add(myfeed);
        LeagueTeamItem id = new LeagueTeamItem(Application.getTeamManager().getTeamLeagueInfo());
        LeagueOrCupInformation leagueInformation = id.getLeagueInformation();
        // The league overview page reuses the team's league id, name, logo and languages, labelled
        // with the league_overview string.
        feedItems.add(new LeagueTeamItem(leagueInformation.getId(), leagueInformation.getName(), context.getString(R.string.league_overview), leagueInformation.getLogoUrl(), leagueInformation.getSupportedLanguages()));
        if (followedLeagues != null) feedItems.addAll(followedLeagues);
        if (followedTeams != null) feedItems.addAll(followedTeams);
    }

    /**
     * A null categories object gives an empty list, which makes categoryCount 0 and puts the team
     * feed at page 0. Each category becomes an item with an empty id, its text as both name and
     * long name, its image as the logo, no languages, and its category name.
     */
    private List<LeagueTeamItem> createCategoryItems(Categories categories) {
        List<LeagueTeamItem> categoryItems = new ArrayList<LeagueTeamItem>();
        if (categories != null) {
            for (Categories.Category category : categories.getCategories()) {
                categoryNames.add(category.getName());
                String id = "";
                String name = category.getText();
                String longName = category.getText();
                String logoUrl = category.getImage();
                List<String> languages = null;
                String categoryName = category.getName();

                categoryItems.add(new LeagueTeamItem(id, name, longName, logoUrl, languages, categoryName));
            }
        }

        return categoryItems;
    }

    public int getFeedCount() {
        return feedItems.size();
    }

    /**
     * Must be called before loadFromCache, the load task, refresh or scrollToDefault, since all of
     * them use these views.
     */
    public void bindViews(CustomViewPager viewPager, PagerSlidingTabStrip tabStrip, ProgressBar progressBar) {
        this.viewPager = viewPager;
        this.tabStrip = tabStrip;
        this.progressBar = progressBar;
    }

    public FeedPagerAdapter getPagerAdapter() {
        return (FeedPagerAdapter) this.pagerAdapter;
    }

    /**
     * After this call, getPagerAdapter returns null.
     */
    public void clearPagerAdapter() {
        this.pagerAdapter = null;
    }

    public void scrollToDefault() {
        viewPager.setCurrentItem(categoryCount);

    }

    public PagerSlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public class FeedPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public FeedPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            pageCount = feedItems.size();
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = feedItems.get(position).getName();
            if (title.length() > 11 && feedItems.get(position).getLeagueInformation() == null) {
                title = feedItems.get(position).getNick();
                if (title.length() > 11) {
                    title = feedItems.get(position).getShortNick();
                }
            }
            title = title.toUpperCase();

            return title;
        }

        public String getFeedId(int position) {
            return feedItems.get(position).getId();
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets its item as JSON, along with its type, its category label and its
            // position. Tablets get a PagerFeedFragment with the selected flag, and phones get a
            // ListFeedFragment.
            String feedType = Integer.toString(feedItems.get(i).getType());
            String itemJson = gson.toJson(feedItems.get(i));
            String category = getCategoryName(i);
            boolean selected = selectLastPending && i == getCategoryCount();
            return settings.isFromTablet() ? PagerFeedFragment.newInstance(true, itemJson, feedType, category, i, selected) : ListFeedFragment.newInstance(true, itemJson, feedType, category, i);
        }

    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public class CategoriesLoadTask extends AsyncTask<Void, Void, Categories> {

        /**
         * Written in doInBackground and checked in onPostExecute to decide whether a differing
         * result may replace loaded categories.
         */
        boolean succeeded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown only when nothing has been loaded yet, for example from the
            // cache.
            if (categories == null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Categories doInBackground(Void... params) {
            Categories newCategories;
            try {
                newCategories = Application.getTeamManager().getCategories(ApiClient.FetchSource.FROM_NETWORK);
                succeeded = true;
            } catch (Exception e) {
                // A failed network call yields an empty Categories object, which is applied only
                // if no categories were loaded before.
                newCategories = new Categories();
                succeeded = false;
            }

            return newCategories;
        }

        protected void onPostExecute(Categories newCategories) {
            super.onPostExecute(newCategories);
            boolean noCategories = (categories == null);

            // New categories are applied when none existed, or when the network call succeeded
            // with a result that differs from the current one. A failed call or an unchanged
            // result keeps the existing pages.
            if (noCategories || (succeeded && !categories.equals(newCategories))) {
                progressBar.setVisibility(View.GONE);
                categories = newCategories;
                applyCategories(newCategories);
                if (settings.isFromTablet())
                    ((MainFragment) parentFragment).setupTabClickListener();
            }
        }
    }

    public void setSelectedCategory(String selectedCategory)
    {
        this.selectedCategory = selectedCategory;
    }

    /**
     * An AsyncTask instance can be executed only once, and a second execute throws
     * IllegalStateException.
     */
    public CategoriesLoadTask loadTask = new CategoriesLoadTask();

}
