/*
 * Static helpers that draw and drive the match prediction row: the home, draw and away vote
 * buttons, the percentage labels, the bottom bar and the close button. bindMatchRow first stores
 * the row's views on the holder. It then resets the row's look and picks between clickable buttons
 * and the result view, based on whether preferences hold a stored pick for the match. A click
 * stores the pick and redraws the row as voted. A VoteStatsLoader then fetches counts, adds the
 * new vote locally and shows percentages, and finally posts the vote through a VoteRecorder. The
 * shared state is the static votePending flag, the static voteCache, and the bet, minimized and
 * count tables kept in AppPreferences.
 */
package com.garvonor.app.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.ConnectActivity;
import com.garvonor.app.TypefaceManager;
import com.garvonor.app.VbetsFragment;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.ApiException;
import com.garvonor.data.model.LiveMatchDetails;
import com.quantum.ftb90.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

public class MatchBettingHelper {

    /**
     * One-shot flag shared by all rows: a vote click sets it false, and the next applyBackgrounds
     * call reads it and sets it back to true. Only the first background choice after a click
     * therefore uses the post-vote drawables.
     */
    public static boolean votePending = true;
    /**
     * Vote label texts keyed by match id. It is read without a null check, so it must be assigned
     * before loadVoteStats runs.
     */
    public static Hashtable<Integer, VoteLabels> voteCache;


    /**
     * View.setBackground exists from API 16; older devices fall back to the deprecated
     * setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(Drawable backgroundDrawabale, View layoutView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layoutView.setBackground(backgroundDrawabale);
        } else {
            layoutView.setBackgroundDrawable(backgroundDrawabale);
        }
    }

    /**
     * Views are looked up first because every later step reads the holder fields they fill.
     */
    public static void bindMatchRow(BettingMatchRenderer.BettingMatchHolder holder, View view, MatchBetData matchBetData, Context context, ListView listView) {
        findBetViews(holder, view, context);
        setupCloseButton(holder, matchBetData, view, listView);
        bindVoteState(holder, matchBetData);
    }

    /**
     * With no stored pick for the match the row shows clickable buttons. With one it shows the
     * result view, passing recordVote false so the stored vote is not counted again.
     */
    public static void bindVoteState(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        if (AppPreferences.getInstance(Application.getAppContext()).getFtb90UserBets().get(matchBetData.getMatchId()) == null) {
            bindMatchInfo(holder, matchBetData);
        } else {
            bindBettingRow(holder, matchBetData, false);
        }
    }

    /**
     * Reads the minimized-matches table written by dismissBetRow, not the bets table. The explicit
     * null check makes an absent entry give false instead of failing on unboxing.
     */
    public static boolean hasVoted(int matchId) {
        return AppPreferences.getInstance(Application.getAppContext()).getFtb90MinimizedMatches().get(matchId) != null && AppPreferences.getInstance(Application.getAppContext()).getFtb90MinimizedMatches().get(matchId);
    }

    /**
     * Every holder field used by the other helpers is assigned here. A layout lacking one of these
     * ids leaves that field null.
     */
    public static void findBetViews(BettingMatchRenderer.BettingMatchHolder holder, View view, Context context) {
        holder.betHomeButton = (Button) view.findViewById(R.id.home_team_bet);
        holder.betAwayButton = (Button) view.findViewById(R.id.away_team_bet);
        holder.betDrawButton = (Button) view.findViewById(R.id.draw_bet);

        holder.homeAbbrevText = (TextView) view.findViewById(R.id.home_team_abbrev);
        holder.awayAbbrevText = (TextView) view.findViewById(R.id.away_team_abbrev);
        holder.oddsText = (TextView) view.findViewById(R.id.draw_text_view);

        holder.voteButton = (Button) view.findViewById(R.id.bet_via);

        holder.matchTimeText = (TextView) view.findViewById(R.id.login_for_save_bet);
        holder.timeText = (TextView) view.findViewById(R.id.who_will_win);

        holder.bettingArea = (RelativeLayout) view.findViewById(R.id.buttons_layout);
        holder.bettingRow = (LinearLayout) view.findViewById(R.id.bet_via_layout);

        holder.homeBadge = (ImageView) view.findViewById(R.id.home_team_image_botom);
        holder.awayBadge = (ImageView) view.findViewById(R.id.away_team_image_botom);

        holder.bottomBar = (FrameLayout) view.findViewById(R.id.item_feed_match_row_betting_id);
        holder.tipContainer = (FrameLayout) view.findViewById(R.id.betting_loader);

        holder.oddsRowOne = (LinearLayout) view.findViewById(R.id.home_team_abbrev_layout);
        holder.oddsRowTwo = (LinearLayout) view.findViewById(R.id.draw_text_layout);
        holder.oddsRowThree = (LinearLayout) view.findViewById(R.id.away_team_abbrev_layout);
    }

