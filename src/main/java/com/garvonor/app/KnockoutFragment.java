/*
 * Shows one round of a cup knockout as a list of matches. newInstance stores the round as JSON in
 * the arguments, and onCreateView reads it back, builds the adapter and installs a click handler
 * that differs between tablets and phones. The host activity must implement both
 * MatchSelectionListener and FeedActionListener, because onAttach casts it to each. Each row shows
 * the home team on top and the away team below, with logos and scores, plus a bottom line with the
 * winner, a live label or the start date.
 */
package com.garvonor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvonor.app.interfaces.FeedActionListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.model.Knockouts;
import com.garvonor.data.model.Match;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KnockoutFragment extends Fragment {

    /**
     * Filled in onCreateView from the arguments; every adapter method reads its match list, so the
     * adapter is only used after that.
     */
    private Knockouts.CupKnockout.Level knockoutLevel = null;
    private Gson gson;
    private ListView listView;
    private KnockoutMatchAdapter adapter;
    private BaseMatchesFragment.MatchSelectionListener matchListener;
    private FeedActionListener matchSelector;

    public static Fragment newInstance(Knockouts.CupKnockout.Level knockoutLevel) {
        KnockoutFragment fragment = new KnockoutFragment();
        // Only this instance gets a Gson here. onCreateView creates its own, because a recreated
        // fragment does not go through newInstance.
        fragment.gson = new Gson();
        Bundle args = new Bundle(1);
        args.putString("knockout", fragment.gson.toJson(knockoutLevel));
        fragment.setArguments(args);
        return fragment;
    }

    public KnockoutFragment() {
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
        // If the host does not implement both interfaces, attaching throws ClassCastException.
        this.matchListener = (BaseMatchesFragment.MatchSelectionListener) activity;
        this.matchSelector = (FeedActionListener) activity;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.knockout_list_layout, container, false);
        TypefaceManager typefaceManager = TypefaceManager.getInstance(this.getActivity());
        typefaceManager.applyToView(root);

        gson = new Gson();
        Bundle args = getArguments();
        Type type = new TypeToken<Knockouts.CupKnockout.Level>() {
        }.getType();
        knockoutLevel = gson.fromJson(args.getString("knockout"), type);

        adapter = new KnockoutMatchAdapter();
        listView = (ListView) root.findViewById(R.id.recycler_view);
        listView.setAdapter(adapter);

        // On tablets a match with teams opens directly through matchSelector, and a match without
        // teams shows a toast instead. On phones the click is passed to matchListener.
        if (AppPreferences.getInstance(getActivity()).isFromTablet())
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Match match = (Match) adapter.getItem(position);

                    if (match.hasTeams()) {
                        matchSelector.showMatch(match);
                    } else {
                        Context context = getActivity();
                        Toast.makeText(context, context.getString(R.string.match_without_teams), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Match match = (Match) adapter.getItem(position);

                    // options stays null for a match without teams, and it is still passed on to
                    // onMatchOpened.
                    String[] options = null;
                    if (match.hasTeams()) {
                        options = AppUtils.buildMatchArg(Integer.toString(match.getMatchId()), match.getStartTimeInUnixTime(), "MATCH_FROM_KNOCKOUTS");
                    }

                    matchListener.onMatchOpened(options, false);
                }
            });
        }

        return root;
    }

    /**
     * Holds the views of the three parts of a row: home (upper), away (lower) and the winner or
     * status line.
     */
    private static class KnockoutRowHolder {
        public ImageView upperFlag;
        public TextView upperName;
        public TextView upperScore;
        public TextView upperPenalties;

        public ImageView lowerFlag;
        public TextView lowerName;
        public TextView lowerScore;
        public TextView lowerPenalties;

        public ImageView winnerFlag;
        public TextView winnerName;
    }

    private class KnockoutMatchAdapter extends BaseAdapter {

        public int getCount() {
            return knockoutLevel.getMatches().size();
        }

        public Object getItem(int position) {
            return knockoutLevel.getMatches().get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView);
        }

        private View getRowView(int position, View convertView) {
            KnockoutRowHolder holder;
            // The typeface is applied when a row is created and again after every bind below.
            if (convertView == null) {
                holder = new KnockoutRowHolder();
                convertView = createRowViews(holder);
                TypefaceManager typefaceManager = TypefaceManager.getInstance(getActivity());
                typefaceManager.applyToView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (KnockoutRowHolder) convertView.getTag();
            }
            bindMatch(position, holder, knockoutLevel.getMatches().get(position));
            TypefaceManager typefaceManager = TypefaceManager.getInstance(getActivity());
            typefaceManager.applyToView(convertView);

            return convertView;
        }

        private View createRowViews(KnockoutRowHolder holder) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.knockout_row, null);

            holder.upperFlag = (ImageView) convertView.findViewById(R.id.upper_flag);
            holder.upperName = (TextView) convertView.findViewById(R.id.upper_name);
            holder.upperScore = (TextView) convertView.findViewById(R.id.upper_score);
            holder.upperPenalties = (TextView) convertView.findViewById(R.id.upper_penalties);

            holder.lowerFlag = (ImageView) convertView.findViewById(R.id.lower_flag);
            holder.lowerName = (TextView) convertView.findViewById(R.id.lower_name);
            holder.lowerScore = (TextView) convertView.findViewById(R.id.lower_score);
            holder.lowerPenalties = (TextView) convertView.findViewById(R.id.lower_penalties);

            holder.winnerFlag = (ImageView) convertView.findViewById(R.id.winner_flag);
            holder.winnerName = (TextView) convertView.findViewById(R.id.winner_name);
            return convertView;
        }

        private void bindMatch(int position, KnockoutRowHolder holder, Match m) {
            holder.upperName.setText(m.getHome());
            holder.lowerName.setText(m.getAway());
            ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
            // Each logo load has its own try block, so a failure on one side logs that team's name
            // and the other side is still loaded.
            try {
                imageLoader.loadImage(m.getHomeLogo(), holder.upperFlag, getActivity().getAssets());
            } catch (Exception e) {
                AppUtils.logMissingLogo(m.getHome());
            }
            try {
                imageLoader.loadImage(m.getAwayLogo(), holder.lowerFlag, getActivity().getAssets());
            } catch (Exception e) {
                AppUtils.logMissingLogo(m.getAway());
            }
            // A status starting with "finished" uses the result layout; any other status is shown
            // as upcoming or live.
            if (m.getStatus().startsWith("finished")) {
                bindFinishedMatch(holder, m);
            } else {
                bindUpcomingMatch(holder, m);
            }
        }

        /**
         * Dashes stand in for scores, and the winner flag and penalties are hidden. This matters
         * because a recycled row may come from a finished match that showed them.
         */
        private void bindUpcomingMatch(KnockoutRowHolder holder, Match m) {
            holder.upperScore.setText(" - ");
            holder.lowerScore.setText(" - ");
            if (m.isMatchInProgress()) {
                holder.winnerName.setText(getResources().getString(R.string.live_match));
            } else {
                String text = formatMatchDate(m);
                holder.winnerName.setText(text);
            }
            holder.winnerFlag.setVisibility(View.GONE);
            holder.upperPenalties.setVisibility(View.GONE);
            holder.lowerPenalties.setVisibility(View.GONE);
        }

        private void bindFinishedMatch(KnockoutRowHolder holder, Match m) {
            // A non-null penalty score shows each side's penalties in brackets next to its score,
            // for example "1" with "(4)".
            if (m.getPenaltyScore() != null) {
                setScoreText(holder.upperScore, holder.upperPenalties, m.getHomePenalties(), m.getHomeScore());
                setScoreText(holder.lowerScore, holder.lowerPenalties, m.getAwayPenalties(), m.getAwayScore());
            } else {
                // Hidden because a recycled row may still show penalties from an earlier match.
                holder.upperPenalties.setVisibility(View.GONE);
                holder.lowerPenalties.setVisibility(View.GONE);
                holder.upperScore.setText(m.getHomeScore());
                holder.lowerScore.setText(m.getAwayScore());
            }
            holder.winnerName.setText(m.isHomeWinner() ? m.getHome() : m.getAway());
            // Made visible again because the upcoming-match binding hides it on recycled rows.
            holder.winnerFlag.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
            try {
                imageLoader.loadImage(m.isHomeWinner() ? m.getHomeLogo() : m.getAwayLogo(), holder.winnerFlag, getActivity().getAssets());
            } catch (Exception e) {
                AppUtils.logMissingLogo(m.isHomeWinner() ? m.getHome() : m.getAway());
            }
        }

        private void setScoreText(TextView scoreTxt, TextView penaltyTxt, String penaltyPerSide, String scorePerSide) {
            penaltyTxt.setVisibility(View.VISIBLE);
            penaltyTxt.setText("(" + penaltyPerSide + ")");
            scoreTxt.setText(scorePerSide);
        }

        private String formatMatchDate(Match match) {
            // The start time, in seconds, is parsed as an int and widened to long before being
            // multiplied by 1000 to get milliseconds, so 1,000 seconds becomes 1,000,000 ms. The
            // date is formatted with a full month name using a Locale built from the team
            // manager's language.
            long startTime = Integer.parseInt(match.getStartTimeInUnixTime());
            Date d = new Date(startTime * 1000);
            String pattern = "MMMM dd yyyy";
            String teamString = Application.getTeamManager().getLanguage();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, new Locale(teamString));
            return simpleDateFormat.format(d);
        }

    }

}
