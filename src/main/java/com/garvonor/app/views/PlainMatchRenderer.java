/*
 * Binds the match row without betting. An upcoming match shows its formatted start time with vs.
 * Other matches show the score with either the live status or the previous-match label. Logos and
 * names are never hidden here.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.quantum.ftb90.R;

public class PlainMatchRenderer extends MatchFeedRenderer {
    public PlainMatchRenderer(Context context) {
        this.context = context;
    }

    @Override
    protected void bindMatch(final MatchViewHolder holder, MatchDataItem item) {
        Match match = item.getMatch();
        MatchBettingHelper.setTeamLabel(holder.homeNameText, match.getHome(), match.getHomeNick());
        MatchBettingHelper.setTeamLabel(holder.awayNameText, match.getAway(), match.getAwayNick());
        loadLogos(holder.homeLogo, holder.awayLogo, match);

        if (match.isPreviousMatch()) {
            showPreviousMatch(holder, match);
        } else {
            showNextMatch(holder, match);
        }
    }

    private void showNextMatch(final MatchViewHolder holder, Match match) {
        holder.statusText.setText(context.getString(R.string.next_match));
        holder.dateText.setText(MatchFeedRenderer.formatMatchDate(match));
        holder.dateText.setTextColor(context.getResources().getColor(R.color.match_feed_date));
        holder.scoreText.setVisibility(View.GONE);
        holder.vsText.setVisibility(View.VISIBLE);
        // Runs for upcoming matches too, so a recycled row drops any penalty line and score lift
        // left by an earlier match.
        showPenalties(holder, match);
    }

    private void showPreviousMatch(final MatchViewHolder holder, Match match) {
        // getMatchStatus reads matchItem, which bind set to this item just before bindMatch. This
        // branch therefore shows live status only for a match still in progress.
        if (getMatchStatus() == "Live Match") {
            showLiveStatus(holder, match);
        } else {
            holder.statusText.setText(context.getString(R.string.previous_match));
            // Clears the date, since a finished match shows no time or minute.
            holder.dateText.setText("");
        }
        holder.dateText.setTextColor(context.getResources().getColor(R.color.text_active));
        holder.scoreText.setVisibility(View.VISIBLE);
        holder.scoreText.setText(match.getScore());
        holder.vsText.setVisibility(View.GONE);
        showPenalties(holder, match);
    }

    public FeedViewHolder createViewHolder(ViewGroup parent, DetailActionListener clickListener) {
        // Inflated against the parent without attaching it, so the row gets the list's layout
        // parameters.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_match_row, parent, false);
        MatchViewHolder holder = new MatchViewHolder(rootView, clickListener);
        return holder;
    }
}