    /**
     * The codes "1", "2" and "x" stand for home, away and draw. They are the same keys used in the
     * stored bets table and in the vote count tables read by countVotes.
     */
    public static void bindBetClicks(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        holder.betHomeButton.setOnClickListener(createVoteClickListener(matchBetData, "1", holder));
        holder.betAwayButton.setOnClickListener(createVoteClickListener(matchBetData, "2", holder));
        holder.betDrawButton.setOnClickListener(createVoteClickListener(matchBetData, "x", holder));
    }

    /**
     * Each click records the last bet, clears votePending so the next background uses the
     * post-vote drawables, and tracks a "vote" event. It then stores the pick and redraws the row
     * with recordVote true, so this vote is added to the shown counts and posted.
     */
    public static View.OnClickListener createVoteClickListener(final MatchBetData matchBetData, final String selection, final BettingMatchRenderer.BettingMatchHolder holder) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                AppPreferences.getInstance(Application.getAppContext()).setUserLastBetMatchId(matchBetData.getMatchId());
                AppPreferences.getInstance(Application.getAppContext()).setUserLastBetPrediction(selection);
                votePending = false;
                matchBetData.setSelection(selection);
                MatchBettingHelper.trackBetEvent(matchBetData, "vote");
                // The table is read from preferences as stored now, so votes made on other rows
                // since this row was drawn are kept, then updated here and written back whole.
                matchBetData.votes = AppPreferences.getInstance(Application.getAppContext()).getFtb90UserBets();
                // put replaces any earlier pick stored for the same match.
                matchBetData.getVotes().put(matchBetData.getMatchId(), selection);
                AppPreferences.getInstance(Application.getAppContext()).setFtb90UserBets(matchBetData.getVotes());
                // The pick must already be stored at this point, because bindBettingRow reads it
                // back from preferences to decide which button to highlight.
                bindBettingRow(holder, matchBetData, true);
                holder.timeText.setText(Application.getAppContext().getResources()
                        .getString(R.string.your_prediction));
            }
        };
    }

    /**
     * The picked button gets the pressed drawable and the active text colour, and its percentage
     * label turns active too. The other two buttons switch to the condensed typeface, and all
     * three stop taking clicks.
     */
    public static void highlightVotedButton(Button votedButton, TextView oddsText,
                                            Button secondVotedButton, Button thirdVoteButton,
                                            BettingMatchRenderer.BettingMatchHolder holder) {
        setBackgroundCompat(getDrawableCompat(Application.getAppContext(), R.drawable.vote_btn_pressed), votedButton);
        votedButton.setTextColor(Application.getAppContext().getResources().getColor(R.color.text_active));

        oddsText.setTextColor(Application.getAppContext().getResources().getColor(R.color.text_active));

        secondVotedButton.setTypeface(TypefaceManager.getInstance(Application.getAppContext()).getTypeface("condensed"), Typeface.NORMAL);
        thirdVoteButton.setTypeface(TypefaceManager.getInstance(Application.getAppContext()).getTypeface("condensed"), Typeface.NORMAL);

        disableBetButtons(holder);
    }

    /**
     * Context.getDrawable exists from API 21; older devices use the deprecated
     * Resources.getDrawable.
     */
    @SuppressWarnings("deprecation")
    private static Drawable getDrawableCompat(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }

    public static void disableBetButtons(BettingMatchRenderer.BettingMatchHolder holder) {
        holder.betHomeButton.setClickable(false);
        holder.betAwayButton.setClickable(false);
        holder.betDrawButton.setClickable(false);
    }

    public static void loadVoteStats(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData, boolean recordVote) {
        if (voteCache.get(matchBetData.getMatchId()) == null) {
            // The placeholder goes in before the task starts, so a rebind while counts are loading
            // reuses the entry rather than starting a second task. Its texts stay null until
            // updateVoteTexts fills them.
            voteCache.put(matchBetData.getMatchId(), new VoteLabels());
            VoteStatsLoader vsl = new VoteStatsLoader(holder, matchBetData, recordVote);
            // These become params[0] and params[1] in fetchVoteCounts: the match id as text and
            // the pick used as the key to increment.
            vsl.execute("" + matchBetData.getMatchId(), matchBetData.selection);
        } else {
            // load vote text from cache
            holder.homeAbbrevText.setText(voteCache.get(matchBetData.getMatchId()).getHomeText());
            holder.oddsText.setText(voteCache.get(matchBetData.getMatchId()).getDrawText());
            holder.awayAbbrevText.setText(voteCache.get(matchBetData.getMatchId()).getAwayText());
        }
    }

    /**
     * The order matters: highlightVoteState and bindBetViaState run after stats are requested and
     * buttons disabled. Both rely on a stored pick existing for this match.
     */
    public static void bindBettingRow(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData, boolean recordVote) {
        loadBetViaIcon(holder.voteButton, matchBetData.context);
        loadVoteStats(holder, matchBetData, recordVote);
        showBetViews(holder, matchBetData);
        disableBetButtons(holder);
        highlightVoteState(matchBetData, holder);
        bindLoginPrompt(holder, matchBetData);
        bindBetViaState(holder, matchBetData);
    }

    public static void showBetViews(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        // The team badges are hidden while the result row is shown.
        holder.homeBadge.setVisibility(View.GONE);
        holder.awayBadge.setVisibility(View.GONE);
        holder.bettingRow.setVisibility(View.VISIBLE);
    }

    public static void bindLoginPrompt(final BettingMatchRenderer.BettingMatchHolder holder, final MatchBetData matchBetData) {
        // Without an account the prompt view is shown. Tapping it opens the connect screen and
        // then redraws the bottom bar backgrounds.
        if (Application.getTeamManager().hasAccount()) {
            holder.matchTimeText.setVisibility(View.GONE);
        } else {
            holder.matchTimeText.setVisibility(View.VISIBLE);
            holder.matchTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLoginActivity(matchBetData);
                    bindBetViaState(holder, matchBetData);
                }
            });
        }
    }

    public static void setBetViaClick(Button betViaButton, final Context context) {
        betViaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider URL is read from preferences at click time, so a URL changed after
                // binding is still used.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppPreferences.getInstance(context).getBettingProviderUrl()));
                context.startActivity(i);
            }
        });
    }

    /**
     * With no provider URL the bet-via button is hidden and backgrounds follow
     * bindHighlightsState. Otherwise the button opens the provider, and a started match takes the
     * live or finished drawables.
     */
    public static void bindBetViaState(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        if (!isBetViaEnabled()) {
            bindHighlightsState(holder, matchBetData);
            holder.voteButton.setVisibility(View.GONE);
        } else {
            setBetViaClick(holder.voteButton, matchBetData.context);
            if (matchBetData.isStarted) {
                bindStartedState(holder, matchBetData);
            } else {
                applyBackgrounds(holder,
                        getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_highlights_after),
                        getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_highlights_minimize),
                        getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_highlights_minimize));
            }
        }
    }

    public static void bindStartedState(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        if (matchBetData.isLive) {
            applyBackgrounds(holder,
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_live_after),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_live_after_notloggedin),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_live_minimize));
        } else {
            applyBackgrounds(holder,
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_after_vote),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_not_loggedin),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_minimize));
        }
    }

    public static boolean isBetViaEnabled() {
        // Enabled exactly when a provider URL is stored; an empty stored value still counts as
        // enabled.
        return AppPreferences.getInstance(Application.getAppContext()).getBettingProviderUrl() != null;
    }

    public static void loadBetViaIcon(Button betViaButton, Context context) {
        // Nothing is changed on the button when no provider image URL is stored.
        if (AppPreferences.getInstance(context).getBettingProviderImageUrl() != null) {
            ImageView iv = new ImageView(context);
            ImageLoader.getInstance(context).loadImage(AppPreferences.getInstance(context).getBettingProviderImageUrl(),
                    iv, context.getAssets());
            // The right-hand drawable is taken from the temporary ImageView as it stands right
            // after loadImage returns.
            betViaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, iv.getDrawable(), null);
        }
    }

    public static void bindHighlightsState(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        // Same structure as bindBetViaState, used when no provider URL is stored, but with a
        // different drawable set for each state.
        if (matchBetData.isStarted) {
            bindBeforeState(holder, matchBetData);
        } else {
            applyBackgrounds(holder,
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_highlights_minimize),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_highlights_after),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_highlights_before));
        }
    }

    public static void bindBeforeState(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        if (matchBetData.isLive) {
            applyBackgrounds(holder,
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_live_before),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_live_minimize),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_live_minimize_nobtn));
        } else {
            applyBackgrounds(holder,
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_before_vote),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_bg_minimize),
                    getDrawableCompat(Application.getAppContext(), R.drawable.widget_next_bg_minimize_nobtn));
        }
    }

    /**
     * Picks one of three bottom-bar drawables. Right after a vote click it uses timeBackground if
     * the user has an account, otherwise notLoggedInBackground, and then resets votePending. In
     * every other case the time text is hidden and minimizeBackground is used.
     */
    private static void applyBackgrounds(BettingMatchRenderer.BettingMatchHolder holder, Drawable timeBackground,
                                         Drawable notLoggedInBackground, Drawable minimizeBackground) {
        if (votePending) {
            holder.timeText.setVisibility(View.GONE);
            setBackgroundCompat(minimizeBackground, holder.bottomBar);
        } else {
            if (!Application.getTeamManager().hasAccount()) {
                setBackgroundCompat(notLoggedInBackground, holder.bottomBar);
            } else {
                setBackgroundCompat(timeBackground, holder.bottomBar);
            }
            votePending = true;
        }
    }

    public static void highlightVoteState(MatchBetData matchBetData, BettingMatchRenderer.BettingMatchHolder holder) {
        // "1" highlights home with homeAbbrevText and "2" away with awayAbbrevText; any other
        // stored value, including "x", highlights draw with oddsText. A pick for the match must
        // already be stored.
        if (AppPreferences.getInstance(Application.getAppContext()).getFtb90UserBets().get(matchBetData.getMatchId()).equals("1")) {
            highlightVotedButton(holder.betHomeButton, holder.homeAbbrevText,
                    holder.betAwayButton, holder.betDrawButton, holder);
        } else if (AppPreferences.getInstance(Application.getAppContext()).getFtb90UserBets().get(matchBetData.getMatchId()).equals("2")) {
            highlightVotedButton(holder.betAwayButton,
                    holder.awayAbbrevText, holder.betHomeButton, holder.betDrawButton, holder);
        } else {
            highlightVotedButton(holder.betDrawButton, holder.oddsText,
                    holder.betHomeButton, holder.betAwayButton, holder);
        }
    }


    public static void openLoginActivity(MatchBetData matchBetData) {
        // The "log_in" event is tracked before the connect screen starts, using the row's own
        // context rather than the application context.
        trackBetEvent(matchBetData, "log_in");
        Intent intent = new Intent(matchBetData.context, ConnectActivity.class);
        intent.putExtra("from_main_activity", true);
        matchBetData.context.startActivity(intent);
    }

    public static void trackBetEvent(MatchBetData matchBetData, String eventType) {
        // For example tag "match_page" and type "vote" give category "prediction_match_page",
        // action "vote" and label source.
        AnalyticsTracker.getInstance().trackEventWithLabel("prediction_" + matchBetData.tag, eventType, matchBetData.source);
    }

    public static void bindMatchInfo(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        // In the unvoted state the buttons take clicks and the labels show bare abbreviations
        // without percentages. The result row is hidden.
        bindBetClicks(holder, matchBetData);
        holder.homeAbbrevText.setText(matchBetData.getHomeAbbrev());
        holder.awayAbbrevText.setText(matchBetData.getAwayAbbrev());
        holder.bettingRow.setVisibility(View.GONE);
    }

    public static void applyMatchMargins(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        LinearLayout.LayoutParams allButtonsLayoutParams = (LinearLayout.LayoutParams) holder.bettingArea.getLayoutParams();
        // Gives the button area and the header text a 15dp top margin. The home and away buttons
        // get a 36dp gap toward the centre.
        allButtonsLayoutParams.setMargins(0, AppUtils.dpToPx(matchBetData.context, 15.0F), 0, 0);
        holder.bettingArea.setLayoutParams(allButtonsLayoutParams);

        RelativeLayout.LayoutParams homeTeamButtonLayoutParams = (RelativeLayout.LayoutParams) holder.betHomeButton.getLayoutParams();
        homeTeamButtonLayoutParams.setMargins(0, 0, AppUtils.dpToPx(matchBetData.context, 36.0F), 0);
        holder.betHomeButton.setLayoutParams(homeTeamButtonLayoutParams);

        RelativeLayout.LayoutParams awayTeamButtonLayoutParams = (RelativeLayout.LayoutParams) holder.betAwayButton.getLayoutParams();
        awayTeamButtonLayoutParams.setMargins(AppUtils.dpToPx(matchBetData.context, 36.0F), 0, 0, 0);
        holder.betAwayButton.setLayoutParams(awayTeamButtonLayoutParams);

        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
        headerLayoutParams.setMargins(0, AppUtils.dpToPx(matchBetData.context, 15.0F), 0, 0);
        holder.timeText.setLayoutParams(headerLayoutParams);
    }

    public static void applyAbbrevWidths(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData) {
        RelativeLayout.LayoutParams homeTeamLayoutParams = (RelativeLayout.LayoutParams) holder.oddsRowOne.getLayoutParams();
        // Each of the three label containers is made 100dp wide; the home one is also offset 12dp
        // left and 7dp down.
        homeTeamLayoutParams.width = AppUtils.dpToPx(matchBetData.context, 100.0F);
        homeTeamLayoutParams.setMargins(AppUtils.dpToPx(matchBetData.context, 12.0F), AppUtils.dpToPx(matchBetData.context, 7.0F), 0, 0);
        holder.oddsRowOne.setLayoutParams(homeTeamLayoutParams);

        RelativeLayout.LayoutParams awayTeamLayoutParams = (RelativeLayout.LayoutParams) holder.oddsRowThree.getLayoutParams();
        awayTeamLayoutParams.width = AppUtils.dpToPx(matchBetData.context, 100.0F);
        holder.oddsRowThree.setLayoutParams(awayTeamLayoutParams);

        RelativeLayout.LayoutParams drawLayoutParams = (RelativeLayout.LayoutParams) holder.oddsRowTwo.getLayoutParams();
        drawLayoutParams.width = AppUtils.dpToPx(matchBetData.context, 100.0F);
        holder.oddsRowTwo.setLayoutParams(drawLayoutParams);
    }

    public static void setupCloseButton(BettingMatchRenderer.BettingMatchHolder holder, final MatchBetData matchBetData, final View headerView, final ListView listView) {
        // Resets the row to its base look before any vote state is applied. It also looks the
        // close button up in headerView, not in the holder's own view.
        holder.containerLayout.setVisibility(View.GONE);
        holder.awayBadge.setVisibility(View.GONE);
        holder.homeBadge.setVisibility(View.GONE);
        setBackgroundCompat(getDrawableCompat(matchBetData.context, R.drawable.widget_bg_highlights_before), holder.bottomBar);
        applyMatchMargins(holder, matchBetData);
        applyAbbrevWidths(holder, matchBetData);
        // The plain "Draw" label stays until loaded counts replace it with the vbets_draw string
        // and a percentage.
        holder.oddsText.setText("Draw");
        holder.infoButton = (Button) headerView.findViewById(R.id.close_bet_view);
        holder.infoButton.setVisibility(View.VISIBLE);
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissBetRow(matchBetData.context, matchBetData.getMatchId(), headerView, listView);
            }
        });
    }

    /**
     * Saving the minimized flag makes hasVoted true for the match, so shouldShowBetting returns
     * false for it from then on. A null listView only hides the header.
     */
    public static void dismissBetRow(final Context context, int matchId, final View headerView, final ListView listView) {
        Hashtable<Integer, Boolean> minimizedMatches = AppPreferences.getInstance(context).getFtb90MinimizedMatches();
        minimizedMatches.put(matchId, true);
        AppPreferences.getInstance(context).setFtb90MinimizedMatches(minimizedMatches);
        headerView.setVisibility(View.GONE);
        if (listView != null) {
            listView.removeHeaderView(headerView);
        }
    }

    public static void setTeamLabel(TextView teamView, String fullName, String abbrev) {
        // Names longer than 8 characters are swapped for the abbreviation, e.g. "Barcelona" (9)
        // shows its abbreviation while "Chelsea" (7) shows in full.
        if (fullName.length() > 8) {
            teamView.setText(abbrev);
        } else {
            teamView.setText(fullName);
        }
    }

    public static boolean shouldShowBetting(LiveMatchDetails.Stream stream, int matchId) {
        // A row is shown only if betting is enabled, the user has not dismissed it for this match
        // and canBet allows it.
        return AppUtils.isBettingEnabled() && !hasVoted(matchId) && canBet(stream, matchId);
    }

    public static boolean canBet(LiveMatchDetails.Stream stream, int matchId) {
        // The match must not be "Finished" (case ignored). It must also have a stored pick, so a
        // voted row stays visible, or be at or before the last allowed minute. For example, with a
        // limit of 30, minute "25" passes and minute "31" with no pick fails.
        return !(stream.getStatus().equalsIgnoreCase("Finished"))
                && (
                AppPreferences.getInstance(Application.getAppContext()).getFtb90UserBets().get(matchId) != null
                        || Integer.parseInt(stream.getMinute(matchId)) <= AppPreferences.getInstance(Application.getAppContext()).getFinalMinuteToBetOnLiveMatch()
        );
    }


    public static void addBettingRow(LayoutInflater inflater,
                                     View view, ListView matchFeed,
                                     String source, LiveMatchDetails.Stream stream, int matchId,
                                     Context context, boolean usingCustomBettingIdView) {
        // isStarted and isLive are both false here, so the background helpers always take their
        // not-started branches for rows built this way.
        MatchBetData betData = new MatchBetData(matchId, stream.getHome().getAbbrev(), stream.getAway().getAbbrev(), stream.getStatus(), false, false, context);
        betData.setTag("match_page");
        betData.setSource(source);

        View header;

        // A custom view reuses its existing frame; the row is not added as a list header and its
        // close button is hidden.
        if (usingCustomBettingIdView) {
            header = view.findViewById(R.id.item_feed_match_row_betting_id);
        } else {
            // Passing a root to inflate attaches the row layout inside the betting frame of view.
            header = inflater.inflate(R.layout.item_feed_match_row_betting,
                    (ViewGroup) view.findViewById(R.id.item_feed_match_row_betting_id));
        }

        BettingMatchRenderer mBettingMatchRenderer = new BettingMatchRenderer(context, header);
        MatchBettingHelper.bindMatchRow(mBettingMatchRenderer.holder, header, betData, context, matchFeed);
        if (!usingCustomBettingIdView) {
            header.setTag(mBettingMatchRenderer.holder);
            matchFeed.addHeaderView(header);
        } else {
            mBettingMatchRenderer.holder.infoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Per-row data: match identity, team abbreviations, analytics tag and source, live and started
     * flags, the current pick and the context used for resources and starting screens.
     */
    public static class MatchBetData {
        private int matchId;
        private String source, homeAbbrev, awayAbbrev, status;
        private String tag;
        private Hashtable<Integer, String> votes;
        private boolean isLive;
        private boolean isStarted;
        /**
         * Set only by a vote click; until then it is null and is passed that way as the vote key.
         */
        private String selection;
        private Context context;

        public MatchBetData(int matchId, String homeAbbrev, String awayAbbrev, String status,
                            boolean isStarted, boolean isLive, Context context) {
            this.matchId = matchId;
            this.awayAbbrev = awayAbbrev;
            this.homeAbbrev = homeAbbrev;
            // The table as stored at construction time; a vote click reads it afresh before
            // adding to it.
            this.votes = AppPreferences.getInstance(Application.getAppContext()).getFtb90UserBets();
            this.status = status;
            this.isLive = isLive;
            this.isStarted = isStarted;
            this.context = context;
        }

        public void setSelection(String selection) {
            this.selection = selection;
        }

        public int getMatchId() {
            return matchId;
        }

        public String getHomeAbbrev() {
            return homeAbbrev;
        }

        public String getAwayAbbrev() {
            return awayAbbrev;
        }

        public Hashtable<Integer, String> getVotes() {
            return votes;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    /**
     * Cached label texts for one match, filled by updateVoteTexts and reapplied by loadVoteStats
     * when the row is rebound.
     */
    public static class VoteLabels {
        String homeText, awayText, drawText;

        public void setHomeText(String homeText) {
            this.homeText = homeText;
        }

        public void setAwayText(String awayText) {
            this.awayText = awayText;
        }

        public void setDrawText(String drawText) {
            this.drawText = drawText;
        }

        public String getHomeText() {
            return homeText;
        }

        public String getDrawText() {
            return drawText;
        }

        public String getAwayText() {
            return awayText;
        }
    }

    public static class VoteRecorder extends AsyncTask {
        /**
         * When true, only the per-user post is made and the match-level post is skipped.
         */
        private boolean skipLocal = false;

        public VoteRecorder(boolean skipLocal) {
            this.skipLocal = skipLocal;
        }

        public VoteRecorder() {
        }

        /**
         * Posts the match-level vote unless skipLocal is set, then the per-user vote if an account
         * exists. Any exception is swallowed, so a failed post has no effect on the UI, and the
         * result is always null.
         */
        protected Void postVote(String... params) {
            String matchId = params[0];
            String vote = params[1];
            try {
                if (!skipLocal) {
                    Application.getTeamManager().postMatchBet(matchId, vote);
                }
                if (Application.getTeamManager().hasAccount()) {
                    Application.getTeamManager().postUserMatchBet(
                            Application.getTeamManager().getAccount().getUser().getId(),
                            matchId, vote);
                }
            } catch (Exception e) {
                // failures are ignored
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw AsyncTask hands over an Object array, which is copied into a String array
            // for postVote.
            return postVote(Arrays.copyOf(params, params.length, String[].class));
        }
    }

    /**
     * Fetches a match's vote counts in the background and optionally adds the user's new vote. It
     * then shows home, draw and away percentages, caches the label texts and saves the counts.
     * When a new vote was added it posts it afterwards.
     */
    public static class VoteStatsLoader extends AsyncTask {
        protected View loader;

        protected String homeText, awayText, drawText;
        private final int matchId;
        private TextView homeView, drawView, awayView;
        private FrameLayout betViaFrame;
        private AppPreferences settings;

        protected String voteKey;
        protected boolean recordVote;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchVoteCounts(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object o) {
            onVoteCountsLoaded((Hashtable<String, Integer>) o);
        }

        /**
         * Used with the other row holder type; it keeps settings and the bet-via frame so that
         * frame can be shown once counts load and a provider URL is stored.
         */
        public VoteStatsLoader(AppPreferences settings, VbetsFragment.UpcomingRowHolder holder,
                               int matchId, boolean recordVote) {
            this.homeText = (String) holder.homeName.getText();
            this.awayText = (String) holder.awayName.getText();
            this.matchId = matchId;
            this.loader = holder.progressLayout;
            this.recordVote = recordVote;

            this.homeView = holder.homeName;
            this.drawView = holder.vsText;
            this.awayView = holder.awayName;
            this.betViaFrame = holder.betViaLayout;
            this.settings = settings;
        }

        /**
         * Leaves settings and betViaFrame null, so onVoteCountsLoaded never shows a bet-via frame
         * for rows built this way.
         */
        public VoteStatsLoader(BettingMatchRenderer.BettingMatchHolder holder, MatchBetData matchBetData, boolean recordVote) {
            this.homeText = matchBetData.getHomeAbbrev();
            this.awayText = matchBetData.getAwayAbbrev();
            this.matchId = matchBetData.getMatchId();
            this.loader = holder.tipContainer;
            this.recordVote = recordVote;

            this.homeView = holder.homeAbbrevText;
            this.drawView = holder.oddsText;
            this.awayView = holder.awayAbbrevText;

        }

        @Override
        protected void onPreExecute() {
            // The loader is shown before background work begins and hidden again at the end of
            // onVoteCountsLoaded.
            loader.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Hashtable<String, Integer> fetchVoteCounts(String... params) {
            String matchKey = params[0];
            voteKey = params[1];
            Hashtable<String, Integer> matchVotes = new Hashtable<String, Integer>();
            // On ApiException, the last saved counts for the match are used, or all zeros if none
            // are saved. On IOException, the last saved counts are used too, or an empty table if
            // none are saved, and countVotes treats missing keys as 0.
            try {
                matchVotes = Application.getTeamManager().getMatchBetting(matchKey);
            } catch (ApiException e) {
                matchVotes = AppPreferences.getInstance(Application.getAppContext()).getMatchesBettingFtb90().get(Integer.parseInt(matchKey));
                if (matchVotes == null) {
                    matchVotes = new Hashtable<String, Integer>();
                    matchVotes.put("1", 0);
                    matchVotes.put("x", 0);
                    matchVotes.put("2", 0);
                }
                e.printStackTrace();
            } catch (IOException e) {
                matchVotes = AppPreferences.getInstance(Application.getAppContext()).getMatchesBettingFtb90().get(Integer.parseInt(matchKey));
                if (matchVotes == null) {
                    matchVotes = new Hashtable<String, Integer>();
                }
                e.printStackTrace();
            }

            // The new vote is posted only after display, so it is added locally here. For example
            // "x" at 5 becomes 6, and a key with no count becomes 1.
            if (recordVote) {
                if (matchVotes.containsKey(voteKey) && matchVotes.get(voteKey) != null) {
                    int voteValue = matchVotes.get(voteKey);
                    voteValue++;
                    matchVotes.put(voteKey, voteValue);
                } else {
                    matchVotes.put(voteKey, 1);
                }
            }
            return matchVotes;
        }

        protected void onVoteCountsLoaded(Hashtable<String, Integer> matchVotes) {

            // Indices 0, 1 and 2 hold home, draw and away counts, and index 3 holds their total.
            double[] voteCounts = countVotes(matchVotes);

            // Example: counts 3, 1 and 4 give total 8. Home 3/8 rounds to 38 and draw 1/8 rounds
            // to 13.
            voteCounts[0] = roundPercent(voteCounts[0] / voteCounts[3]);
            voteCounts[1] = roundPercent(voteCounts[1] / voteCounts[3]);

            // Away is taken as the remainder so the three values add to 100. Continuing the
            // example, 100 - 38 - 13 gives 49 rather than 50. With no away votes it stays 0.
            if (voteCounts[2] != 0) {
                voteCounts[2] = 100 - voteCounts[0] - voteCounts[1];
            }
            updateVoteTexts(voteCounts, matchVotes);

            if (recordVote) {
                // The vote is posted only after the counts including it are shown, using the match
                // id as text and the pick key.
                new MatchBettingHelper.VoteRecorder().execute(matchId + "", voteKey);
            }

            // Only a loader made with the first constructor can reach this, and only when a
            // provider URL is stored.
            if (betViaFrame != null && settings != null && settings.getBettingProviderUrl() != null) {
                betViaFrame.setVisibility(View.VISIBLE);
            }

            loader.setVisibility(View.GONE);
        }

        protected void updateVoteTexts(double[] voteCounts, Hashtable<String, Integer> matchVotes) {
            // The team texts gain a " : N%" suffix, e.g. "ARS : 38%". The casts to int drop
            // nothing because the values are already whole.
            homeText += " : " + (int) voteCounts[0] + "%";
            drawText = Application.getAppContext().getResources().getString(R.string.vbets_draw) + " : " + (int) voteCounts[1] + "%";
            awayText += " : " + (int) voteCounts[2] + "%";

            homeView.setText(homeText);
            drawView.setText(drawText);
            awayView.setText(awayText);
            // Writes into the entry loadVoteStats placed, so a later rebind shows the same texts
            // without a new fetch.
            MatchBettingHelper.voteCache.get(matchId).setHomeText(homeText);
            MatchBettingHelper.voteCache.get(matchId).setDrawText(drawText);
            MatchBettingHelper.voteCache.get(matchId).setAwayText(awayText);
            // Saving the counts lets a later fetch that fails with ApiException or IOException
            // fall back to these numbers.
            AppPreferences.getInstance(Application.getAppContext()).putMatchBetting(matchVotes, matchId);
        }

        protected double roundPercent(double actualPercent) {
            // Turns a fraction into a whole percent, e.g. 0.375 times 100 is 37.5, which
            // Math.round takes to 38.
            return (double) Math.round(actualPercent * 100);
        }

        /**
         * Missing "1", "x" or "2" keys count as 0. A total of 0 is replaced by 1, so all
         * percentages come out 0 instead of dividing zero by zero.
         */
        protected double[] countVotes(Hashtable<String, Integer> matchVotes) {
            double[] voteCounts = new double[4];
            if (matchVotes.get("1") != null) {
                voteCounts[0] = matchVotes.get("1");
            } else {
                voteCounts[0] = 0;
            }
            if (matchVotes.get("x") != null) {
                voteCounts[1] = matchVotes.get("x");
            } else {
                voteCounts[1] = 0;
            }
            if (matchVotes.get("2") != null) {
                voteCounts[2] = matchVotes.get("2");
            } else {
                voteCounts[2] = 0;
            }
            voteCounts[3] = voteCounts[0] + voteCounts[1] + voteCounts[2];
            if (voteCounts[3] == 0) {
                voteCounts[3] = 1;
            }
            return voteCounts;
        }

    }
}
