/*
 * Shows one team's matches as a list whose row 0 is a header for the team and whose later rows
 * each map to matches[row - 1]. The team starts as the team manager's team and changes only
 * through the picker that row 0 opens, which calls setSelectedTeam and so reload. Each reload
 * fetches on a pool thread, trying the network and then the cache, and swaps in a fresh match list
 * on the UI thread before notifying the adapter. The bind methods then shape each row: a header
 * with name and logo, or a match row with a date badge and its status.
 */
package com.garvonor.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvonor.data.ApiClient;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.Team;
import com.garvonor.data.model.TeamMatches;
import com.quantum.ftb90.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The "by team" tab of the matches screen: a header row with the team (the user's team until
 * another is picked in the team picker the row opens) over all its matches of the season, network
 * first, then the cache.
 */
public class MatchesByTeamFragment extends BaseMatchesFragment {

    /**
     * Kept across readArguments calls once set, so a picked team is not overwritten by the
     * default.
     */
    private Team team;
    /**
     * Empty until the first load finishes, so the list shows only the header row at first.
     */
    private List<Match> matches = new ArrayList<Match>();

    public static MatchesByTeamFragment newInstance(Bundle args) {
        MatchesByTeamFragment fragment = new MatchesByTeamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // The arguments bundle is not read; only a missing team is filled in.
        if (team == null) {
            team = Application.getTeamManager().getTeam();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches_for_view_pager, container, false);
        listView = (ListView) view.findViewById(R.id.recycler_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * The team row opens the team picker, which hands the chosen team back to setSelectedTeam.
     */
    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, matching isHeader and getListItem.
        if (position == 0) {
            TeamPickerDialog picker = TeamPickerDialog.getInstance();
            picker.setListener(this);
            picker.setSelectedTeam(team);
            picker.show(getFragmentManager(), "team_picker");
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    public void setSelectedTeam(Team selectedTeam) {
        team = selectedTeam;
        refresh();
    }

    public void refresh() {
        reload();
    }

    @Override
    protected void reload() {
        // The id must parse as an int, or NumberFormatException is thrown here on the calling
        // thread, before any task starts.
        final int teamId = Integer.parseInt(team.getId());
        new AsyncTask<Void, Void, TeamMatches>() {
            @Override
            protected TeamMatches doInBackground(Void... params) {
                // If the network call throws, the cache is tried. If both throw, the result is
                // null.
                try {
                    return Application.getTeamManager().getTeamMatches(teamId, ApiClient.FetchSource.FROM_NETWORK);
                } catch (Exception e) {
                    try {
                        return Application.getTeamManager().getTeamMatches(teamId, ApiClient.FetchSource.FROM_CACHE);
                    } catch (Exception e1) {
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(TeamMatches result) {
                // A new list replaces the old one, so a null result, or one with no match list,
                // leaves only the header.
                matches = new ArrayList<Match>();
                if (result != null && result.getTeamMatches() != null) {
                    for (TeamMatches.TeamMatch m : result.getTeamMatches()) {
                        matches.add(m.getMatch());
                    }
                }
                // onPostExecute runs on the UI thread, so the adapter is notified there.
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        // The header always adds one row. For example, 3 matches give 4 rows.
        return 1 + matches.size();
    }

    @Override
    protected boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    protected Match getMatch(int position) {
        // Row 0 has no match. Row 2 returns matches.get(1).
        return position == 0 ? null : matches.get(position - 1);
    }

    @Override
    public Object getListItem(int position) {
        return position == 0 ? team : matches.get(position - 1);
    }

    @Override
    protected void bindHeader(int position, HeaderHolder holder) {
        holder.title.setText(team.getName());
        // A NullPointerException raised while loading the logo is logged with the team name, and
        // the bind carries on.
        try {
            imageLoader.loadImage(team.getLogoUrl(), holder.logo, getActivity().getAssets());
        } catch (NullPointerException e) {
            com.garvonor.app.common.AppUtils.logMissingLogo(team.getName());
        }
    }

    @Override
    protected void bindMatchStatus(RowHolder holder, Match match, Calendar matchDate, int status) {
        // Both scores are set to a fixed 16sp size on every bind.
        holder.awayScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.homeScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // This class's bindRowState ignores its third argument.
        bindRowState(holder, status, false);
        bindTimeStatus(holder, match, matchDate, status);
    }

    @Override
    protected void bindRowState(RowHolder holder, int status, boolean beforeSelectedDay) {
        // 4 is the postponed state: its label stands in the time badge's place.
        holder.postponedText.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
        holder.timeText.setVisibility(status == 4 ? View.GONE : View.VISIBLE);
    }

    /**
     * The day of each match, since this list spans the season: "MMM d", e.g. "MAR 5".
     */
    @Override
    protected String getDateText(Match match) {
        // The start time string is in seconds, so it is scaled to milliseconds. A non-numeric
        // value throws NumberFormatException.
        Date date = new Date(Long.parseLong(match.getStartTimeInUnixTime()) * 1000L);
        // The pattern is formatted in the default locale and time zone, then upper-cased.
        return new SimpleDateFormat("MMM d").format(date).toUpperCase();
    }

    @Override
    protected void bindMatch(RowHolder holder, Match match) {
        // The match is not looked at: every row bound here gets the same finished badge, idle
        // colour and "FT" text.
        setBackground(holder.timeText, getActivity().getResources().getDrawable(R.drawable.matches_time_stat_ft));
        holder.timeText.setTextColor(getActivity().getResources().getColor(R.color.text_idle));
        holder.timeText.setText("FT");
    }
}
