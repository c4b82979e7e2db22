/*
 * Shared plumbing for match rows. The holder finds the common views, applies fonts and routes
 * taps. Helpers for the date text, logos, penalties and live status are called by subclasses from
 * bindMatch. bind stores the item and passes the holder to the subclass's bindMatch. A tap logs an
 * analytics event with the feed name, match status and share title, then opens the match through
 * the listener. The holder casts context to FeedNameProvider, so the context must implement it.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.Application;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.interfaces.DetailActionListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.dataItems.FeedDataItem;
import com.garvonor.data.model.dataItems.MatchDataItem;
import com.quantum.ftb90.R;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Base for match rows. matchItem is a single renderer field overwritten by every bind and every
 * click, so getMatchStatus sees the match bound or tapped most recently.
 */
public abstract class MatchFeedRenderer {
    protected Context context;
    /**
     * getMatchStatus returns one of these three labels, and they are the analytics labels sent on
     * a tap.
     */
    protected final String liveLabel = "Live Match";
    protected final String prevLabel = "Prev Match";
    protected final String nextLabel = "Next Match";
    protected MatchDataItem matchItem;

    class MatchViewHolder extends FeedViewHolder {
        public RelativeLayout containerLayout;
        public TextView statusText, dateText, scoreText, homeNameText, awayNameText, vsText, penaltiesText;
        public ImageView homeLogo, awayLogo;
        public LinearLayout scoreLayout;
        public RelativeLayout teamAndScoreLayout;
        /**
         * Taken from context at construction, and it names the feed in the tap's analytics event.
         */
        private FeedNameProvider feedNameSource;
        private MatchDataItem boundItem;

        public MatchViewHolder(View itemView, DetailActionListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            bindViews(itemView, this);
            TypefaceManager.getInstance(context).applyToView(itemView);

            // On phones the whole row takes taps; on tablets only the container does.
            if (!AppUtils.isTablet()) itemView.setOnClickListener(this);
            else containerLayout.setOnClickListener(this);

            // Throws ClassCastException when the context does not implement FeedNameProvider.
            feedNameSource = (FeedNameProvider) context;
        }

        @Override
        public void bind(FeedDataItem dataItem, ItemFeedArgsForCooladata cooladata) {
            boundItem = (MatchDataItem) dataItem;
            // Kept both on the holder and renderer-wide, because getMatchStatus reads the
            // renderer's field during bindMatch.
            matchItem = boundItem;
            bindMatch(this, matchItem);
        }

        @Override
        public void onClick(View rootView) {
            if (clickListener == null) return; // the match page's header row: no feed to open from
            // Restores the renderer-wide item to this row's match before getMatchStatus runs.
            // Otherwise it would describe whichever row was bound last.
            matchItem = boundItem;
            Match match = matchItem.getMatch();
            AnalyticsTracker.getInstance().trackEventWithLabel(feedNameSource.getFeedName(), getMatchStatus(), buildShareTitle(match));
            ((DetailActionListener) clickListener).onMatchClick(matchItem);
        }

        public String buildShareTitle(Match match) {
            // With team A and the match B against C, the title is "A: B vs. C".
            return Application.getTeamManager().getTeam().getName() + ": " + match.getHome() + " vs. " + match.getAway();
        }
    }

    protected void bindViews(View itemView, MatchViewHolder holder) {
        // Each match layout must contain these ids, since findViewById returns null for a missing
        // one.
        holder.containerLayout = (RelativeLayout) itemView.findViewById(R.id.item_feed_match_container);
        holder.statusText = (TextView) itemView.findViewById(R.id.match_status);
        holder.dateText = (TextView) itemView.findViewById(R.id.match_date_or_minute);
        holder.homeLogo = (ImageView) itemView.findViewById(R.id.home_team_image);
        holder.homeNameText = (TextView) itemView.findViewById(R.id.home_team_text);
        holder.scoreText = (TextView) itemView.findViewById(R.id.match_score_status);
        holder.vsText = (TextView) itemView.findViewById(R.id.match_vs);
        holder.awayLogo = (ImageView) itemView.findViewById(R.id.away_team_image);
        holder.awayNameText = (TextView) itemView.findViewById(R.id.away_team_text);
        holder.penaltiesText = (TextView) itemView.findViewById(R.id.penalties);
        holder.scoreLayout = (LinearLayout) itemView.findViewById(R.id.score_layout);
        holder.teamAndScoreLayout = (RelativeLayout) itemView.findViewById(R.id.team_and_score_layout);
    }

