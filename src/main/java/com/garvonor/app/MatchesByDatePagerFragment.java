/*
 * Shows one day's matches inside a pager page, as a list grouped by league. newInstance serialises
 * the matches to JSON in the arguments, and readArguments parses them back, dropping any group
 * whose league the team manager does not know and starting a cache refresh when that happens. The
 * list is laid out as one header row per league, followed by that league's matches, and
 * sectionOffsets maps each position to its group for the header, item and match lookups. An empty
 * day gets a day-off view instead, with an optional link to the next page. Rows on pages before
 * the selected day hide the time area and show only a status label.
 */
package com.garvonor.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.MatchesInformation;
import com.garvonor.tasks.DataLoadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MatchesByDatePagerFragment extends BaseMatchesFragment{

	/**
	 * Position of each league's header row in the list; filled by computeSectionOffsets and read
	 * by isHeader, findSectionIndex and getMatch.
	 */
	private int[] sectionOffsets;
	/**
	 * League groups that passed the known-league filter, in their JSON order; each becomes one
	 * header row plus its match rows.
	 */
	private List<com.garvonor.data.model.MatchesInformation.MatchDay.Matches> matchDays;
	private boolean hasNextDay;

	/**
	 * Pager position of the selected day; pages before it render rows without the time area (see
	 * bindMatchStatus).
	 */
	private int selectedDay;

	public static Fragment newInstance(List<com.garvonor.data.model.MatchesInformation.MatchDay.Matches> matchesOfUserTeam, int position, int positionSelected, boolean hasNext, int position_item, String matchTime, String matchID) {
		BaseMatchesFragment baseMatchesFragment = new MatchesByDatePagerFragment();
		baseMatchesFragment.gson = new Gson();

		// Capacity hint for the seven values stored below.
		Bundle bundle = new Bundle(8);
		bundle.putString("extra_matches_today", baseMatchesFragment.gson.toJson(matchesOfUserTeam));
		bundle.putInt("extra_position_of_pager", position);
		bundle.putInt("position_of_selected_day", positionSelected);
		bundle.putBoolean("has_next_match_day", hasNext);
		// A value of -1 here, together with a match ID of "-1", means there is nothing to open;
		// see reload.
		bundle.putInt("key_postion_matches_in_list", position_item);
		bundle.putString("key_match_time_matches", matchTime);
		bundle.putString("key_match_id_matches", matchID);
		baseMatchesFragment.setArguments(bundle);
		return baseMatchesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Crashlytics.log("MatchesByDatePagerFragment: onCreate");
		super.onCreate(savedInstanceState);

	}
	@Override
	protected void readArguments(Bundle extars) {
		hasNextDay = extars.getBoolean("has_next_match_day");
		String matchesJson = extars.getString("extra_matches_today");
		selectedDay = extars.getInt("position_of_selected_day");

		// Fills matchDays, which onCreateView and getItemCount depend on; the parse uses the gson
		// instance assigned in newInstance.
		getMinuteDrawable(matchesJson);
		activePosition = extars.getInt("extra_position_of_pager");
	}

	// Parses the day's matches, keeps those whose league is known and refreshes the cache otherwise
	private void getMinuteDrawable(String matchesJson) {
		boolean matchesListHasUnmappedLeague = false;
		Type listType = new TypeToken<List<com.garvonor.data.model.MatchesInformation.MatchDay.Matches>>() {}.getType();

		List<com.garvonor.data.model.MatchesInformation.MatchDay.Matches> matchestoday = gson.fromJson(matchesJson, listType);

		matchDays = new ArrayList<>();

		// A group is kept or dropped as a whole; one unknown league is enough to request a
		// refresh, while the known groups are still shown.
		for (MatchesInformation.MatchDay.Matches matches : matchestoday) {

			if (Application.getTeamManager().getLeagueById(matches.getLeagueId()) != null){
				matchDays.add(matches);
			} else {
				matchesListHasUnmappedLeague = true;
			}
		}

		if (matchesListHasUnmappedLeague) {
			try{
				new MatchesByDatePagerFragment.CacheRefreshTask().execute();
			} catch (Exception e){
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// With no known league groups the day-off view replaces the list, so no offsets are
		// computed and no adapter is attached.
		if (hasNoMatchDays()) {
			view = createDayOffView(inflater, container);
			AppUtils.logViewCreated();
			TypefaceManager.getInstance(getActivity()).applyToView(view);
		} else {
			view = inflater.inflate(R.layout.fragment_matches_for_view_pager, container, false);


			// Offsets must exist before the adapter asks for rows through isHeader or getMatch.
			computeSectionOffsets();
			listView = (ListView) view.findViewById(R.id.recycler_view);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		return view;
	}

	@Override
	protected void reload() {
		// A list position, when set, wins; otherwise a match given by ID and time is opened
		// directly through the listener.
		int matchPosition = getArguments().getInt("key_postion_matches_in_list");
		if (matchPosition != -1) {
			selectItem(matchPosition);
		} else {
			String matchTime = getArguments().getString("key_match_time_matches");
			String matchID = getArguments().getString("key_match_id_matches");
			if (!matchID.equals("-1")) {
				listener.onMatchOpened(AppUtils.buildMatchArg(matchID, matchTime, "MATCH_NOT_FROM_MATCHES"), false);
			}
		}
	}

	@Override
	public int getItemCount() {
		int count = 0;
		if (matchDays != null) {
			for (int i = 0; i < matchDays.size(); ++i) {
				// Example: groups with 3 and 2 matches give (1+3)+(1+2) = 7 rows.
				count += 1 + matchDays.get(i).getListOfMatches().size();//league title + matches
			}
		}
		return count;
	}

	@Override
	public Object getListItem(int position) {

		// Returns the league group that contains the position, whether the row is its header or
		// one of its matches.
		return matchDays.get(findSectionIndex(position));
	}

	@Override
	protected void bindHeader(int itemPosition, HeaderHolder headerHolder) {
		final int sectionIndex = findSectionIndex(itemPosition);
		String leagueId = matchDays.get(sectionIndex).getLeagueId();
		// The lookup finds a league here because getMinuteDrawable only kept groups whose league
		// it found.
		LeagueOrCupInformation leagueCupInformation = Application.getTeamManager().getLeagueById(leagueId).getLeagueInformation();
		try {
			imageLoader.loadImage(leagueCupInformation.getLogoUrl(), headerHolder.logo , getActivity().getAssets());
		} catch (NullPointerException npe) {
			AppUtils.logMissingLogo(leagueCupInformation.getName());

		}
		headerHolder.title.setText(leagueCupInformation.getName());
	}

	@Override
	protected boolean isHeader(int itemPosition) {
		boolean header = false;
		for (int i = 0; i < sectionOffsets.length ; ++i) {
			if (itemPosition == sectionOffsets[i]) {
				header = true;
				break;
			}
		}
		return header;
	}

	@Override
	protected Match getMatch(int itemPosition) {
		Match match = null;

		final int sectionIndex = findSectionIndex(itemPosition);

		// Minus one skips the header row. With offsets [0, 4], position 5 gives 5-4-1 = 0, the
		// second group's first match; the header at 4 gives -1, so null is returned.
		final int indexInSection = itemPosition - sectionOffsets[sectionIndex] - 1;

		if (indexInSection >= 0) {
			match = matchDays.get(sectionIndex).getListOfMatches().get(indexInSection);

		}

		return match;
	}

	/**
	 * Linear scan for the last offset not greater than the position. With offsets [0, 4],
	 * positions 0 to 3 map to group 0 and positions 4 onwards map to group 1.
	 */
	private int findSectionIndex(int itemPosition) {
		int sectionIndex = 0;

		for (int i = 1; i < sectionOffsets.length; ++i) {
			if (itemPosition < sectionOffsets[i]) {
				break;
			}
			sectionIndex = i;
		}
		return sectionIndex;
	}

	private boolean hasNoMatchDays() {
		boolean noMatchDays;

		if (matchDays.size() == 0) {
			noMatchDays = true;
		} else {
			noMatchDays =false;
		}
		return noMatchDays;
	}

	private View createDayOffView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_matches_day_off_for_view_pager, container, false);
		TextView dayOff = (TextView) view.findViewById(R.id.textView_dayOff);
		dayOff.setText(getString(R.string.day_off));

		// The value is a whole number from 0 to 100, so the alternate picture is shown for even
		// values, about half the time.
		double r =  Math.ceil(Math.random()*100);

		if (r % 2 == 0) {
			ImageView image_dayOff = (ImageView) view.findViewById(R.id.imageView_dayOff);
			image_dayOff.setImageResource(R.drawable.matches_dayoff01);
		}

		if (hasNextDay) {
			TextView deGoNextDay = (TextView) view.findViewById(R.id.textView_goToNextMatchDay);
			deGoNextDay.setText(getString(R.string.go_to_next_match_day));

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_foToNextMatchDay);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks the host to move the pager to the following page.
					listener.onPageSelected(activePosition + 1);
				}
			});
		} else {
			View goToNextMatchDay = view.findViewById(R.id.layout_foToNextMatchDay);
			goToNextMatchDay.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	protected void bindMatchStatus(RowHolder rowHolder, Match match, Calendar calendar, int status) {

		// Visibility and text sizes are reset on each bind because bindStatus may hide the away
		// score or shrink the home score.
		rowHolder.awayScore.setVisibility(View.VISIBLE);

		rowHolder.awayScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		rowHolder.homeScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// The selected day and later pages get the time or status column; earlier pages hide it
		// and show a status label in the score field instead.
		if (activePosition >= selectedDay) {
			bindRowState(rowHolder, status, false);
			bindTimeStatus(rowHolder, match, calendar, status);
		} else {
			bindRowState(rowHolder, status, true);
			bindStatus(rowHolder, status);
		}
	}

	private void bindStatus(RowHolder rowHolder, int status) {

		rowHolder.matchHour.setText("");

		// Status 4 shows the short postponed label and status 0 shows the vs label, each in the
		// home score with the away score hidden; other statuses leave the scores as they are.
		if (status == 4) {
			rowHolder.homeScore.setText(R.string.postponed_short);
			rowHolder.homeScore.setTextColor(getActivity().getResources().getColor(R.color.text_active));
			rowHolder.awayScore.setVisibility(View.GONE);
		} else if (status == 0) {
			rowHolder.homeScore.setText(getResources().getString(R.string.vs));
			rowHolder.homeScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 11);
			rowHolder.awayScore.setVisibility(View.GONE);

		}
	}

	private void computeSectionOffsets() {
		// Needs at least one group, since index 0 is written unconditionally; onCreateView only
		// calls this when matchDays is not empty.
		sectionOffsets = new int[matchDays.size()];

		sectionOffsets[0] = 0;

		for (int i = 1; i < matchDays.size(); ++i) {
			// Each offset comes after the previous header and its matches: group sizes 3 and 2
			// give [0, 4].
			sectionOffsets[i] = sectionOffsets[i-1] + matchDays.get(i-1).getListOfMatches().size() + 1; //+1 is for the header
		}
	}

	@Override
	protected void bindMatch(RowHolder rowHolder, Match match) {

		// Each row bound here gets the same full-time styling with a fixed FT label.
		setBackground(rowHolder.timeText , this.getActivity().getResources().getDrawable(R.drawable.matches_time_stat_ft));
		rowHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		rowHolder.timeText.setTextColor(getActivity().getResources().getColor(R.color.text_idle));
		rowHolder.timeText.setText("FT");

	}
	@Override
	protected void bindRowState(RowHolder rowHolder, int status, boolean beforeSelectedDay) {

		// Before the selected day the whole time area is hidden; otherwise status 4 swaps the time
		// text for the postponed text.
		if (beforeSelectedDay) {
			rowHolder.matchTimeLayout.setVisibility(View.GONE);
		} else {
			rowHolder.matchTimeLayout.setVisibility(View.VISIBLE);
			if (status == 4) {
				rowHolder.postponedText.setVisibility(View.VISIBLE);
				rowHolder.timeText.setVisibility(View.GONE);
			} else {
				rowHolder.postponedText.setVisibility(View.GONE);
				rowHolder.timeText.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Background reload started when a league was unknown. On success it records the current time
	 * as the last launch, saves the device config and rebuilds the team manager's ID indexes.
	 */
	private class CacheRefreshTask extends DataLoadTask {
		@Override
		protected void onPostExecute(Object o) {
			onLoaded((Boolean) o);
		}

		protected void onLoaded(Boolean result) {
			if (result){
				deviceConfig.setLastLaunchTime(System.currentTimeMillis());
				deviceConfig.saveAll();
				Application.getTeamManager().buildIdIndexes();
				// The superclass handler runs only on a true result; a false result does nothing.
				super.onPostExecute(result);
			}

		}
	}}
