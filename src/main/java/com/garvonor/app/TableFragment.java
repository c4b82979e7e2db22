/*
 * Shows one league table as a list, built from a table that newInstance stores as a Gson JSON
 * string under the "league_table" argument and that onCreateView parses back. For a cup, the list
 * is laid out as consecutive blocks, one per group, each holding a header row followed by that
 * group's team rows; groupSize is the length of every block, taken from the first group. For a
 * league, each list position is simply the team at that index in getTeams. On phones, tapping a
 * league row hands the team to the host activity, which onAttach requires to implement
 * OnTeamSelectedListener.
 */
package com.garvonor.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.LeaguesTables;
import com.garvonor.data.model.TeamRanking;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;

public class TableFragment extends Fragment  {

	/**
	 * Assigned in onAttach from the host activity; it is only called from the row click handler
	 * set up for non-cup tables on phones.
	 */
	private OnTeamSelectedListener listener;
	private LeaguesTables.LeagueTable leagueTable = null;

	/**
	 * Number of list rows each cup group occupies: one header plus the first group's team count.
	 * It stays 1 for leagues. Example: 4 teams per group gives 5, so headers sit at positions 0,
	 * 5, 10 and so on.
	 */
	private int groupSize = 1;

	/**
	 * Caches a team row's child views and is stored as the row's tag, so a recycled row is rebound
	 * without repeating findViewById.
	 */
	private static class RowHolder {
		public LinearLayout rowLayout;
		public FrameLayout divider;
		public TextView rank;
		public ImageView logo;
		public TextView club;
		public TextView gamesPlayed;
		public TextView gamesWon;
		public TextView gamesDrawn;
		public TextView gamesLost;
		public TextView goalsFor;
		public TextView goalsAgainst;
		public TextView goalDiff;
		public TextView points;
	}
	
	/**
	 * Same caching as RowHolder, for cup group header rows.
	 */
	private static class HeaderHolder {
		public TextView groupNameView;
	}
		
	public interface OnTeamSelectedListener {
		public void onTeamSelected(LeagueTeamItem teamItem);
	}
	
    /**
     * The table travels as a JSON string in the arguments Bundle, which the framework keeps when
     * it recreates the fragment. The gson field set here is not kept on recreation, which is why
     * onCreateView builds its own Gson.
     */
    public static Fragment newInstance(LeaguesTables.LeagueTable leagueTable) {

    	TableFragment f = new TableFragment();
        
        f.gson = new Gson();

        Bundle args = new Bundle(1);
        String json = f.gson.toJson(leagueTable);
        args.putString("league_table", json);
        f.setArguments(args);
        return f;
    }

