/*
 * Lets the user pick a feed from a league list whose first entry is a fixed "My feed" item, and a
 * team list that shows either the team adapter's own expanded list or the chosen league's teams.
 * On phones the picker is an inline view, and team clicks go to the host activity, which must
 * implement FeedSelectionListener. On tablets the picker is built as a dialog instead. The base
 * picker calls loadData, createAdapters and the click callbacks, and onStop saves team changes
 * before it reports that the picker closed.
 */
package com.garvonor.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.adapters.LeagueListAdapter;
import com.garvonor.app.adapters.TeamListAdapter;
import com.garvonor.data.model.LeagueOrCup;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.LeagueTeamItem;
import com.quantum.ftb90.R;

import java.util.ArrayList;

public class FeedSelectionFragment extends AbstractLeagueTeamPicker {
    /**
     * Single shared instance handed out by getInstance and cleared in onDestroy.
     */
    private static FeedSelectionFragment instance;
    private FeedSelectionListener listener;

    public interface FeedSelectionListener {
        void onLeagueSelected(LeagueTeamItem league);
        void onFeedSelectionClosed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host activity implements
        // FeedSelectionListener, and every later callback goes through this reference.
        listener = (FeedSelectionListener) activity;
        teamAdapter = new TeamListAdapter(activity, false);
        selectedTeam = teamManager.getTeam();
        teamAdapter.rebuildDisplayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets take the dialog path in onCreateDialog, so only phones inflate the inline layout
        // here; both paths end with bindViews and then setupLists.
        if(AppPreferences.getInstance(getActivity()).isFromTablet())
            return super.onCreateView(inflater, container, savedInstanceState);

        inflateView(inflater, container, R.layout.feed_selection_fragment, "Feed Selection");

        getActivity().setTitle(getActivity().getResources().getString(R.string.feeds));

        bindViews(getRootView());

        setupLists();
        return getRootView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Mirror of onCreateView: the dialog is built only on tablets, with its views bound inside
        // the dialog_view container.
        if(AppPreferences.getInstance(getActivity()).isFromTablet()) {
            Dialog dialog = createDialog(R.layout.feed_selection_fragment);
            bindViews(dialog.findViewById(R.id.dialog_view));

            setupLists();
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected void loadData() {
        // Index 0 is the "My feed" entry after loading, whether the fetch succeeds or throws;
        // onLeagueClicked and logFeedSelection rely on that.
        try {
            leagues = teamManager.getLeagues();
            // add the "My feed" entry at the top
            LeagueOrCup menItem = new LeagueOrCup(getActivity().getResources().getString(R.string.my_feed));
            leagues.add(0, menItem);

        } catch (Exception e) {
            // Any exception leaves a list holding only the "My feed" entry, so the picker still
            // offers one choice.
            leagues = new ArrayList<LeagueOrCup>();
            leagues.add(new LeagueOrCup(getString(R.string.my_feed)));
        }
    }

    @Override
    protected void createAdapters() {
        leagueAdapter = new LeagueListAdapter(activity, leagues);
    }

    @Override
    protected void performLeagueClick(int position) {
        // Simulates a tap with no view and id 0, which goes through the list's item click
        // listener.
        leagueList.performItemClick(null, position, 0);
    }

    @Override
    protected void onLeagueClicked(int position) {
        logFeedSelection(position);

        leagueAdapter.setSelectedPosition(position);
        leagueAdapter.notifyDataSetChanged();

        // Position 0 is "My feed" and shows the team adapter's own expanded display list; any
        // other position shows that league's teams.
        if (position != 0) {
            teamAdapter.setExpanded(false);
            teams = new ArrayList<LeagueTeamItem>(LeagueTeamItem.convertToLeagueTeamItemList(leagues.get(position).getTeams()));
            LeagueOrCupInformation leagueInfo = leagues.get(position).getLeagueInformation();
            LeagueTeamItem coverageItem = new LeagueTeamItem(leagueInfo.getId(), leagueInfo.getName(),
                    getString(R.string.league_overview), leagues.get(position).getLeagueInformation().getLogoUrl(), leagueInfo.getSupportedLanguages());
            // An overview item built from the league's id, name, logo and languages goes first.
            // For example, a league with 10 teams gives 11 rows, and row 0 is the overview.
            teams.add(0, coverageItem);
        } else {
            teamAdapter.setExpanded(true);
            teams = teamAdapter.getDisplayItems();
        }
        teamAdapter.setItems(teams);

        // Setting the adapter again makes the list read the replaced items.
        teamList.setAdapter(teamAdapter);
    }

    @Override
    protected void onTeamClicked(int position) {
        // On tablets a team click does not reach the listener.
        if(!AppPreferences.getInstance(activity).isFromTablet())
            listener.onLeagueSelected(teamAdapter.getTeamAt(position));
    }

    private void logFeedSelection(int position) {
        if(position == 0) {
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.MY_FEEDS);
        } else {
            AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.LEAGUE);
        }
    }

    /**
     * Creates the fragment lazily and returns the same instance until it is destroyed.
     */
    public static FeedSelectionFragment getInstance() {
        if(instance == null)
            instance = new FeedSelectionFragment();
        return instance;
    }

    @Override
    public void onStop() {
        // Changes are saved before the listener is told that the picker closed.
        teamAdapter.saveChanges();
        listener.onFeedSelectionClosed();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Only the current shared instance clears the field, so destroying an older fragment
        // cannot drop a newer one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
