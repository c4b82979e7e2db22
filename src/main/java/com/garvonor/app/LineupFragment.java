/*
 * Shows both teams' lineups side by side in a list, with substitution icons and minutes next to
 * each player. newInstance stores the lineup, substitutions and overview as Gson JSON. onCreate
 * builds the adapter, which parses the lineup and substitutions; onCreateView parses the stream,
 * may add a betting row, then attaches the adapter. Each player row pairs the home and away player
 * at the same index, and bindLineupRow fills the names, numbers and substitution icons for both.
 * Rows 0 and 12 are headlines, so player indexes are shifted by one before row 12 and by two after
 * it.
 */
package com.garvonor.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvonor.app.common.AppUtils;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.LiveMatchDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.util.ArrayList;

public class LineupFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance; each onCreateView overwrites it from its
     * own arguments just before shouldShowLineups reads it.
     */
    public static boolean isHighlightsExist;
    /**
     * Loaded in onCreate from a string array; index 1 titles the second headline row.
     */
    private String headlines[];
    /**
     * Set in onAttach and cleared in onDestroy; the adapter and binders use it for the inflater,
     * resources and preferences.
     */
    private Activity activity;
    private LineupAdapter adapter;
    private LiveMatchDetails.Stream stream;

    /**
     * The Bundle size is only a hint; six entries are stored. Each call creates a new fragment.
     */
    public static LineupFragment newInstance(LiveMatchDetails match_details, int match_id, boolean confimed_lineup, boolean is_highlights_exist){
        LineupFragment instance = new LineupFragment();
        Gson gson = new Gson();
        Bundle b = new Bundle(2);
        // The keys written here are the ones read back by LineupAdapter, loadStream,
        // createHeadlineView and onCreateView, so renaming a key on one side breaks the other.
        b.putString("lineup", gson.toJson(match_details.getLineup()));
        b.putString("substitutions", gson.toJson(match_details.getSubstitutions()));
        b.putBoolean("IS_CONFIRMED_LINEUP", confimed_lineup);
        b.putBoolean("is_highlights_exist", is_highlights_exist);
        b.putString("match_overview", gson.toJson(match_details.getOverview()));
        b.putInt("match_id", match_id);

        instance.setArguments(b);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so activity is already set here.
        headlines = activity.getResources().getStringArray(R.array.match_page_lineups_strings);
        // The adapter is built before any view exists and reads the arguments in its constructor.
        adapter = new LineupAdapter();
    }

    private void loadStream() {
        Bundle args = getArguments();
        String streamJson = args.getString("match_overview");
        TypeToken<LiveMatchDetails.Stream> token = new TypeToken<LiveMatchDetails.Stream>() {
        };
        stream = new Gson().fromJson(streamJson, token.getType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.match_page_list_fragment, container, false);

        ListView list = (ListView) rootView.findViewById(R.id.match_page_list);

        loadStream();
        // Must be set before shouldShowLineups, which reads this static field.
        isHighlightsExist = getArguments().getBoolean("is_highlights_exist");
        if(shouldShowLineups()) {
            MatchBettingHelper.addBettingRow(inflater, rootView, list, "lineups", stream, getArguments().getInt("match_id"), getActivity(), false);
        }

        list.setAdapter(adapter);

        TypefaceManager typefaceManager = TypefaceManager.getInstance(getActivity());
        typefaceManager.applyToView(rootView);

        AppUtils.logViewCreated();

        return rootView;
    }

    private boolean shouldShowLineups() {
        // True only when the highlights flag passed to newInstance is false and the helper allows
        // betting for this stream and match id.
        return (!isHighlightsExist && MatchBettingHelper.shouldShowBetting(stream, getArguments().getInt("match_id")));
    }

    @Override
    public void onDestroy() {
        activity = null;
        super.onDestroy();
    }

    private class LineupAdapter extends BaseAdapter {

        /**
         * Each side's list is indexed by player slot; the longer list sets the row count.
         */
        private LiveMatchDetails.LineUp lineup;
        private LiveMatchDetails.Substitutions substitutions;

        public LineupAdapter() {
            Gson gson = new Gson();
            String lineUpJson = getArguments().getString("lineup");
            lineup = new Gson().fromJson(lineUpJson, LiveMatchDetails.LineUp.class);
            substitutions = gson.fromJson(getArguments().getString("substitutions"), LiveMatchDetails.Substitutions.class);
        }

        @Override
        public int getCount() {
            // Example: 11 home and 12 away players give 12 + 2 = 14 rows, with headlines at 0 and
            // 12 and players in the rest. A null lineup, from a missing or JSON-null argument,
            // gives an empty list.
            return lineup == null ? 0 : Math.max(lineup.getAway().size(), lineup.getHome().size()) +2; //'+2' is for the headlines
        }

        @Override
        public Object getItem(int position) {
            return getLineupData(position);
        }

        /**
         * Returns a home/away pair for one data index; a side with fewer players leaves its slot
         * null, which bindPlayerName hides. Example: index 11 with 11 home and 12 away players
         * gives {null, away[11]}.
         */
        public LiveMatchDetails.LineUp.LineupData[] getLineupData(int position) {
            LiveMatchDetails.LineUp.LineupData[] lineupData = new LiveMatchDetails.LineUp.LineupData[2];
            if (position < lineup.getHome().size()) {
                lineupData[0] = lineup.getHome().get(position);
            }

            if (position < lineup.getAway().size()) {
                lineupData[1] = lineup.getAway().get(position);
            }

            return lineupData;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Separates the two headline rows from player rows so the ListView only hands back a
            // convertView of the matching kind; getViewTypeCount must stay at 2 to match.
            if (position == 12 || position == 0) {
                return 1; //headline
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View rowView;

            if (position == 0) {
                rowView = createHeadlineView(inflater);
            } else if (position == 12) {
                rowView = inflater.inflate(R.layout.match_lineup_headline_row, null);
                TextView txt = (TextView) rowView.findViewById(R.id.headline);
                txt.setText(headlines[1]);
            } else {
                // Only player rows reuse convertView, and the view type keeps headline views out
                // of this branch, so the tag is always a LineupHolder.
                LineupHolder holder;
                if (convertView == null) {
                    rowView = inflater.inflate(R.layout.match_lineup_row, null);
                    holder = new LineupHolder();
                    bindHolderViews(rowView,holder);
                    rowView.setTag(holder);
                } else {
                    rowView = convertView;
                    holder = (LineupHolder) rowView.getTag();
                }

                LiveMatchDetails.LineUp.LineupData[] lineupData;
                // Removes the headline offsets: rows 1–11 map to data 0–10, and row 13 onward maps
                // to data 11 onward.
                if (position > 12) { //rows after the second headline
                    lineupData = getLineupData(position-2);
                } else {
                    lineupData = getLineupData(position-1);
                }

                bindLineupRow(lineupData,holder,substitutions);
            }

            return rowView;
        }

        private View createHeadlineView(LayoutInflater inflater) {
            View rowView = inflater.inflate(R.layout.match_lineup_headline_row, null);
            TextView txt = (TextView) rowView.findViewById(R.id.headline);
            txt.setText(headlines[0]);
            // The title depends only on the confirmed flag from newInstance and is shown
            // upper-cased.
            if (getArguments().getBoolean("IS_CONFIRMED_LINEUP")) {
                txt.setText(getActivity().getResources().getString(R.string.confirmed_lineup).toUpperCase());
            } else {
                txt.setText(getActivity().getResources().getString(R.string.probable_lineup).toUpperCase());
            }
            return rowView;
        }
    }

    /**
     * Runs once per inflated row; the holder is kept in the view's tag, so reused rows skip these
     * lookups.
     */
    private void bindHolderViews(View convertView,LineupHolder holder) {
        holder.homeNumber = (TextView) convertView.findViewById(R.id.home_team_player_number);
        holder.homeName = (TextView) convertView.findViewById(R.id.home_team_player_name);
        holder.awayNumber = (TextView) convertView.findViewById(R.id.away_team_player_number);
        holder.awayName = (TextView) convertView.findViewById(R.id.away_team_player_name);

        holder.homeSubMinute = (TextView) convertView.findViewById(R.id.home_team_sub_minute);
        holder.awaySubMinute = (TextView) convertView.findViewById(R.id.away_team_sub_minute);
        holder.homeSubImage = (ImageView) convertView.findViewById(R.id.home_team_sub_img);
        holder.awaySubImage = (ImageView) convertView.findViewById(R.id.away_team_sub_img);
        holder.homeSubAgainMinute = (TextView) convertView.findViewById(R.id.home_team_sub_again_minute);
        holder.awaySubAgainMinute = (TextView) convertView.findViewById(R.id.away_team_sub_again_minute);
        holder.homeSubAgainImage = (ImageView) convertView.findViewById(R.id.home_team_sub_again_img);
        holder.awaySubAgainImage = (ImageView) convertView.findViewById(R.id.away_team_sub_again_img);
    }

    private class LineupHolder {
        TextView homeNumber;
        TextView homeName;
        TextView awayNumber;
        TextView awayName;

        TextView homeSubMinute;
        TextView awaySubMinute;
        ImageView homeSubImage;
        ImageView awaySubImage;
        TextView homeSubAgainMinute;
        TextView awaySubAgainMinute;
        ImageView homeSubAgainImage;
        ImageView awaySubAgainImage;
    }

    /**
     * Sizes both name labels, fills names and numbers, hides all eight substitution views, then
     * walks every home and away substitution to show icons matching this row's players. Hiding
     * first is needed because a recycled row still carries the previous row's icons. Example: a
     * 1080 px screen gives 270 px name labels on a phone and 135 px on a tablet.
     */
    private void bindLineupRow(LiveMatchDetails.LineUp.LineupData[] lineupData,LineupHolder holder, LiveMatchDetails.Substitutions substitutions) {
        int width;
        if (AppPreferences.getInstance(getActivity()).isFromTablet()) {
            width = AppPreferences.getInstance(activity).getScreenWidth() / 8;
        } else {
            width = AppPreferences.getInstance(activity).getScreenWidth() / 4;
        }
        holder.awayName.setWidth(width);
        holder.homeName.setWidth(width);

        String homeplayerName = bindPlayerName(holder.homeName, holder.homeNumber, lineupData[0]);
        String awayplayerName = bindPlayerName(holder.awayName, holder.awayNumber, lineupData[1]);

        holder.homeSubImage.setVisibility(View.GONE);
        holder.awaySubImage.setVisibility(View.GONE);
        holder.homeSubMinute.setVisibility(View.GONE);
        holder.awaySubMinute.setVisibility(View.GONE);
        holder.homeSubAgainImage.setVisibility(View.GONE);
        holder.awaySubAgainImage.setVisibility(View.GONE);
        holder.awaySubAgainMinute.setVisibility(View.GONE);
        holder.homeSubAgainMinute.setVisibility(View.GONE);

        //checking for substitutions
        ArrayList<String> subbedInPlayers = new ArrayList<>();

        // Substitution icons appear only when both teams' substitution lists are present.
        if (substitutions.getHome() != null && substitutions.getAway() != null) {
            //Home team
            for (int i = 0; i < substitutions.getNumOfHomeSubs(); i++) {
                bindSubstitution(holder, substitutions, homeplayerName, subbedInPlayers, i, true);
            }

            //Away team
            for (int i = 0; i < substitutions.getNumOfAwaySubs(); i++) {
                bindSubstitution(holder, substitutions, awayplayerName, subbedInPlayers, i, false);
            }
        }
    }

    /**
     * type is the code base, 0 for home and 3 for away; adding 1 for on, 2 for off and 3 for off
     * after coming on gives the codes used by showSubstitutionMinute. Example: an away player who
     * came on and later went off gets 3 + 1 = 4, then 3 + 3 = 6. Only the substitution names are
     * trimmed here; playername is already trimmed by bindPlayerName.
     */
    private void bindSubstitution(LineupHolder holder, LiveMatchDetails.Substitutions substitutions, String playername, ArrayList<String> arrayList, int position, boolean isHome) {

        int type = 0;
        String minute;
        LiveMatchDetails.Substitutions.SubstitutionData sub;
        if (isHome) {
            type = 0;
            // The minute is followed by a backtick, so 67 shows as 67`.
            minute = substitutions.getHome().get(position).getMinute() + "`";
            sub = substitutions.getHome().get(position);
        } else {
            type = 3;
            minute = substitutions.getAway().get(position).getMinute() + "`";
            sub = substitutions.getAway().get(position);
        }

        if (playername != null) {
            // The on-check runs first, so the off-again case is found only when the player's on
            // entry comes earlier in the list.
            if (playername.equals(sub.getPlayerIn().trim())) { //Sub In
                arrayList.add(playername);
                showSubstitutionMinute(type + 1, minute, holder);
            } else if (playername.equals(sub.getPlayerOut().trim())) {//Sub out
                if (arrayList.contains(playername)) { //same player out again
                    showSubstitutionMinute(type + 3, minute, holder);
                } else {
                    showSubstitutionMinute(type + 2, minute, holder);
                }
            }
        }
    }

    /**
     * Shows or hides one side's name and number. It returns the full trimmed name for substitution
     * matching, or an empty string when that side has no player at this index. A multi-word name
     * is shown as its first letter, a dot and a space, then the rest from the first space on, that
     * space included: 'Aaa Bbb' shows as 'A.  Bbb'.
     */
    private String bindPlayerName(TextView name, TextView number, LiveMatchDetails.LineUp.LineupData data) {
        String playername = "";
        if (data != null) {
            playername = data.getPlayer().trim();
            name.setVisibility(View.VISIBLE);
            number.setVisibility(View.VISIBLE);

            String tmp;
            if (playername.contains(" ")) {
                tmp = playername.charAt(0) + ". " + playername.substring(playername.indexOf(' '));
            } else {
                tmp = playername;
            }

            number.setText(data.getNumber());
            name.setText(tmp);
        } else {
            name.setVisibility(View.GONE);
            number.setVisibility(View.GONE);
        }
        return playername;
    }


    /**
     * Codes 1 and 2, and 4 and 5, share each side's first slot, so a later call in the loop
     * replaces its icon and minute; codes 3 and 6 use the second slot. Any other code is ignored.
     */
    private void showSubstitutionMinute(int position, String minute, LineupHolder holder) {
        //position: 1- home sub in , 2- home sub out, 3- home sub out again ,4- away sub in, 5- away sub out, 6- away sub out again
        switch (position) {
            case 1:
                holder.homeSubImage.setImageResource(R.drawable.icn_lineup_sub_in);
                holder.homeSubMinute.setText(minute);
                holder.homeSubImage.setVisibility(View.VISIBLE);
                holder.homeSubMinute.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.homeSubImage.setImageResource(R.drawable.icn_lineup_sub_out);
                holder.homeSubMinute.setText(minute);
                holder.homeSubImage.setVisibility(View.VISIBLE);
                holder.homeSubMinute.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.homeSubAgainImage.setImageResource(R.drawable.icn_lineup_sub_out);
                holder.homeSubAgainMinute.setText(minute);
                holder.homeSubAgainImage.setVisibility(View.VISIBLE);
                holder.homeSubAgainMinute.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.awaySubImage.setImageResource(R.drawable.icn_lineup_sub_in);
                holder.awaySubMinute.setText(minute);
                holder.awaySubImage.setVisibility(View.VISIBLE);
                holder.awaySubMinute.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.awaySubImage.setImageResource(R.drawable.icn_lineup_sub_out);
                holder.awaySubMinute.setText(minute);
                holder.awaySubImage.setVisibility(View.VISIBLE);
                holder.awaySubMinute.setVisibility(View.VISIBLE);
                break;
            case 6:
                holder.awaySubAgainImage.setImageResource(R.drawable.icn_lineup_sub_out);
                holder.awaySubAgainMinute.setText(minute);
                holder.awaySubAgainImage.setVisibility(View.VISIBLE);
                holder.awaySubAgainMinute.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
