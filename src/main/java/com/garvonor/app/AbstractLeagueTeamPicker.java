/*
 * Base for fragments that show a league list next to a team list and preselect the league of the
 * current team. onAttach keeps the host activity and onCreate fetches the shared client. A
 * subclass then calls bindViews, followed by setupLists. setupLists runs the subclass's loadData
 * and createAdapters, wires both click listeners, and simulates a tap on the league of
 * selectedTeam. Because of this, selectedTeam and a non-empty leagues list must be in place before
 * setupLists runs.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvonor.app.adapters.LeagueListAdapter;
import com.garvonor.app.adapters.TeamListAdapter;
import com.garvonor.data.model.LeagueOrCup;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import java.util.List;

/**
 * Common base for league/team pickers. Holds their shared data members
 * and sets up the common UI parts (the league and team lists).
 */
public abstract class AbstractLeagueTeamPicker extends BaseFragment {

    protected Activity activity;

    protected ListView leagueList;
    protected ListView teamList;
    protected LeagueListAdapter leagueAdapter;
    protected TeamListAdapter teamAdapter;
    protected com.garvonor.data.GarvonorClient teamManager;

    protected List<LeagueOrCup> leagues;
    protected List<LeagueTeamItem> teams;
    protected Team selectedTeam;

    protected abstract void createAdapters();
    protected abstract void loadData();
    protected abstract void onLeagueClicked(int position);
    protected abstract void onTeamClicked(int position);
    protected abstract void performLeagueClick(int position);


    @Override
    public void onAttach(Context activity) {
        // The cast means the host must be an Activity; any other Context throws ClassCastException
        // here.
        this.activity = (Activity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before any subclass loadData call, which reads teamManager.
        teamManager = Application.getTeamManager();
        super.onCreate(savedInstanceState);
    }

    protected void bindViews(View view) {
        // bindViews must run before setupLists, which uses both lists without null checks.
        leagueList = (ListView) view.findViewById(R.id.top_menu_leagues_list);
        teamList = (ListView) view.findViewById(R.id.top_menu_teams_list);
    }

    protected void setupLists() {
        // loadData runs before createAdapters so adapters can be built from leagues; leagues must
        // be set by this point.
        loadData();
        createAdapters();
        leagueList.setAdapter(leagueAdapter);
        leagueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onLeagueClicked(position);
            }
        });
        // Preselection goes through the subclass's performLeagueClick, which can fill the team
        // list from the chosen league before the team adapter is attached below.
        selectLeague(indexOfLeague(selectedTeam.getLeagueId()));
        teamList.setAdapter(teamAdapter);
        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onTeamClicked(i);
            }
        });
    }

    // Skips a first entry without an id; falls back to 0 when not found.
    protected int indexOfLeague(String league_id){
        // Example: for leagues [entry with null id, A, B] and the id of B, the loop starts at 1
        // and returns 2; an unmatched id returns 0. An empty list throws on get(0).
        int i=0;
        if (leagues.get(0).getLeagueInformation().getId() == null)
            i = 1;
        for (; i < leagues.size(); i++) {
            if (leagues.get(i).getLeagueInformation().getId().equals(league_id))
                return i;
        }
        return 0;
    }

    protected void selectLeague(int position) {
        // Sounds are turned off only for this programmatic click so no tap sound plays, then
        // turned back on.
        leagueList.setSoundEffectsEnabled(false);
        performLeagueClick(position);
        leagueList.setSoundEffectsEnabled(true);

    }
}
