/*
 * Renders a feed match row with a betting strip. An upcoming match gets a compact row with
 * abbreviations and badges. A live match that can still take a bet gets a live card. A finished
 * match, or a live one past the cutoff with no entry, shows only a status line. Each bind reloads
 * the saved bets, and a match that has an entry gets resetCard instead of a fresh card.
 * showNextMatch and showLiveMatch store the match's event data in eventTracker, which updateRow
 * and resetCard pass to MatchBettingHelper, so it must be built before either of them runs.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.quantum.ftb90.R;

import java.util.Hashtable;

/**
 * The renderer keeps a single holder and rowView: each new holder replaces them, and bindMatch
 * sets them to the row being bound, on which updateRow, resetCard, hideExtras and hideBadges act.
 */
public class BettingMatchRenderer extends MatchFeedRenderer {
    /**
     * Maps match id to a stored string and is reloaded from preferences on every bindMatch. Any
     * match with an entry takes the resetCard path, not updateRow.
     */
    public Hashtable<Integer, String> trackedMatches;
    /**
     * The container height in dp for upcoming-match rows, converted to pixels in showNextMatch.
     */
    public final int rowHeightDp = 35;
    /**
     * Rebuilt for upcoming matches and for live matches on the card path. The status-only path
     * leaves whatever the previous bind stored.
     */
    public MatchBettingHelper.MatchBetData eventTracker;
    public BettingMatchHolder holder;
    public View rowView;

    public class BettingMatchHolder extends MatchViewHolder {
        public TextView homeAbbrevText, awayAbbrevText;
        public FrameLayout tipContainer;
        public TextView timeText;
        public RelativeLayout bettingArea;
        public ImageView homeBadge, awayBadge;
        public TextView oddsText;
        public Button betHomeButton, betDrawButton, betAwayButton;
        public LinearLayout oddsRowOne, oddsRowTwo, oddsRowThree, bettingRow;
        public Button voteButton, infoButton;
        public TextView matchTimeText;
        public FrameLayout bottomBar;

        public BettingMatchHolder(View itemView, DetailActionListener clickListener) {
            super(itemView, clickListener);
            bindViews(itemView, this);
            // bindHolder finds the bet views through the renderer's rowView, not through itemView.
            // That is why the view constructor and createViewHolder both assign rowView before
            // they build a holder.
            bindHolder(this);
            TypefaceManager.getInstance(context).applyToView(itemView);
        }
    }

    /**
     * Wraps an existing row view at once, so the row methods such as updateRow and hideExtras work
     * without a feed bind.
     */
    public BettingMatchRenderer(Context context, View v) {
        this.context = context;
        rowView = v;
        holder = new BettingMatchHolder(v, null);
    }

    /**
     * The feed constructor: holders come later from createViewHolder.
     */
    public BettingMatchRenderer(Context context) {
        this.context = context;
    }

    @Override
    protected void bindMatch(final MatchFeedRenderer.MatchViewHolder holder, MatchDataItem item) {
        // Points the shared holder and rowView at this row before any method below touches them.
        // Without this, a recycled holder would be drawn with another row's views.
        this.holder = (BettingMatchHolder) holder;
        rowView = holder.itemView;
        // Read again on every bind, so a bet saved since the last bind changes which path this row
        // takes.
        trackedMatches = AppPreferences.getInstance(Application.getAppContext()).getFtb90UserBets();
        holder.containerLayout.setBackgroundColor(context.getResources().getColor(R.color.ftb90_match_view_top));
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
        eventTracker = new MatchBettingHelper.MatchBetData(match.getMatchId(), match.getHomeAbbrev(), match.getAwayAbbrev(), match.getStatus(), true, false, context);
        eventTracker.setTag("feed");
        eventTracker.setSource("next_match");
        // The cast requires the container's parent to be a LinearLayout. The height is forced to
        // rowHeightDp, converted by AppUtils.dpToPx.
        ViewGroup.LayoutParams lp = holder.containerLayout.getLayoutParams();
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
        llp.height = AppUtils.dpToPx(context, rowHeightDp);
        holder.containerLayout.setLayoutParams(llp);
        holder.statusText.setText(context.getString(R.string.next_match));
        holder.dateText.setText(MatchFeedRenderer.formatMatchDate(match));
        holder.dateText.setTextColor(context.getResources().getColor(R.color.match_feed_date));
        // Hides the score, vs, logos, names and team layout, because the betting strip shows the
        // abbreviations and badges in their place.
        hideMatchViews(holder);
        // A match with no entry gets a fresh card with badge logos. A match with an entry gets the
        // betting row rebound through resetCard.
        if (trackedMatches.get(match.getMatchId()) == null) {
            updateRow(match, false);
        } else {
            resetCard();
        }
    }

    private void showPreviousMatch(final MatchViewHolder holder, Match match) {
        if (match.isMatchInProgress()) {
            showLiveMatch(holder, match);
        } else {
            showStatus(holder, false);
        }
        holder.dateText.setTextColor(context.getResources().getColor(R.color.text_active));
        holder.scoreText.setVisibility(View.VISIBLE);
        holder.scoreText.setText(match.getScore());
        holder.vsText.setVisibility(View.GONE);
        holder.homeLogo.setVisibility(View.VISIBLE);
        holder.awayLogo.setVisibility(View.VISIBLE);
        holder.homeNameText.setVisibility(View.VISIBLE);
        holder.awayNameText.setVisibility(View.VISIBLE);
        holder.teamAndScoreLayout.setVisibility(View.VISIBLE);
        showPenalties(holder, match);
    }

