/*
 * Splits one league table into pages: a group stage page shown by TableFragment, plus one
 * KnockoutFragment page per knockout level. As in TableFragment, the table arrives as a JSON
 * string under "league_table" and onCreateView parses it back. onCreateView then counts the pages
 * and calls setupPager before setupTabs, because the tab strip attaches to a pager whose adapter
 * is already set. The adapter is created in onCreate but reads leagueTable and pageCount only when
 * asked for pages.
 */
package com.garvonor.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.viewpager.extensions.CustomViewPager;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.LeaguesTables;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;

public class TabsFragment extends Fragment {

	private PagerAdapter pagerAdapter;	
	private CustomViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
    private View rootView;
    private Gson gson;
    private LeaguesTables.LeagueTable leagueTable = null;
    /**
     * One page for the group stage when groups exist, plus one per knockout level: groups and 3
     * levels give 4.
     */
    private int pageCount = 0;
	
    public static Fragment newInstance(LeaguesTables.LeagueTable leagueTable) {

    	TabsFragment f = new TabsFragment();
        
        f.gson = new Gson();

        Bundle args = new Bundle(1);
        String json = f.gson.toJson(leagueTable);
        args.putString("league_table", json);
        f.setArguments(args);
        return f;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pagerAdapter = new TablesPagerAdapter(getChildFragmentManager());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {       

        rootView = inflater.inflate(R.layout.fragment_tabs_for_tables_pager, container, false);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        gson = new Gson();
        Bundle args = getArguments();

		Type itemListType = new TypeToken<LeaguesTables.LeagueTable>(){}.getType();
		leagueTable = gson.fromJson(args.getString("league_table"), itemListType);

		//if groups exist, the group stage takes one page
		if (leagueTable.getGroups() != null) {
			pageCount = 1;
		}

		//add The knockouts rounds count
		pageCount+=leagueTable.getKnockoutLevels().size();

        setupPager();
        setupTabs();

        return rootView;
    }

	private void updateTabWidth() {
		
		int pageWidth = AppPreferences.getInstance(getActivity()).getScreenWidth();
		
		// One page fills the screen width and two pages split it in half, both expanding to fill.
		// Three or more pages use a third of the width each: 1080 px gives 360 px tabs.
		switch (pageCount) {
			case 1:
				tabStrip.setShouldExpand(true);
				tabStrip.setTabWidthInPx(pageWidth);
				break;		
			case 2: 
				tabStrip.setShouldExpand(true); 
				tabStrip.setTabWidthInPx(pageWidth / 2);				
				break;
			default: 
				tabStrip.setTabWidthInPx(pageWidth / 3);
		}
			
	}
	
	private void setupPager() {

		int pageMargin = (int) getResources().getDimension(R.dimen.jazzy_pager_margin);
		viewPager.setPageMargin(pageMargin);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
    }
	
	private void setupTabs() {
		updateTabWidth();
		tabStrip.setTextSize(15);
		tabStrip.setIndicatorColorResource(R.color.text_pressed);
        tabStrip.setIndicatorHeight(AppUtils.dpToPx(getActivity(), 4.00f));
		tabStrip.setDividerColorResource(R.color.match_page_tabs_cackground);     
		tabStrip.setTextColor(Color.WHITE);
		tabStrip.setShoudSmoothAnimteWhenTabPressed(true);
		// Must come after setupPager has set the adapter, because the strip reads its pages and
		// titles from the pager.
		tabStrip.setViewPager(viewPager);
		tabStrip.setCurrentPositionOffsetFromUser(-1);
        viewPager.setCurrentItem(0);
	}
	
	private class TablesPagerAdapter extends FragmentStatePagerAdapter {

	    public TablesPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {

			String title;
			if (position == 0 ) {
				title = getActivity().getResources().getString(R.string.group_stage);
			} else {
				// Page 0 is the group stage, so knockout levels are offset by one: page 2 shows
				// the level at index 1.
				title = leagueTable.getKnockoutLevels().get(position-1).getName();
			}

			return  title;
	    }

	    @Override
	    public Fragment getItem(int position) {

			Fragment f;
			if (position == 0 ) {
				f = TableFragment.newInstance(leagueTable);
			} else {
				f = KnockoutFragment.newInstance(leagueTable.getKnockoutLevels().get(position-1));
			}

	        return f;     
	    }
	    
	    @Override
	    public int getCount() {
			return pageCount;
	    }
	}
}
