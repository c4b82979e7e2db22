/*
 * Dialog for choosing the team whose matches MatchesByTeamFragment shows. onCreateDialog builds
 * the team adapter, picks a layout by the tablet flag, binds views and calls setupDialog, which
 * ends in the shared setupLists. A league tap rebuilds the team list from that league. A team tap
 * hands the team to the listener and dismisses. One static instance is reused, so callers set the
 * listener and the current team before showing it.
 */
package com.garvonor.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvonor.app.adapters.LeagueListAdapter;
import com.garvonor.app.adapters.TeamListAdapter;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import java.util.ArrayList;

public class TeamPickerDialog extends AbstractLeagueTeamPicker {

    private MatchesByTeamFragment matchesByTeamFragment;

    private Button closeButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The team adapter is made here because createAdapters builds only the league adapter, and
        // setupLists attaches teamAdapter.
        teamAdapter = new TeamListAdapter(this.activity, true);
        Dialog dialog;
        if (getAdSettings().isFromTablet()) {
            dialog = createDialog(R.layout.feed_selection_fragment);
        }else{
            dialog = createDialog(R.layout.select_team_dialog_for_team_matches);
        }

        bindViews(dialog.findViewById(R.id.dialog_view));
        setupDialog(dialog.findViewById(R.id.dialog_view));

        return dialog;

    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        closeButton = (Button) view.findViewById(R.id.close);

        // The tablet layout hides both section titles and shows a single pop-over title instead.
        if (getAdSettings().isFromTablet() ) {
            view.findViewById(R.id.add_feed_title).setVisibility(View.GONE);
            view.findViewById(R.id.select_league_title).setVisibility(View.GONE);
            String popUpTitle = activity.getResources().getString(R.string.select_team);
            ((TextView) view.findViewById(R.id.pop_over_title)).setText(popUpTitle);
        }
    }

    @Override
    protected void loadData() {
        // If getLeagues throws, leagues keeps whatever value it already had.
        try {
            leagues = teamManager.getLeagues();
        } catch (Exception e) {
        }
    }

    protected void setupDialog(View dialogView) {
        teamList.setSelector(R.drawable.top_menu_list_selector);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The shared setup runs last, after the selector and close button are ready.
        super.setupLists();
    }

    @Override
    protected void onTeamClicked(int i) {
        // matchesByTeamFragment must be set through setListener before a team can be tapped.
        selectedTeam = teamAdapter.getTeamAt(i).getTeam();

        matchesByTeamFragment.setSelectedTeam(selectedTeam);
        teamAdapter.setFilterTeam(selectedTeam);
        dismiss();
    }

    @Override
    protected void onLeagueClicked(int i) {
        leagueAdapter.setSelectedPosition(i);
        leagueAdapter.notifyDataSetChanged();
        // The teams are copied into a new list that the adapter then holds. Reattaching the
        // adapter below redraws the list for the new league.
        teamAdapter.setExpanded(false);
        teams = new ArrayList<LeagueTeamItem>(LeagueTeamItem.convertToLeagueTeamItemList(leagues.get(i).getTeams()));
        teamAdapter.setFilterTeam(selectedTeam);
        teamAdapter.setItems(teams);
        teamList.setAdapter(teamAdapter);


    }


    private static TeamPickerDialog instance;

    /**
     * Created lazily on the first call; later calls return the same dialog object with its fields
     * from earlier use.
     */
    public static TeamPickerDialog getInstance() {
        if (instance == null)
            instance = new TeamPickerDialog();

        return instance;
    }

    @Override
    protected void createAdapters() {
        leagueAdapter = new LeagueListAdapter(activity, leagues, true);
    }

    @Override
    protected void performLeagueClick(int position) {
        // A click with a null view still fires the listener set in setupLists, which leads to
        // onLeagueClicked.
        leagueList.performItemClick(null, position, 0);
    }

    public void setListener(MatchesByTeamFragment listener) {
        matchesByTeamFragment = listener;
    }

    public void setSelectedTeam(Team selectedTeam) {
        this.selectedTeam = selectedTeam;
    }
}
