/*
 * Loads every league table and the knockout data, then shows one page per league in a tabbed
 * pager. Loading is chained: onCreateView starts LeagueTablesLoadTask, its onPostExecute starts
 * KnockoutsLoadTask, and that task's onPostExecute builds the pager. Each task tries the network
 * first, falls back to the cache and shows a toast when it does. Before the pager is built,
 * knockout levels are copied into the leagues with the same id; LeaguePagerAdapter then uses
 * TabsFragment for leagues that have both groups and knockout levels and TableFragment for the
 * rest.
 */
package com.garvonor.app;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.common.TaskRunner;
import com.garvonor.data.ApiClient;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.Knockouts;
import com.garvonor.data.model.LeaguesTables;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TablesFragment extends BaseFragment {
	/**
	 * Returned by every getInstance call until onDestroy clears it, after which the next call
	 * creates a new fragment.
	 */
	private static TablesFragment instance;
	private LeagueTablesLoadTask leaguesTask;
	private KnockoutsLoadTask knockoutsTask;

	public LeaguesTables leaguesTables;
	public Knockouts knockouts;
	/**
	 * Becomes true only after the pager is built. It stops onStart from restarting loading and
	 * lets onConfigurationChanged rebuild the pager.
	 */
	private boolean dataLoaded;
	
	private ProgressBar progressBar;

	//Views for making the same effect as ViewPagerIndicator
	private ImageView leftShadow,rightShadow;
	
	private PagerAdapter pagerAdapter;
	private CustomViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	/**
	 * Page selected last, so onPageSelected can tell when the user moves away from an end page.
	 */
	private int currentPage;
	/**
	 * Page count returned by LeaguePagerAdapter; it stays 0 until buildLeaguePager runs.
	 */
	private int tableCount = 0;

	public static Fragment getInstance(){
		if (instance==null){
			instance =new TablesFragment();
		}
		return instance;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {  
    	inflateView(inflater, container, R.layout.tables_fragment,  "Tables");

    	getActivity().setTitle(getActivity().getResources().getString(R.string.tables));

    	viewPager = (CustomViewPager) getRootView().findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) getRootView().findViewById(R.id.tabs);
		leftShadow= (ImageView)getRootView().findViewById(R.id.shadow_left);
		rightShadow= (ImageView)getRootView().findViewById(R.id.shadow_right);
		progressBar = (ProgressBar) getRootView().findViewById(R.id.progressbar);
		 
    	leaguesTask = new LeagueTablesLoadTask();
    	// The knockouts task is created here but only run from the league task's onPostExecute, so
    	// knockouts always load after the tables.
    	knockoutsTask = new KnockoutsLoadTask();
    	TaskRunner.execute(leaguesTask);
        
        return super.getRootView();
    }

	private class LeagueTablesLoadTask extends AsyncTask<Void, Void, LeaguesTables> {
		private boolean fromCache;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected LeaguesTables doInBackground(Void... params) {
			LeaguesTables toRet;
			try {
				GarvonorClient proClient = getDataManager();
				toRet = proClient.getLeaguesTables(ApiClient.FetchSource.FROM_NETWORK);
			} catch (Exception e) {
				try {
					// The flag is set before the cache call, so the toast still appears when the
					// cache read also fails and the result is null.
					fromCache = true;
					toRet = getDataManager().getLeaguesTables(ApiClient.FetchSource.FROM_CACHE);
				} catch (Exception proException) {
					toRet = null;
				}
			}
			
			return toRet;
		}

		@Override
		protected void onPostExecute(LeaguesTables result) {
			leaguesTables = result;
			if (fromCache) {
				String template = getResources().getString(R.string.cant_connect_to_server);
				String message =  String.format(Locale.US, template, "110");
				Toast.makeText(getHostActivity(), message , Toast.LENGTH_LONG).show();
				
				// With no tables from either source, the listener is notified and the fragment
				// closes instead of building the pager.
				if (leaguesTables == null) {
					getListener().onFragmentResumed();
					closeFragment();
				} else {
					TaskRunner.execute(knockoutsTask);
				}
				
			} else {
				TaskRunner.execute(knockoutsTask);
			}
		}
	}

	private class KnockoutsLoadTask extends AsyncTask<Void, Void, Knockouts> {
		private boolean fromCache;

		@Override
		protected Knockouts doInBackground(Void... params) {
			Knockouts toRet;
			try {
				GarvonorClient proClient = getDataManager();
				toRet = proClient.getKnockouts(ApiClient.FetchSource.FROM_NETWORK);
			} catch (Exception e) {
				try {
					fromCache = true;
					toRet = getDataManager().getKnockouts(ApiClient.FetchSource.FROM_CACHE);
				} catch (Exception proException) {
					proException.printStackTrace();
					toRet = null;
				}
			}
			return toRet;
		}

		@Override
		protected void onPostExecute(Knockouts result) {
			// A null result is allowed: buildLeaguePager then skips attachKnockouts, so no
			// knockout levels are copied into the leagues.
			if (fromCache) {
				String template = getResources().getString(R.string.cant_connect_to_server);
				String message =  String.format(Locale.US, template, "111");
				Toast.makeText(getHostActivity(), message , Toast.LENGTH_LONG).show();
			}
			knockouts = result;
			buildLeaguePager();	
			dataLoaded = true;
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts both tasks only if onStop cancelled them before the data finished loading. The
		// knockouts task is again started by the tables task.
		if (!dataLoaded && leaguesTask != null && (leaguesTask.isCancelled() || knockoutsTask.isCancelled())) {
			leaguesTask = new LeagueTablesLoadTask();
			knockoutsTask = new KnockoutsLoadTask();
			TaskRunner.execute(leaguesTask);
		}
	}

	@Override
	public void onStop() {
		if (leaguesTask!=null){
			// A cancelled AsyncTask does not run onPostExecute, so neither task's result is
			// applied after the fragment stops.
			leaguesTask.cancel(true);
		}
		if (knockoutsTask!=null){
			knockoutsTask.cancel(true);
		}
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (dataLoaded) {	
		
			// Reattaches the same adapter, resizes tabs for the new orientation and restores the
			// page that was showing.
			int curItem = viewPager.getCurrentItem();			
			viewPager.setOffscreenPageLimit(1);
			viewPager.setAdapter(pagerAdapter);					
			configureTabs();
			tabStrip.notifyDataSetChanged();
			tabStrip.setCurrentPositionOffsetFromUser(-1);
	        viewPager.setCurrentItem(curItem);
		} 
		
	}

	private void buildLeaguePager() {

		List<Drawable> drawables = new ArrayList<Drawable>();
		// One ImageView is reused as the load target for every league; the drawable is read from
		// it right after each loadImage call.
		ImageView t = new ImageView(getHostActivity());

		if (knockouts!=null){
			attachKnockouts();
		}

		//Loads The Icons that will be used in the View Pager Indicator

		for (int i =0; i < leaguesTables.getLeaguesTables().size(); i++) {
			// A league whose logo throws NullPointerException gets a null icon, so drawables stays
			// as long as the league list.
			try {
				ImageLoader.getInstance(getHostActivity()).loadImage(leaguesTables.getLeaguesTables().get(i).getLeagueInformation().getLogoUrl(), t, getHostActivity().getAssets());
				// Only a NullPointerException adds a null entry instead of the drawable, keeping
				// the list aligned index for index with the leagues.
				drawables.add(t.getDrawable());
			} catch(NullPointerException e){
				drawables.add(null);
				AppUtils.logMissingLogo(leaguesTables.getLeaguesTables().get(i).getLeagueInformation().getName());
			}
		}
		tableCount = leaguesTables.getLeaguesTables().size();

		viewPager.setWithImage(true);
		viewPager.setIsImageAboveText(true);
		// The pager draws each league's icon from this list at the same index as its page.
		viewPager.setDrawableList(drawables);
		int pageMargin = (int) getResources().getDimension(R.dimen.jazzy_pager_margin);
		viewPager.setPageMargin(pageMargin);

		pagerAdapter = new LeaguePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener () {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);

				ViewPropertyAnimator.animate(leftShadow).setDuration(400L);
				ViewPropertyAnimator.animate(rightShadow).setDuration(400L);

				// Both edge shadows fade out on the first and last page and fade back in when the
				// user moves from an end page to a middle one. Example with 5 pages: selecting 0
				// hides them, going from 0 to 1 shows them again, and going from 1 to 2 changes
				// nothing.
				if(position==0 || position==tableCount-1){
					ViewPropertyAnimator.animate(leftShadow).alpha(0.0F);
					ViewPropertyAnimator.animate(rightShadow).alpha(0.0F);
				} else {
					if(currentPage==0|| currentPage==tableCount-1){
						ViewPropertyAnimator.animate(leftShadow).alpha(1.0F);
						ViewPropertyAnimator.animate(rightShadow).alpha(1.0F);
					}
				}
				currentPage = position;

			}
		};
		configureTabs();
		tabStrip.setOnPageChangeListener(listener);				
		tabStrip.setIndicatorColorResource(R.color.bg_left_menu);
		tabStrip.setTextColor(Color.WHITE);
		tabStrip.setTextSize(AppUtils.dpToPx(getActivity(), 20.0F));

        if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
			tabStrip.setFromTablet(true);
		}
		tabStrip.setViewPager(viewPager);
		tabStrip.setShoudSmoothAnimteWhenTabPressed(true);
		tabStrip.setCurrentPositionOffsetFromUser(-1);
		// Opens on the page of the league found by findCurrentLeaguePosition.
		viewPager.setCurrentItem(findCurrentLeaguePosition());

		if (viewPager.getCurrentItem() == 0) {
			AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.EDITORIAL);
		}
	}

	private void attachKnockouts() {
		for (int k = 0; k < knockouts.getKnockouts().size(); k++) {
			for (int i = 0; i < leaguesTables.getLeaguesTables().size(); i++) {
				// Every knockout entry is checked against every league; if two knockout entries
				// share a league id, the later one's levels replace the earlier one's.
				if (knockouts.getKnockouts().get(k).getLeague().getId().equals(leaguesTables.getLeaguesTables().get(i).getLeagueInformation().getId())) {
					leaguesTables.getLeaguesTables().get(i).setKnockoutLevels(knockouts.getKnockouts().get(k).getLevels());
					}
			}
		}
	}

	private void configureTabs() {		
		tabStrip.setDividerPadding(AppUtils.dpToPx(getHostActivity(), 12.0F));		
		tabStrip.setTabPaddingLeftRight(AppUtils.dpToPx(getHostActivity(), 24.0F));
		// Portrait fits three tabs across the screen width; landscape fits five across the screen
		// height value. Example: width 1080 px gives 360 px tabs.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			tabStrip.setScreenWidth(getAdSettings().getScreenWidth());
			tabStrip.setTabWidthInPx(getAdSettings().getScreenWidth()/3);
		} else {
			tabStrip.setScreenWidth(getAdSettings().getScreenHeight());
			tabStrip.setTabWidthInPx(getAdSettings().getScreenHeight()/5);
		} 
	}

	private int findCurrentLeaguePosition() {

		// Stays 0, the first page, when no league id matches.
		int currentPosition = 0;
		
		String id = getCurrentLeagueId();
		
		for (int i = 0; i < leaguesTables.getLeaguesTables().size() ; i++) {
			if (leaguesTables.getLeaguesTables().get(i).getLeagueInformation().getId().equals(id)) {
				currentPosition = i;
				break;
			}
		}
		return currentPosition;
	}
	
	private String getCurrentLeagueId() {
		String id = getDataManager().getTeamLeagueInfo().getId();
			// within this time range (seconds since epoch) the default league changes
			long currentTimeInSeconds = System.currentTimeMillis()/1000;
			// Between the two fixed epoch-second bounds, any league id other than "34" is replaced
			// by "43".
			if (!id.equals("34") && currentTimeInSeconds  >= 1433721600 && currentTimeInSeconds  <= 1436227200 ){
				id = "43";
			}

		return id;
	}

	private class LeaguePagerAdapter extends FragmentStatePagerAdapter {

		public LeaguePagerAdapter(FragmentManager supportFragmentManager) {
	        super(supportFragmentManager);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return leaguesTables.getLeaguesTables().get(position).getLeagueInformation().getName();
	    }

	    @Override
	    public Fragment getItem(int position) {
			// Only leagues carrying both groups and knockout levels get the nested tabs; any other
			// league is shown as a single table.
			if (leaguesTables.getLeaguesTables().get(position).getGroups() != null
					&& leaguesTables.getLeaguesTables().get(position).getKnockoutLevels() !=null ) {
				return TabsFragment.newInstance(leaguesTables.getLeaguesTables().get(position));
			} else {
				return TableFragment.newInstance(leaguesTables.getLeaguesTables().get(position));
			}
	    }
	    
	    @Override
	    public int getCount() {
			return tableCount;
	    }
	}

	@Override
	public void onDestroy(){
    	// Clears the static reference so getInstance builds a new fragment next time.
    	instance =null;
		super.onDestroy();
}
}
