/*
 * Shows home-versus-away match statistics as a list of rows, each with two counts, a category
 * label and two bars sized by each side's share. newInstance stores the Stats as JSON and keeps
 * the newest instance in a static field. onDestroy clears that field only if it still points here.
 * onCreateView builds the list with a footer spacer and a new adapter that decodes the stats. The
 * adapter measures the bar area once after the first layout and caches the width. A per-row flag
 * array makes each row's bars slide in only the first time they are bound.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.LiveMatchDetails.Stats;
import com.garvonor.data.model.LiveMatchDetails.Stats.TeamStats;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

public class MatchStatisticsFragment extends Fragment{

	private Activity activity;
	private StatisticsAdapter adapter;
	/**
	 * Points to the most recently created fragment. A later newInstance call replaces it.
	 */
	private static MatchStatisticsFragment instance;
	public static MatchStatisticsFragment newInstance(
			Stats statistics) {
		instance = new MatchStatisticsFragment();
		Bundle args = new Bundle(1);

		args.putString("statistics", new Gson().toJson(statistics));

		instance.setArguments(args);
		return instance;
	}

	public MatchStatisticsFragment() {
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Activity) context;
	}
	
	private class StatisticsViewHolder {
		TextView homeCount;
		TextView awayCount;
		TextView category;
		View homeBar;
		View awayBar;
		LinearLayout barLayout;
	}

	private class StatisticsAdapter extends BaseAdapter {

		/**
		 * The home keys set the row count and name each category. Values are paired by position,
		 * so both value lists need at least as many entries as there are keys.
		 */
		private TeamStats homeStats;
		private TeamStats awayStats;
		private ListView listView;
		/**
		 * One flag per category, set once that row's bars have animated.
		 */
		private boolean[] flags;
		/**
		 * A value of 0 means the width has not been measured yet.
		 */
		private int barWidth;

		public StatisticsAdapter(ListView listView) {
			String statisticsJson = getArguments().getString("statistics");

			Stats stats = new Gson().fromJson(
					statisticsJson, Stats.class);
			homeStats = stats.getHomeStats();
			awayStats = stats.getAwayStats();
			flags = new boolean[homeStats.getKeys().size()];
			this.listView = listView;
		}



		public int getCount() {
			return homeStats.getKeys().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			StatisticsViewHolder holder = null;
			View match;
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				LayoutInflater li = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				match = li.inflate(R.layout.match_page_statistics_row, null);
				holder = new StatisticsViewHolder();

				holder.barLayout = (LinearLayout) match
						.findViewById(R.id.bar_layout);
				holder.homeCount = (TextView) match
						.findViewById(R.id.statistics_home_stat_count);
				holder.awayCount = (TextView) match
						.findViewById(R.id.statistics_away_stat_count);
				holder.category = (TextView) match
						.findViewById(R.id.statistics_category);
				holder.homeBar = match.findViewById(R.id.home_bar);
				holder.awayBar = match.findViewById(R.id.away_bar);

				match.setTag(holder);
			} else {
				match = convertView;
				holder = (StatisticsViewHolder) match.getTag();
			}

			String homeCount = homeStats.getValues().get(position);
			String awayCount = awayStats.getValues().get(position);
			// Only the "possession" key gets a percent sign. Every other category shows the bare
			// value.
			if(homeStats.getKeys().get(position).equals("possession")){
					holder.homeCount.setText(homeCount+"%");
					holder.awayCount.setText(awayCount+"%");
			} else {
					holder.homeCount.setText(homeCount);
					holder.awayCount.setText(awayCount);
			}
			// The stat key doubles as a string resource name. With no such resource getIdentifier
			// returns 0, and getText then throws Resources.NotFoundException.
			int id = getResources().getIdentifier(
					homeStats.getKeys().get(position), "string",
					activity.getPackageName());

			String text = (String) getResources().getText(id);
			holder.category.setText(text);

			// The values must be integer strings, or Integer.parseInt throws. The ints widen to
			// double for the ratio math.
			bindBars(holder, Integer.parseInt(homeCount), Integer.parseInt(awayCount), position, flags);

			return match;
		}

		private void bindBars(StatisticsViewHolder holder, double homeCount,
				double awayCount, int position, boolean[] flags) {

			// Once one row has measured the width, later rows use the cached value right away.
			if (barWidth != 0) {
				applyBarWidths(holder.homeBar, holder.awayBar, homeCount,
						awayCount, position, flags, barWidth);
			} else {
				View rootView = holder.barLayout;
				View homeBar = holder.homeBar;
				View awayBar = holder.awayBar;
				// Rows bound before the first layout each register their own listener, and each
				// stores its own bar layout's width.
				final ViewTreeObserver observer = listView
						.getViewTreeObserver();

				// the bar width is only known once the row has been laid out
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes it run once per registration, not on
						// every later layout pass.
						removeLayoutListener(observer, this);
						barWidth = rootView.getMeasuredWidth();
						applyBarWidths(homeBar, awayBar, homeCount,
								awayCount, position, flags, barWidth);

					}
				});
			}

		}
	}

	private void applyBarWidths(View homeBar, View awayBar, double homeCount,
			double awayCount, int position, boolean[] flags, int rootMeasuredWidth) {

		LinearLayout.LayoutParams homeBarParams = (LinearLayout.LayoutParams) homeBar
				.getLayoutParams();
		LinearLayout.LayoutParams awayBarParams = (LinearLayout.LayoutParams) awayBar
				.getLayoutParams();

		// With both counts 0, no bar is drawn, nothing animates and the flag stays false.
		if(homeCount == 0 && awayCount == 0){
			homeBarParams.width = 0;
			awayBarParams.width = 0;
			homeBar.setLayoutParams(homeBarParams);
			awayBar.setLayoutParams(awayBarParams);
		} else if(homeCount == 0) {
			homeBarParams.width = 0;
			homeBar.setLayoutParams(homeBarParams);
			awayBarParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			awayBar.setLayoutParams(awayBarParams);

			animateBar(awayBar, rootMeasuredWidth, false, position, flags);
			// The flag is set after the animation starts, so a later bind of this row, for example
			// after scrolling, skips the animation.
			flags[position] = true;
		} else if(awayCount == 0) {
			awayBarParams.width = 0;
			awayBar.setLayoutParams(awayBarParams);
			homeBarParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			homeBar.setLayoutParams(homeBarParams);

			animateBar(homeBar, rootMeasuredWidth, true, position, flags);
			flags[position] = true;
		} else {
			// Each bar gets width × its share of the total. Example: home 60, away 40, width 500.
			// The total is 100, home ratio 100/60 ≈ 1.667 gives 300, and away ratio 2.5 gives 200.
			double total = homeCount + awayCount;
			double totalRatio = total/homeCount;
			homeBarParams.width = (int) (rootMeasuredWidth / totalRatio);
			homeBar.setLayoutParams(homeBarParams);

			animateBar(homeBar, homeBarParams.width, true, position, flags);

			totalRatio = total/awayCount;
			awayBarParams.width = (int) (rootMeasuredWidth / totalRatio);
			awayBar.setLayoutParams(awayBarParams);

			animateBar(awayBar, awayBarParams.width, false, position, flags);
			flags[position] = true;
		}
	}

	/**
	 * The slide distance equals the bar's width. The home bar starts offset by +width in x and the
	 * away bar by −width, and each decelerates back to its place over 1500 ms.
	 */
	private void animateBar(View homeBar, int width, boolean isLeft,
			int position, boolean[] flags) {

		// each row's bars slide in only the first time they are shown
		if (!flags[position]) {

			if (!isLeft) {
				width = -width;
			}

			TranslateAnimation translateAnimation = new TranslateAnimation(
					width, 0, 0, 0);
			translateAnimation.setDuration(1500);
			translateAnimation.setInterpolator(new DecelerateInterpolator());
			homeBar.startAnimation(translateAnimation);

		}
	}

	private void removeLayoutListener(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener) {

		// removeOnGlobalLayoutListener exists from API 16; earlier versions only have
		// removeGlobalOnLayoutListener. The isAlive check avoids IllegalStateException from a dead
		// observer.
		if (Build.VERSION.SDK_INT >= 16) {
			if (observer.isAlive()) {
				observer.removeOnGlobalLayoutListener(listener);
			}
		} else {
			if (observer.isAlive()) {
				observer.removeGlobalOnLayoutListener(listener);
			}
		}

	}

	private void addFooterSpacer(ListView feed) {
        // add an invisible spacer to footer
        View spacer = new View(activity);
        // A 1px-wide, 12dp-tall view leaves blank space below the last row.
        spacer.setLayoutParams(new AbsListView.LayoutParams(1, AppUtils.dpToPx(activity, 12)));
        feed.addFooterView(spacer);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.match_page_list_fragment,
				container, false);
		ListView feed = (ListView) rootView.findViewById(R.id.match_page_list);
		feed.setDividerHeight(0);
        addFooterSpacer(feed);
		// A new adapter is made for each view creation, so flags and the cached width reset, and
		// rows animate again when the view is rebuilt.
		adapter = new StatisticsAdapter(feed);
		feed.setAdapter(adapter);

		AppUtils.logViewCreated();
		return rootView;
	}

	@Override
	public void onDestroy() {
		activity = null;
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
