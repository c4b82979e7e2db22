/*
 * Shows one page of a team picker: a grid of the teams in the league or cup at sectionIndex, taken
 * from the hosting ChooseTeamActivity, which supplies getLeagues, startAndFinish and
 * setProgressVisible. A tap checks language support and may ask for confirmation; selectTeam then
 * picks the route. A user without an account selects the team locally and moves on. A user
 * choosing their current team re-selects it and opens the main screen. A user switching teams runs
 * SwitchTeamTask, which calls the client in the background and then opens the main screen or shows
 * an error toast.
 */
package com.garvonor.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.LeagueOrCup;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import java.util.List;
import java.util.Locale;

public class ChooseTeamFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView from Application, so it is null until the view exists.
     */
    private GarvonorClient dataManager;
    private TeamAdapter adapter;
    /**
     * Read from the host activity; the adapter reports a count of 0 while it is null.
     */
    private List<LeagueOrCup> leaguesOrCups = null;
    private Account account;
    /**
     * This page's team list, cached in onCreateView. getView reads from it, while getCount and
     * getItem re-read through leaguesOrCups.
     */
    private List<Team> teams;
    private int sectionIndex;

    /**
     * sectionIndex is kept in a field and in the arguments bundle.
     */
    public static Fragment newInstance(int sectionNumber) {
        ChooseTeamFragment fragment = new ChooseTeamFragment();
        fragment.sectionIndex = sectionNumber;
        Bundle args = new Bundle();
        // The bundle copy lets onCreateView restore sectionIndex when the system recreates the
        // fragment, because the field set above is not kept across recreation.
        args.putInt("section_index", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_team_fragment_for_view_pager, container, false);
        TypefaceManager.getInstance(getActivity()).applyToView(view);
        dataManager = Application.getTeamManager();
        // The cast requires the host to be a ChooseTeamActivity; any other host throws
        // ClassCastException here.
        leaguesOrCups = ((ChooseTeamActivity)getActivity()).getLeagues();
        // Read back from the arguments, replacing the field; it must be a valid index into
        // leaguesOrCups.
        sectionIndex = getArguments().getInt("section_index");
        teams = leaguesOrCups.get(sectionIndex).getTeams();
        adapter = new TeamAdapter();
        GridView grid = (GridView) view.findViewById(R.id.teams_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        AppUtils.logViewCreated();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter shows, so the tapped cell and the selected
        // team match.
        final Team team = leaguesOrCups.get(sectionIndex).getTeams().get(position);
        // Teams whose content exists in the app language are selected at once; the others first
        // ask for confirmation.
        if (Application.isTeamSupportLang(team)){
            AnalyticsTracker.getInstance().trackEventWithLabel("Select Team", "user selected team", team.getName());
            Crashlytics.log("team.getSupportedLanguages(): " + team.getSupportedLanguages().toString());
            selectTeam(team);
        }
        else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            String contentNotAvailable = getActivity().getResources().getString(R.string.content_not_availabe);
            // The format string receives the team name; Locale.US keeps the formatting the same on
            // any device locale.
            contentNotAvailable = String.format(Locale.US, contentNotAvailable, team.getName());
            dialog.setTitle(getString(R.string.alert));
            dialog.setMessage(contentNotAvailable);
            dialog.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This label carries the app language as well as the team name.
                    AnalyticsTracker.getInstance().trackEventWithLabel("Select Team", "user selected unsupported team", dataManager.getLanguage() + " - " + team.getName());
                    selectTeam(team);
                }
            });
            // Answering No does nothing: the dialog closes and no team is selected.
            dialog.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    private void selectTeam(final Team team) {
        if (dataManager.hasAccount()) {
            account = dataManager.getAccount();
            String userTeamId = account.getTeam().getId();
            final String userTeamName = account.getTeam().getName();
            // The ids are compared with equals, so tapping the user's current team skips the
            // confirmation and goes to the local re-select below.
            if (!userTeamId.equals(team.getId())) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(getResources().getString(R.string.confirm_switch_teams, userTeamName, team.getName()));
                dialog.setCancelable(true);
                dialog.setNegativeButton(getActivity().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setPositiveButton(getActivity().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch passes true to selectTeam and runs on SwitchTeamTask's
                        // background thread; handleAccount continues on the UI thread.
                        new SwitchTeamTask().execute(team);
                    }
                });
                dialog.show();
            } else {
                // A failure in selectTeam is ignored, and the main screen opens anyway.
                try {
                    dataManager.selectTeam(team, false);
                } catch (Exception e) {
                }
                openMainActivity();
            }
        } else {
            try {
                dataManager.selectTeam(team, false);
                // The app name resource alone decides the route: when it equals the string tested
                // here, the main screen opens; otherwise ConnectActivity opens. If selectTeam
                // throws, neither screen opens.
                if (getResources().getString(R.string.app_name).equals("MFootball News")) {
                    openMainActivity();
                } else {
                    Intent intent = new Intent(getActivity(), ConnectActivity.class);
                    ((ChooseTeamActivity) getActivity()).startAndFinish(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Backs the grid with the teams of the current section. Every item id is 0, so the grid cannot
     * tell items apart by id.
     */
    private class TeamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return leaguesOrCups == null ? 0 : leaguesOrCups.get(sectionIndex).getTeams().size();
        }

        @Override
        public Object getItem(int position) {
            return leaguesOrCups.get(sectionIndex).getTeams().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeamViewHolder holder;
            // Each row is inflated once and then reused; the holder stored in the view tag avoids
            // repeated findViewById calls.
            if (convertView == null) {

                holder = new TeamViewHolder();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_select_favorite_team, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.team_name);
                holder.logoView = (ImageView) convertView.findViewById(R.id.team_logo);
                convertView.setTag(holder);


            } else {
                holder = (TeamViewHolder) convertView.getTag();
            }

            if (leaguesOrCups != null) {
                Team team = teams.get(position);
                holder.nameView.setText(team.getNick());
                ImageLoader loader = ImageLoader.getInstance(getActivity());
                // A NullPointerException while loading the logo is caught and reported through
                // AppUtils with the team name; the row still shows the nickname.
                try {
                    loader.loadImage(team.getLogoUrl(), holder.logoView,getActivity().getAssets());
                } catch (NullPointerException e) {
                    AppUtils.logMissingLogo(team.getName());
                }
            }
            // The typeface is applied on every bind, reused rows included.
            TypefaceManager.getInstance(getActivity()).applyToView(convertView);
            return convertView;
        }
    }

    /**
     * Shows the host's progress indicator, switches teams in the background and returns the new
     * Account, or null if the client threw. handleAccount then opens the main screen, or hides the
     * progress and shows a connection error.
     */
    private class SwitchTeamTask extends AsyncTask<Team, Void, Account> {

        @Override
        protected void onPreExecute() {
            ((ChooseTeamActivity)getActivity()).setProgressVisible(true);
            super.onPreExecute();
        }
        @Override
        protected Account doInBackground(Team... teams) {
            return fetchAccount(teams);
        }

        @Override
        protected void onPostExecute(Account account) {
            handleAccount(account);
        }

        protected Account fetchAccount(Team... teams) {
            Account account = null;
            try {
                // Only the first team passed to execute is used.
                account = dataManager.selectTeam(teams[0], true);
            } catch (Exception e) {

            }

            return account;
        }

        protected void handleAccount(Account account) {

            super.onPostExecute(account);

            if (account != null) {
                openMainActivity();
            } else {
                ((ChooseTeamActivity)getActivity()).setProgressVisible(false);
                String str = getActivity().getResources().getString(R.string.cant_connect_to_server);
                // The connection-error template is filled with the fixed code 102 under Locale.US.
                str = String.format(Locale.US, str, "102");
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class TeamViewHolder {
        public TextView nameView;
        public ImageView logoView;
    }

    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one;
        // the user_switched_fav_team extra is set to true for it to read.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("user_switched_fav_team", true);
        ((ChooseTeamActivity)getActivity()).startAndFinish(intent);
    }
}