    public static String formatMatchDate(Match match) {
        String dateString;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Calendar matchTime = match.getStartTimeCalander();
        // Year times 1000 plus day of year gives each calendar day its own number, because day of
        // year never exceeds 366.
        int nowDayOfMonth = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        // Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy". The first three tokens are weekday,
        // month and day, and the weekday is overwritten by the day.
        StringTokenizer st = new StringTokenizer(matchTime.getTime().toString());
        String day = st.nextToken(); //Fri
        String month = st.nextToken(); //Jan
        day = st.nextToken(); //11
        boolean dateAndMonth = true;

        // Tomorrow test: with today the 10th and the match on the 11th, one day back gives the
        // 10th, which equals today. Days are compared with their year.
        matchTime.add(Calendar.DAY_OF_MONTH, -1);
        int matchDay = matchTime.get(Calendar.YEAR) * 1000 + matchTime.get(Calendar.DAY_OF_YEAR);
        if (matchDay - nowDayOfMonth == 0) {
            dateAndMonth = false;
            day = Application.getAppContext().getString(R.string.tomorrow_at);
        } else {
            // Moves back to the match day and tests for today the same way.
            matchTime.add(Calendar.DAY_OF_MONTH, 1);
            matchDay = matchTime.get(Calendar.YEAR) * 1000 + matchTime.get(Calendar.DAY_OF_YEAR);
            if (matchDay - nowDayOfMonth == 0) {
                dateAndMonth = false;
                day = Application.getAppContext().getString(R.string.today_at);
            }
        }
        // The fourth token is the time. Cutting at the last colon drops the seconds, so "12:00:00"
        // becomes "12:00".
        String time = st.nextToken(); //12:00:00
        // Other days read as "Jan 11 12:00". For today or tomorrow the localized prefix takes the
        // place of month and day.
        if (dateAndMonth)
            dateString = month + " " + day + " " + time.substring(0, time.lastIndexOf(":"));
        else
            dateString = day + " " + time.substring(0, time.lastIndexOf(":"));
        return dateString;
    }

    protected void loadLogos(ImageView homeView, ImageView awayView, Match match) {
        // Each logo is loaded in its own try block, so a NullPointerException on the home logo
        // still lets the away logo load. Either failure is logged with that team's name.
        try {
            ImageLoader.getInstance(context)
                    .loadImage(match.getHomeLogo(),
                            homeView,
                            context.getAssets());
        } catch (NullPointerException e) {
            AppUtils.logMissingLogo(match.getHome());
        }
        try {
            ImageLoader.getInstance(context)
                    .loadImage(match.getAwayLogo(),
                            awayView,
                            context.getAssets());
        } catch (NullPointerException e) {
            AppUtils.logMissingLogo(match.getAway());
        }
    }

    protected void showPenalties(MatchViewHolder holder, Match match) {
        String penaltyScore = match.getPenaltyScore();
        // A non-null score, for example "4-3", shows as "(4-3)". The score block gets a -6 dp
        // bottom margin to lift it above the penalty line.
        if (penaltyScore != null) {
            //move the score a bit to the top
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.scoreLayout.getLayoutParams();
            int dp = AppUtils.dpToPx(context, -6);
            params.setMargins(0, 0, 0, dp);
            holder.scoreLayout.setLayoutParams(params);

            //set penalty scores
            holder.penaltiesText.setText("(" + penaltyScore + ")");
            holder.penaltiesText.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.scoreLayout.getLayoutParams();
            // Resets only when a margin is present. This clears the lift a recycled row may carry
            // without asking for a new layout when there is nothing to change.
            if (params.bottomMargin != 0) {
                params.bottomMargin = 0;
                holder.scoreLayout.setLayoutParams(params);
            }
            holder.penaltiesText.setVisibility(View.GONE);
        }
    }

    protected void showLiveStatus(final MatchViewHolder holder, Match match) {
        holder.statusText.setText(context.getString(R.string.live_match));
        // Half time shows HT. Otherwise it shows the current minute followed by the localized
        // minute word.
        if (match.isHalfTime()) holder.dateText.setText("HT");
        else
            holder.dateText.setText(match.getCurrentMinute() + " " + context.getString(R.string.minute));
    }

    /**
     * A match that is not a previous match is Next. A previous match not in progress is Prev. Any
     * other match is Live. It reads the renderer-wide matchItem, not a holder's item.
     */
    public String getMatchStatus() {
        String status;
        Match match = matchItem.getMatch();
        if (!match.isPreviousMatch()) {
            status = nextLabel;
        } else if (!match.isMatchInProgress()) {
            status = prevLabel;
        } else {
            status = liveLabel;
        }
        return status;
    }

    /**
     * Called from every bind with the holder and the item that was just stored.
     */
    protected abstract void bindMatch(final MatchFeedRenderer.MatchViewHolder holder, MatchDataItem item);

    public interface FeedNameProvider {
        String getFeedName();
    }
}
