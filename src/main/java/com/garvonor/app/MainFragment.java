/*
 * Hosts the paged feed tabs. A FeedPagerManager owns the pager, tab strip and category loading,
 * while this fragment starts and cancels its load task from the lifecycle and reacts to page
 * changes. Each page selection updates the static currentPage/previousPage pair, which the banner
 * ad reads for its category and title, and broadcasts an ad reload. On tablets the strip slides
 * away a second after paging and returns on scroll, with a shadow overlay. On phones the edge
 * shadows fade on the first and last page and a sticky banner is loaded. The host activity must
 * implement FeedPagerManager.PagerRefreshListener.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.astuetz.viewpager.extensions.CustomViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.app.views.AdViewCache;
import com.garvonor.data.model.AdRequestParams;
import com.garvonor.data.model.LeagueTeamItem;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.quantum.ftb90.R;

import java.util.Hashtable;
import java.util.List;

public class MainFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private AppPreferences settings;
	private CustomViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private ImageView rightShadow, leftShadow;
	private ProgressBar progressBar;
	private FeedPagerManager pagerAdapter;
	private FeedPagerManager.PagerRefreshListener listener;
    private boolean dirty = false;
    private int lastPosition;

	/**
	 * Phone state for animateStrip, which moves the strip only when the requested state differs
	 * from this flag.
	 */
	private boolean tabStripHidden;
	/**
	 * Makes onStart begin a fresh category load; it is set on every creation and cleared once that
	 * load starts.
	 */
	private boolean needsReload;

	private FrameLayout shadowOverlay;

	private RelativeLayout stripLayout;
	private Handler handler;
	private Runnable hideTask;
    /**
     * Static, so every instance shares it; -1 means no page has been selected yet. onPageSelected
     * moves the old value into previousPage before storing the new one.
     */
    public static int currentPage = -1;
    private static int previousPage = -1;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// A host that does not implement the refresh listener fails fast with ClassCastException
		// when attached.
		if (activity instanceof FeedPagerManager.PagerRefreshListener) {
			listener = (FeedPagerManager.PagerRefreshListener)activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implemenet MainFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = AppPreferences.getInstance(getActivity());
		pagerAdapter = new FeedPagerManager(getChildFragmentManager(), getActivity(), this);

		// The shared PagerFeedFragment caches are created once and kept, while lastPageByPosition
		// starts empty on every creation.
		if(settings.isFromTablet()){
			if (PagerFeedFragment.feedItemsByPosition == null) {
				PagerFeedFragment.feedItemsByPosition = new Hashtable<>();
			}
			if (PagerFeedFragment.cachedFeedData == null) {
				PagerFeedFragment.cachedFeedData = new Hashtable<>();
			}

			PagerFeedFragment.lastPageByPosition = new Hashtable<>();

			// The handler and hideTask exist only on tablets, so the auto-hide paths in
			// onPageScrolled and the touch listener must stay tablet-only.
			handler = new Handler();
			hideTask = new Runnable() {
				@Override
				public void run() {
					hideStrip();
				}
			};

			needsReload = true;
		}

		needsReload = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_main, container, false);
		progressBar = (ProgressBar)fragmentView.findViewById(R.id.progress_bar_main_fragment);
		pager = (CustomViewPager)fragmentView.findViewById(R.id.main_pager);
		tabStrip = (PagerSlidingTabStrip)fragmentView.findViewById(R.id.tabs);
		// Tablets wire the shadow overlay and strip touches; phones get edge shadows and the
		// banner instead. Each group of fields stays null on the other kind of device.
		if(settings.isFromTablet()){

			shadowOverlay = (FrameLayout)fragmentView.findViewById(R.id.shadow);

			tabStrip.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the strip cancels a pending auto-hide; returning false still lets
					// the tabs handle the touch.
					handler.removeCallbacks(hideTask);
					return false;
				}
			});

			shadowOverlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideStrip();
				}
			});
		}else{
			leftShadow = (ImageView)fragmentView.findViewById(R.id.shadow_left);
			rightShadow = (ImageView)fragmentView.findViewById(R.id.shadow_right);
            loadBannerAd(fragmentView);
		}
		stripLayout = (RelativeLayout)fragmentView.findViewById(R.id.strip);
		
		pagerAdapter.bindViews(pager, tabStrip, progressBar);
		// Cached content is shown first; onStart then decides whether a fresh category load runs.
		pagerAdapter.loadFromCache();

		if(settings.isFromTablet()){
			this.getActivity().setTitle(pagerAdapter.getTitle());
		}
		return fragmentView;
	}

    private void loadBannerAd(View fragmentView) {
        FrameLayout bannerAd = (FrameLayout)fragmentView.findViewById(R.id.ad_view_main_fragment);
        // No banner is loaded when the layout lacks the frame or InterstitialAdManager says not to
        // show one.
        if (bannerAd != null && InterstitialAdManager.getInstance().shouldShowBanner(settings)) {
            Bundle bundle = InterstitialAdManager.getInstance().buildRequestBundle(new AdRequestParams("StickyFeed", "Feed", getAdCategory(), getAdTitle(), "", "", "", null));
            PublisherAdRequest request = InterstitialAdManager.getInstance().buildAdRequest(bundle);
            InterstitialAdManager.getInstance().loadStickyBanner(bannerAd, AdSize.BANNER, getActivity(), "StickyFeed", bundle, request, null, true);
        }
    }

    private String getAdCategory() {
        // For example, with 3 categories, previousPage -1 or 3 gives Home and 1 gives Category. A
        // larger index gives Team when there are no feed items; otherwise the item at that index
        // decides between League and Team.
        if (previousPage != -1 && previousPage != getAdapter().getCategoryCount())
        {
            if (previousPage < getAdapter().getCategoryCount()) {
                return "Category";
            }
            List<LeagueTeamItem> feedItemsList = getAdapter().getFeedItems();
            if (feedItemsList.size() == 0)
            {
                return "Team";
            }
            LeagueTeamItem feedItem = feedItemsList.get(previousPage);
            if (feedItem.isLeague()) {
                return "League";
            }
            return "Team";
        }
        return "Home";
    }

    private String getAdTitle() {
        // Before any page change, or when there are no feed items, the title falls back to the
        // current team's name.
        if (previousPage == -1 || getAdapter().getFeedItems().size() == 0) {

            return Application.getTeamManager().getTeam().getName();
        }
        return AppUtils.formatPageTitle((String) pagerAdapter.getPagerAdapter().getPageTitle(previousPage));
    }

    public void setupTabClickListener() {
		((LinearLayout)pagerAdapter.getTabStrip().getChildAt(0)).getChildAt(pagerAdapter.getFeedCount()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPagerUpdated();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// An AsyncTask runs only once, so a cancelled task (onStop cancels a running one) is
		// replaced by a new CategoriesLoadTask. needsReload makes the first start after creation
		// load as well.
		if (pagerAdapter.loadTask.isCancelled() || needsReload) {
			needsReload = false;
			pagerAdapter.loadTask = pagerAdapter.new CategoriesLoadTask();
			TaskRunner.execute(pagerAdapter.loadTask, new Void[0]);
		}

		// The tab click hook needs the tabs to exist, so on tablets it is set only once the
		// container has children.
		if(settings.isFromTablet() && ((ViewGroup)pagerAdapter.getTabStrip().getChildAt(0)).getChildCount() > 0) setupTabClickListener();
	}

	@Override
	public void onPause() {
		animateStrip(false);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Persists the shared reaction counts together with the other preferences each time the
		// fragment stops.
		settings.setCountTable(FeedFragment.postReactions);
		settings.saveAll();
		cancelLoading();
		super.onStop();
	}

	public void cancelLoading() {
		// Only a running task is cancelled. A pending or finished one is left as it is, and
		// onStart will not replace it unless needsReload is set.
		if (pagerAdapter.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			pagerAdapter.loadTask.cancel(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// On tablets any change of scroll state brings the strip back without the shadow.
		if(settings.isFromTablet()) showStrip(false);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(settings.isFromTablet()){
            // Each scroll step pushes the auto-hide back, so the strip disappears 1000 ms after
            // the last scroll event.
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask,1000);
        } else if(tabStripHidden) {
            animateStrip(false);
        }
	}

	@Override
	public void onDestroy() {
		pagerAdapter.clearPagerAdapter();

        InterstitialAdManager.getInstance().destroyBanner();
        super.onDestroy();
    }

    @Override
	public void onPageSelected(int position) {
        pagerAdapter.notifyPageSelected(position);

        // previousPage must take the old value before currentPage changes, because the banner
        // helpers read previousPage.
        previousPage = currentPage;
        currentPage = position;
        // Marks every cached ad view as used, then asks listeners to load an ad for the newly
        // selected feed.
        AdViewCache.markAllUsed();
        sendAdReloadBroadcast();
		pagerAdapter.onCategoryTapped(position);
		if(settings.isFromTablet()){
			hideShadow();
			String title =AppUtils.formatPageTitle((String)pagerAdapter.getPagerAdapter().getPageTitle(position));
			pagerAdapter.setTitle(title);
            this.getActivity().setTitle(title);
			tabStrip.setChoosenTabColor(position);
		}else{
			com.nineoldandroids.view.ViewPropertyAnimator.animate((leftShadow)).setDuration(400L);
			com.nineoldandroids.view.ViewPropertyAnimator.animate((rightShadow)).setDuration(400L);
			// Edge shadows fade out over 400 ms on the first or last feed page and fade back in
			// when leaving one. For example, with 5 feeds, moving from 4 to 3 restores them, while
			// moving from 2 to 3 leaves them unchanged.
			if(position == 0 || position == pagerAdapter.getFeedCount() - 1){
				com.nineoldandroids.view.ViewPropertyAnimator.animate((leftShadow)).alpha(0.0f);
				com.nineoldandroids.view.ViewPropertyAnimator.animate((rightShadow)).alpha(0.0f);
			}else if(lastPosition == 0 || lastPosition == pagerAdapter.getFeedCount() - 1){
				com.nineoldandroids.view.ViewPropertyAnimator.animate((leftShadow)).alpha(1.0f);
				com.nineoldandroids.view.ViewPropertyAnimator.animate((rightShadow)).alpha(1.0f);
			}
			leftShadow.setVisibility(View.VISIBLE);
			rightShadow.setVisibility(View.VISIBLE);
		}
		// Kept for the next selection's edge check. It starts at 0, so the first move away from
		// page 0 restores the shadows.
		lastPosition = position;
	}

    private void sendAdReloadBroadcast() {
        Intent intent = new Intent();
        intent.setAction("LOAD_AD_ON_FEED_SELECTED");
        android.support.v4.content.LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(intent);
    }

    public void hideStrip(){
		if(stripLayout.getVisibility() == View.VISIBLE){
			// Slides the strip up by its own height over 300 ms. Visibility becomes GONE at once,
			// so later checks see it hidden while the animation still plays.
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF,0.0f,
					Animation.RELATIVE_TO_SELF,-1.0f);
			animation.setDuration(300);
			stripLayout.startAnimation(animation);
			
			stripLayout.setVisibility(View.GONE);
			hideShadow();
			
		}
	}
	
	private void hideShadow(){
		// Fades only when the overlay is visible, so repeated calls do nothing.
		if(shadowOverlay.getVisibility() == View.VISIBLE){
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(300);
			shadowOverlay.startAnimation(animation);
			shadowOverlay.setVisibility(View.GONE);
		} 
	}
	
	private void showStrip(boolean withShadow){
		// Mirror of hideStrip, sliding down from one strip height above. The shadow fades in only
		// when asked, as toggleStrip does.
		if(stripLayout.getVisibility() == View.GONE){
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF,0.0f);
			animation.setDuration(300);
			stripLayout.startAnimation(animation);
			
			stripLayout.setVisibility(View.VISIBLE);
			if(withShadow){
				AlphaAnimation shadowAnimation = new AlphaAnimation(0.0f, 1.0f);
				shadowAnimation.setDuration(300);
				shadowOverlay.startAnimation(shadowAnimation);
				shadowOverlay.setVisibility(View.VISIBLE);
			}
		}	
	}

	public void animateStrip(boolean hide) {
		boolean shouldAnimate = false;
		com.nineoldandroids.animation.ObjectAnimator animator = null;

		// Phone-style hiding shifts translationY by the tab strip's height instead of changing
		// visibility; for example, a 48 px strip moves from 0 to -48. Asking for the current state
		// does nothing.
		if (hide && !tabStripHidden) {
			tabStripHidden = true;
			animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(((View)stripLayout), "translationY", 0.0f, -tabStrip.getHeight());
			shouldAnimate = true;
		} else if (!hide && tabStripHidden) {
			tabStripHidden = false;
			animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(((View)stripLayout), "translationY", -tabStrip.getHeight(), 0.0f);
			shouldAnimate = true;
		}

		if (shouldAnimate) {
			animator.setDuration(300);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		}
	}

	public void refreshTabs() {
		pagerAdapter.refresh(true);
		// After a full refresh, selects the page at index getCategoryCount(), the index
		// getAdCategory treats as Home. On tablets it then re-adds the click hook for the rebuilt
		// tabs.
		onPageSelected(pagerAdapter.getCategoryCount());
		if(settings.isFromTablet()) setupTabClickListener();
	}

	/**
	 * While paused (a team feed loading over it), the feed's own category load is stopped.
	 */
	public void setPaused(boolean paused) {
		if (paused) cancelLoading();
	}

	public FeedPagerManager getAdapter() {
		return pagerAdapter;
	}

	public void resetTabs() {
		// Like refreshTabs, but passes false to refresh and leaves the selected page unchanged.
		pagerAdapter.refresh(false);
		if(settings.isFromTablet()) setupTabClickListener();
	}

	public void toggleStrip() {
		// Tablet toggle: hides the strip, or shows it together with the shadow overlay.
		if(stripLayout.getVisibility() == View.VISIBLE) hideStrip();
		else showStrip(true);
		
	}
}