    private ListView tableList;
    private GarvonorClient dataManager;
    private String selectedTeamId;
    private TableAdapter adapter;
	private Gson gson;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// OnTeamSelectedListener.
		listener = (OnTeamSelectedListener) activity;
	}
   
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {       

        View rootView = inflater.inflate(R.layout.fragment_table_for_view_pager, container, false);

        //Apply The Typeface
		TypefaceManager manager = TypefaceManager.getInstance(getActivity());
		manager.applyToView(rootView);

        gson = new Gson();

        Bundle args = getArguments();

		// The TypeToken yields the full generic type, so Gson restores the nested table model from
		// the argument string.
		Type itemListType = new TypeToken<LeaguesTables.LeagueTable>(){}.getType();
		leagueTable = gson.fromJson(args.getString("league_table"), itemListType);

		if (leagueTable.isCup()) {
			// Every group is assumed to have as many teams as the first one. getGroups must be
			// non-empty here, or get(0) throws.
			groupSize = leagueTable.getGroups().get(0).getTeamRanking().size() + 1;
		}

		dataManager = Application.getTeamManager();
        // Compared with each row's team id in bindTeamRow to highlight the user's team.
        selectedTeamId = dataManager.getTeam().getId();
        
        adapter  = new TableAdapter();
        
        tableList = (ListView) rootView.findViewById(R.id.recycler_view);
		// Cup lists get no click handler and a transparent selector, and the shared column header
		// view is hidden because every group has its own header row.
		if (leagueTable.isCup()) {
			tableList.setSelector(android.R.color.transparent);
			View headerView = rootView.findViewById(R.id.tables_list_header);
			headerView.setVisibility(View.GONE);
		} else {
			// On tablets rows are not clickable; only phones report team taps.
			if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
                tableList.setSelector(android.R.color.transparent);
            } else {
                tableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                        // With no header rows in league mode, the clicked list index is also the
                        // index into getTeams.
                        String id = leagueTable.getTeams().get(index).getTeamId();
                        LeagueTeamItem leagueTeamItem = new LeagueTeamItem(dataManager.getTeamById(id));
                        listener.onTeamSelected(leagueTeamItem);
                    }
                });

            }
		}
        tableList.setAdapter(adapter);

        return rootView;
    }

    private class TableAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			int count = 0;
			if (leagueTable != null) {				
				// Example: a cup with 3 groups and groupSize 5 gives 15 rows, headers included; a
				// league gives one row per team.
				count = (leagueTable.isCup()) ? leagueTable.getGroups().size() *groupSize : leagueTable.getTeams().size();
			}
			return count;
		}

		@Override
		public Object getItem(int i) {
			return leagueTable.getTeams().get(i);
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			// Because getViewTypeCount returns 2, the ListView only passes back a recycled view of
			// the same type, so the tag cast in each branch matches.
			int type = getItemViewType(position);
			switch (type) {
			case 0: //type - header
				view = getHeaderView(position, view);
				break;
			case 1: //type - team
				view = getTeamRowView(position, view);
				break;
			}
			return view;
		}

		private View getHeaderView(int position, View view) {
		    HeaderHolder holder;
		    if (view == null) {
		        holder = new HeaderHolder();
                view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_row_header, null) ;
		        holder.groupNameView = (TextView) view.findViewById(R.id.group_name);

                //Apply Typeface
				TypefaceManager manager = TypefaceManager.getInstance(getActivity());
				manager.applyToView(view);
		        
		        view.setTag(holder);
		    } else {
		        holder = (HeaderHolder)view.getTag();
		    }
		    
		    // Integer division maps the header's position to its group: position 10 with groupSize
		    // 5 gives group 2.
		    int index = position/groupSize;
		    holder.groupNameView.setText(leagueTable.getGroups().get(index).getName());

		    return view;
		}
		
		private View getTeamRowView(int position, View view) {
        	RowHolder holder;
    		if (view == null) {
    			holder = new RowHolder();
    			view = createRowViews(holder);

                //Apply Typeface
				TypefaceManager manager = TypefaceManager.getInstance(getActivity());
				manager.applyToView(view);

    			view.setTag(holder);
    		} else {
    			holder = (RowHolder)view.getTag();
    		}
    		
    		TeamRanking teamRanking;
    		if (!leagueTable.isCup()) {
    			teamRanking = leagueTable.getTeams().get(position);
    		} else {
    			int index = position / groupSize;
    			// Example: groupSize 5 and position 7 give group 1 and team index 7 % 5 - 1 = 1,
    			// the second team of that group.
    			teamRanking = leagueTable.getGroups().get(index).getTeamRanking().get(getTeamIndexInGroup(position));
    		}
    		
    		// Both steps run on every bind, because a recycled row still carries the colours and
    		// texts of whichever team it showed before.
    		styleRowBackground(position, holder, view);
    		bindTeamRow(position, holder, teamRanking);
    		
    		return view;
    	}

		private View createRowViews(RowHolder holder) {

			View view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tables_row, null) ;
			holder.rowLayout = (LinearLayout) view.findViewById(R.id.row_layout);
			holder.divider = (FrameLayout) view.findViewById(R.id.devider);
			holder.rank = (TextView) view.findViewById(R.id.rank);
			holder.logo = (ImageView) view.findViewById(R.id.logo);
			holder.club = (TextView) view.findViewById(R.id.club);
			holder.gamesPlayed = (TextView) view.findViewById(R.id.games_played);
			holder.gamesWon = (TextView) view.findViewById(R.id.games_won);
			holder.gamesDrawn = (TextView) view.findViewById(R.id.games_drawn);
			holder.gamesLost = (TextView) view.findViewById(R.id.games_lost);
			holder.goalsFor = (TextView) view.findViewById(R.id.goals_for);
			holder.goalsAgainst = (TextView) view.findViewById(R.id.goals_against);
			holder.goalDiff = (TextView) view.findViewById(R.id.goal_diff);
			holder.points = (TextView) view.findViewById(R.id.points);
			return view;
		}

		private void bindTeamRow(int position, RowHolder holder, TeamRanking teamRanking)
		{
			TypefaceManager manager = TypefaceManager.getInstance(getActivity());
			Typeface tfCondensed = manager.getTypeface("condensed");

			int curRank;
			if (leagueTable.isCup()) {
				// For a cup the rank is the 1-based place within the group: position 7 with
				// groupSize 5 gives 2. For a league it is position + 1.
				curRank = (position % groupSize);
			} else {
				curRank = position+1;
			}
			
			holder.rank.setText(Integer.toString(curRank));
			holder.rank.setTypeface(tfCondensed);
			
			String name;
			
		    name = teamRanking.getName();	
			
			holder.club.setText(name);
			holder.gamesPlayed.setText(Integer.toString(teamRanking.getGamesPlayed()));
			holder.gamesPlayed.setTypeface(tfCondensed);
			holder.goalDiff.setText(Integer.toString(teamRanking.getGoalDiff()));
			holder.goalDiff.setTypeface(tfCondensed);
			holder.points.setText(Integer.toString(teamRanking.getPoints()));
			holder.points.setTypeface(tfCondensed);
			
			//set the text if the user is From Tablet
			if (AppPreferences.getInstance(getActivity()).isFromTablet()){
				holder.gamesWon.setText(Integer.toString(teamRanking.getWins()));
				holder.gamesWon.setTypeface(tfCondensed);
				holder.gamesDrawn.setText(Integer.toString(teamRanking.getDraws()));
				holder.gamesDrawn.setTypeface(tfCondensed);
				holder.gamesLost.setText(Integer.toString(teamRanking.getLosses()));
				holder.gamesLost.setTypeface(tfCondensed);
				holder.goalsFor.setText(Integer.toString(teamRanking.getGoalsFor()));
				holder.goalsFor.setTypeface(tfCondensed);
				holder.goalsAgainst.setText(Integer.toString(teamRanking.getGoalsAgainst()));
				holder.goalsAgainst.setTypeface(tfCondensed);
			}

			//set the logo explicitly
			ImageLoader loader = ImageLoader.getInstance(getActivity());
			// Any exception thrown while loading the logo is logged with the team name, and the
			// row still shows without it.
			try {
				loader.loadImage(teamRanking.getLogoUrl(), holder.logo, getActivity().getAssets());
			} catch (Exception e) {
				AppUtils.logMissingLogo(teamRanking.getName());
			}
			
			// When there is no selected team id, the club text colour is not set at all, so a
			// recycled row keeps its previous colour.
			if (selectedTeamId != null) {
				if (teamRanking.getTeamId().equals(selectedTeamId)) {
					holder.club.setTextColor(getResources().getColor(R.color.text_active));					
				} else {
					holder.club.setTextColor(getResources().getColor(R.color.white));
				}
			}
			
		}

	    /**
	     * Marks the band between topOffset and bottomOffset with the regular background and the
	     * rows outside it with the dark one; the divider is dark exactly at the two offset rows.
	     */
	    private void styleRowBackground(int position, RowHolder holder, View view) {
	    	int index = position;
	    	//For Cup the index is the index of team inside its group
	    	if (leagueTable.isCup()) {
	    		index = getTeamIndexInGroup(position);
	    	}

	    	// Cup rows use the 0-based team index in their group. With these offsets, indexes 0
	    	// and 1 get the dark background and indexes 2 and up the regular one. Example:
	    	// groupSize 5 (4 teams) gives indexes 0 and 1 dark, 2 and 3 regular, and a dark
	    	// divider only at index 1.
	    	int bottomOffset = groupSize + 1;
	    	int topOffset = 1;
	    	
	    	if (!leagueTable.isCup()) {
	    		// Example: 20 teams, table top 4, table bottom 3 give topOffset 3 and bottomOffset
	    		// 16. Positions 4 to 16 get the regular background, positions 0 to 3 and 17 to 19
	    		// the dark one, and the dividers at positions 3 and 16 are dark.
	    		topOffset = leagueTable.getPartition().getTableTop()-1;
	    		bottomOffset = leagueTable.getTeams().size() - leagueTable.getPartition().getTableButtom()-1 ;
	    	}
			
			if (index <= bottomOffset && index > topOffset) {
				holder.rowLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.regular_row_background));
			} else {
				holder.rowLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_row_background));
			}
			
			if (index != bottomOffset && index != topOffset) {
				holder.divider.setBackgroundColor(getActivity().getResources().getColor(R.color.regular_row_devider));
			} else {
				holder.divider.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_row_devider));
			}
		}
		
	    @Override
	    public int getViewTypeCount() {
	        return 2;
	    }

	    // the type depends if this is group header or team row
	    @Override
	    public int getItemViewType(int position) {
	        int type = 1;
	    	// In a cup, every multiple of groupSize is a group header. Without the isCup check, a
	    	// league's groupSize of 1 would make every position a header.
	    	if (leagueTable.isCup() && position%groupSize == 0) {
	            type = 0;
	        }
	    	return type;
	    }
	    
	    private int getTeamIndexInGroup(int position) {
	    	// Gives the 0-based team index within the group. Header positions would give -1, but
	    	// only team rows reach here.
	    	return (position%groupSize - 1);
	    }
	    
	}
}