    private void showLiveMatch(final MatchViewHolder holder, Match match) {
        // Betting on a live match closes once the current minute reaches the cutoff, but only when
        // the match has no entry. With cutoff 70, minute 75 and no entry, the row shows the plain
        // live status. At minute 60, or with an entry, it gets the live card. getCurrentMinute
        // must parse as an integer, or this throws NumberFormatException.
        if (Integer.parseInt(match.getCurrentMinute()) >= AppPreferences.getInstance(Application.getAppContext()).getFinalMinuteToBetOnLiveMatch() && trackedMatches.get(match.getMatchId()) == null) {
            showStatus(holder, true);
        } else {
            eventTracker = new MatchBettingHelper.MatchBetData(match.getMatchId(), match.getHomeAbbrev(), match.getAwayAbbrev(), match.getStatus(), true, true, context);
            eventTracker.setTag("feed");
            eventTracker.setSource("live_match");
            // The divider is looked up in rowView, which bindMatch has just set to this row.
            rowView.findViewById(R.id.divider).setVisibility(View.GONE);
            showLiveCard(match);
        }
        // Runs on both branches, so every live row shows the live label and the minute or HT.
        showLiveStatus(holder, match);
    }

    private void showLiveCard(Match match) {
        if (trackedMatches.get(match.getMatchId()) == null) {
            // The live card does not load badges, because updateRow skips the logos when
            // showPostMatch is true. Hiding them here keeps a recycled row from showing old
            // badges.
            hideBadges();
            updateRow(match, true);

        } else {
            resetCard();
        }
    }

    /**
     * The background is cleared and the betting parts are hidden. The date is cleared only for
     * finished matches, since showLiveStatus writes the minute into it right after the live case.
     */
    public void showStatus(final MatchViewHolder holder, boolean isLive) {
        holder.containerLayout.setBackgroundColor(Color.TRANSPARENT);
        if (isLive) {
            holder.statusText.setText(context.getString(R.string.live_match));
        } else {
            holder.statusText.setText(context.getString(R.string.previous_match));
            holder.dateText.setText("");
        }
        hideExtras();
    }

    public FeedViewHolder createViewHolder(ViewGroup parent, DetailActionListener clickListener) {
        // Sets rowView before creating the holder, so the holder's bindHolder finds the bet views
        // inside this new row.
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_match_row_betting, parent, false);
        BettingMatchHolder holder = new BettingMatchHolder(rowView, clickListener);
        return holder;
    }

    private void hideMatchViews(MatchViewHolder holder) {
        holder.scoreText.setVisibility(View.GONE);
        holder.vsText.setVisibility(View.GONE);
        holder.awayLogo.setVisibility(View.GONE);
        holder.homeLogo.setVisibility(View.GONE);
        holder.awayNameText.setVisibility(View.GONE);
        holder.homeNameText.setVisibility(View.GONE);
        holder.teamAndScoreLayout.setVisibility(View.GONE);
    }

    /**
     * showPostMatch true picks the live background and leaves the badges alone. false picks the
     * pre-vote background and loads both badge logos.
     */
    public void updateRow(Match match, Boolean showPostMatch) {
        holder.awayAbbrevText.setText(match.getAwayAbbrev());
        holder.homeAbbrevText.setText(match.getHomeAbbrev());
        MatchBettingHelper.bindMatchInfo(holder, eventTracker);
        if (showPostMatch) {
            MatchBettingHelper.setBackgroundCompat(context.getResources().getDrawable(R.drawable.widget_bg_live_before), rowView);
        } else {
            MatchBettingHelper.setBackgroundCompat(context.getResources().getDrawable(R.drawable.widget_bg_before_vote), rowView);
            loadLogos(holder.homeBadge, holder.awayBadge, match);

        }
    }

    /**
     * Rebinds the betting row from eventTracker with the flag false. This is the path for matches
     * that already have an entry in trackedMatches.
     */
    public void resetCard() {
        MatchBettingHelper.bindBettingRow(holder, eventTracker, false);
    }

    public void bindHolder(BettingMatchHolder holder) {
        // Runs before the assignment, so the bet views are found in rowView and stored in the
        // given holder.
        MatchBettingHelper.findBetViews(holder, rowView, context);
        this.holder = holder;
    }

    /**
     * Hides the time, betting area and betting row, and clears the bottom bar, so that only the
     * status line is left.
     */
    public void hideExtras() {
        holder.timeText.setVisibility(View.GONE);
        holder.bettingArea.setVisibility(View.GONE);
        holder.bettingRow.setVisibility(View.GONE);
        holder.bottomBar.setBackgroundColor(Color.TRANSPARENT);
    }

    private void hideBadges() {
        holder.homeBadge.setVisibility(View.GONE);
        holder.awayBadge.setVisibility(View.GONE);
    }

}
