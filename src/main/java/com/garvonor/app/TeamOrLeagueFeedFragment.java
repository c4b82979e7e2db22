/*
 * Shows the news feed for one team or league by hosting a nested list feed fragment. newInstance
 * stores the team JSON and id as arguments. onCreate parses them into a LeagueTeamItem, adds the
 * nested feed under a per-team tag and registers tracking. onCreateView titles the activity with
 * the team's name, onResume shows an ad keyed by the item's type, and onDestroy removes the nested
 * feed it added.
 */
package com.garvonor.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.data.NuggAdManager;
import com.garvonor.data.model.LeagueTeamItem;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

public class TeamOrLeagueFeedFragment extends BaseFragment {


    private LeagueTeamItem selectedTeam;

    /**
     * Every call returns a new fragment with its own arguments, holding the given team JSON and
     * league id.
     */
    public static TeamOrLeagueFeedFragment newInstance(String selectedTeam, String league_id){
        TeamOrLeagueFeedFragment instance = new TeamOrLeagueFeedFragment();

        // The capacity of 2 matches the two keys stored below.
        Bundle args = new Bundle(2);
        args.putString("selected_team", selectedTeam);
        args.putString("league_or_team", league_id);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parsing comes first because addFeedFragment builds its tag from selectedTeam.getId().
        selectedTeam = new Gson().fromJson(getArguments().getString("selected_team"), LeagueTeamItem.class);

        addFeedFragment();
        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.USER_SPECIFIC);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflateView(inflater, container, R.layout.team_or_league_feed_fragment, "Team Feed");
        getActivity().setTitle(selectedTeam.getName());

        return getRootView();
    }

    @Override
    public void onResume() {
        super.onResume();
        NuggAdManager.getInstance().showNuggAd(getActivity(), getNuggAdKey());

    }

    // Adds the nested feed fragment only once per team/league tag.
    private void addFeedFragment() {
        Fragment spacesList;
        // The nested feed goes into the activity's fragment manager under "feed_fragment" plus the
        // id, so a recreated fragment reuses a feed it finds instead of adding a second one.
        if ((spacesList=getActivity().getSupportFragmentManager().findFragmentByTag("feed_fragment"+selectedTeam.getId())) == null) {
            String league_or_team = getArguments().getString("league_or_team");
            spacesList = ListFeedFragment.newInstance(false, getArguments().getString("selected_team"), league_or_team, "Team Or League Feed", -1);
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.feed_content, spacesList, "feed_fragment" + selectedTeam.getId()).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Fragment feedFragment = getActivity().getSupportFragmentManager().findFragmentByTag("feed_fragment" + selectedTeam.getId());
        if (feedFragment != null) {
            // onDestroy can run after the activity saved its state, when a plain commit would
            // throw IllegalStateException.
            getActivity().getSupportFragmentManager().beginTransaction().remove(feedFragment).commitAllowingStateLoss();
        }
    }

    private String getNuggAdKey() {
        // For type 0 the id must be numeric: "12" becomes getKeyForType(12), while a non-numeric
        // id throws NumberFormatException.
        if (selectedTeam.getType() == 0) {
            return NuggAdManager.getInstance().getKeyForType(Integer.parseInt(selectedTeam.getId()));
        }else{
            return NuggAdManager.getInstance().getLeagueOrTeamKey(selectedTeam.getId());
        }

    }
}
