/*
 * Shows a list of football matches in which section header rows stay pinned while match rows
 * scroll beneath them. The nested adapter asks subclasses for the count, items, header positions
 * and matches, and reuses row views through tag-cached holders. Each match row gets its scores and
 * team names first, then a state worked out from the match (upcoming, live, half time, finished or
 * postponed), which the subclass turns into status views, often through bindTimeStatus. Taps are
 * locked for 500 ms, then open the match through the host activity and record the selection in
 * static fields shared by every instance. The host activity must implement MatchSelectionListener
 * and ScrollBoundsListener.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.interfaces.ScrollBoundsListener;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.app.common.PinnedSectionListView;
import com.garvonor.data.model.Match;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.util.Calendar;

/**
 * Abstract list of matches with pinned section headers. Subclasses supply the rows (getItemCount,
 * isHeader, getMatch, getListItem), read their arguments, reload data and fill in header and status
 * details.
 */
public abstract class BaseMatchesFragment extends Fragment implements AdapterView.OnItemClickListener {
    // Row states returned by getRowState
    private static final int UPCOMING = 0;
    /**
     * These values are compared with == throughout, so each must stay distinct.
     */
    private static final int LIVE = 1;
    private static final int HALFTIME = 2;
    private static final int FINISHED = 3;
    private static final int POSTPONED = 4;

    /**
     * Static, so it is shared by every instance of every subclass: it holds the single row view
     * currently drawn as selected. Binding reassigns it because a recycled view may later show a
     * different match.
     */
    public static View selectedView;
    /**
     * List position of the last opened match. highlightRow only highlights a row when this matches
     * the row position and lastClickedPosition matches this fragment's activePosition, so equal
     * positions on another page stay plain.
     */
    public static int clickedPosition;
    public static int lastClickedPosition;
    protected AppPreferences deviceConfig;
    /**
     * This class only reads this value, comparing it with lastClickedPosition to tell which page
     * owns the selected row.
     */
    protected int activePosition;
    protected ScrollBoundsListener matchActionHandler;
    protected MatchSelectionListener listener;
    protected ImageLoader imageLoader;
    protected ListView listView;
    protected Gson gson;
    protected MatchesAdapter adapter;
    /**
     * Set by selectItem. Its synthetic click passes a null view, so this flag makes the highlight
     * code clear the old selection and skip the new view instead of dereferencing null.
     */
    private boolean suppressClick;
    /**
     * True for 500 ms after an accepted click; any taps during that time are dropped.
     */
    private boolean clickLocked = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException at attach time if the activity does not implement
        // the interface.
        listener = (MatchSelectionListener) context;
        matchActionHandler = (ScrollBoundsListener) context;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        gson = new Gson();
        // Runs before the adapter and preferences exist, so subclass argument parsing must not
        // touch them.
        readArguments(getArguments());
        imageLoader = ImageLoader.getInstance(getActivity());
        adapter = new MatchesAdapter();
        deviceConfig = AppPreferences.getInstance(getActivity());
    }

    protected abstract void readArguments(Bundle arguments);

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, not only on the first creation.
        reload();
    }

    @Override
    public void onDestroy() {
        // The shared selected row belongs to this activity; drop it when the activity goes away.
        if (selectedView != null && getActivity() != null && selectedView.getContext() == getActivity()
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            selectedView = null;
        }
        super.onDestroy();
    }

    protected abstract void reload();

    protected abstract void bindHeader(int position, HeaderHolder holder);

    /**
     * Inflates the header layout only when no recycled view is given, caches its children in a
     * HeaderHolder stored as the view tag, and leaves the filling to bindHeader.
     */
    private View getHeaderView(View convertView, int position) {
        HeaderHolder holder;

        if (convertView == null) {
            holder = new HeaderHolder();
            Crashlytics.log("getActivity() is null? = " + (getActivity() == null));
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.matches_header_item, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.league_logo);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            TypefaceManager.getInstance(getActivity()).applyToView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Called for reused views too, because a recycled header may still show another section's
        // title and logo.
        bindHeader(position, holder);
        return convertView;
    }

    /**
     * Works like getHeaderView but for match rows; the holder, and with it the view, is created by
     * createRowView.
     */
    private View getRowView(View convertView, int position) {
        Match match;
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder();
            convertView = createRowView(holder);
            TypefaceManager.getInstance(getActivity()).applyToView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        match = getMatch(position);
        bindRow(convertView, position, holder, match);

        return convertView;
    }

    /**
     * The order matters: bindMatchStatus runs last because bindTimeStatus overwrites what
     * bindScores set, for example by putting the vs text in the home score and hiding the away
     * score for upcoming rows.
     */
    private void bindRow(View convertView, int position, RowHolder holder, Match match) {
        bindScores(holder, match);
        bindTeams(convertView, position, holder, match);
        Calendar.getInstance();
        bindMatchStatus(holder, match, match.getStartTimeCalander(), getRowState(match));
    }

    private void bindScores(RowHolder holder, Match match) {
        // Scores are 18dip in tablet portrait and 15dip everywhere else.
        int scoreSize = deviceConfig.isTabletPortrait() ? 18 : 15;
        holder.homeScore.setText(match.getHomeScore());
        holder.homeScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreSize);
        holder.homeScore.setTextColor(getActivity().getResources().getColor(R.color.white));

        // In tablet portrait the away score stands alone; elsewhere it carries the separator, so
        // scores 1 and 2 read "1" and " - 2", together "1 - 2".
        if (deviceConfig.isTabletPortrait()) {
            holder.awayScore.setText(match.getAwayScore());
        } else {
            holder.awayScore.setText(" - " + match.getAwayScore());
        }

        // Forced back to visible because bindTimeStatus hides it for upcoming and postponed rows,
        // and such a view may be recycled into a finished match.
        holder.awayScore.setVisibility(View.VISIBLE);
        holder.awayScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scoreSize);
        holder.awayScore.setTextColor(getActivity().getResources().getColor(R.color.white));
        String penaltyScore = match.getPenaltyScore();
        // A penalty score of "4-3" is shown as "(4-3)"; without one the view is removed from the
        // layout.
        if (penaltyScore != null) {
            holder.penaltiesText.setText("(" + penaltyScore + ")");
            holder.penaltiesText.setVisibility(View.VISIBLE);
        } else {
            holder.penaltiesText.setVisibility(View.GONE);
        }
    }

    /**
     * The logo and team-layout views are looked up only on tablets, so on phones those holder
     * fields stay null. Every later use of them is guarded by isFromTablet.
     */
    private View createRowView(RowHolder holder) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView;
        convertView = inflater.inflate(R.layout.matches_row, null);

        holder.homeScore = (TextView) convertView.findViewById(R.id.home_score);
        holder.awayScore = (TextView) convertView.findViewById(R.id.away_score);
        holder.scoreLayout = (FrameLayout) convertView.findViewById(R.id.score_layout);
        holder.penaltiesText = (TextView) convertView.findViewById(R.id.penalties);
        holder.awayName = (TextView) convertView.findViewById(R.id.away_name);
        holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
        holder.matchHour = (TextView) convertView.findViewById(R.id.match_hour);
        holder.postponedText = (TextView) convertView.findViewById(R.id.postponed_text);
        holder.matchTimeLayout = (FrameLayout) convertView.findViewById(R.id.match_time_layout);
        holder.homeName = (TextView) convertView.findViewById(R.id.home_name);
        holder.matchDate = (TextView) convertView.findViewById(R.id.match_date);

        if (deviceConfig.isFromTablet()) {
            holder.homeLogo = (ImageView) convertView.findViewById(R.id.home_logo);
            holder.homeTeamLayout = (LinearLayout) convertView.findViewById(R.id.home_team_layout);
            holder.awayLogo = (ImageView) convertView.findViewById(R.id.away_logo);
            holder.awayTeamLayout = (LinearLayout) convertView.findViewById(R.id.away_team_layout);
        }
        return convertView;
    }

    private void bindTeams(View convertView, int position, RowHolder holder, Match match) {
        holder.homeName.setText(match.getHome());
        holder.awayName.setText(match.getAway());

        if (deviceConfig.isFromTablet()) {
            loadLogo(holder.homeLogo, match.getHomeLogo(), match.getHome());
            loadLogo(holder.awayLogo, match.getAwayLogo(), match.getAway());
            // Highlighting runs during binding so that recycled views get the right selected or
            // plain colors.
            highlightRow(convertView, position, holder);
        }

        // A name of 10 characters or fewer is shown in full; one of 11 or more is replaced by the
        // nickname, and the away name follows the same rule.
        if (match.getHome().length() < 11) {
            holder.homeName.setText(match.getHome());
        } else {
            holder.homeName.setText(match.getHomeNick());
        }

        if (match.getAway().length() < 11) {
            holder.awayName.setText(match.getAway());
        } else {
            holder.awayName.setText(match.getAwayNick());
        }
    }

    /**
     * Tablet-only. The matching row is painted as selected and becomes selectedView; every other
     * row is reset to plain colors so that a highlight left on a recycled view does not carry
     * over.
     */
    private void highlightRow(View convertView, int position, RowHolder holder) {
        if (position == clickedPosition && activePosition == lastClickedPosition) {
            if (deviceConfig.isTabletPortrait()) {
                setTabletSelected(holder);
            } else {
                holder.awayTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                holder.homeTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
            }
            selectedView = convertView;
        } else {
            if (deviceConfig.isTabletPortrait()) {
                setNormalColors(holder);
            } else {
                holder.awayTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
                holder.homeTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
            }
        }
    }

    /**
     * status is one of the row-state constants, as computed by getRowState.
     */
    protected abstract void bindMatchStatus(RowHolder holder, Match match, Calendar matchDate, int status);

    protected abstract void bindRowState(RowHolder holder, int status, boolean beforeSelectedDay);

    /**
     * A status helper for subclasses. It first resets visibility, the hour text and the tap
     * listener, since a recycled view may carry these from a different state.
     */
    protected void bindTimeStatus(final RowHolder holder, final Match match, Calendar matchDate, int status) {
        holder.homeScore.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);
        holder.matchHour.setText("");
        holder.matchTimeLayout.setOnClickListener(null);
        if (status == HALFTIME) {
            setBackground(holder.timeText, getActivity().getResources().getDrawable(R.drawable.matches_time_stat_ht));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.timeText.setTextColor(getActivity().getResources().getColor(R.color.text_active));
            holder.timeText.setText("HT");
        } else if (status == LIVE) {
            // The current minute must be an integer string here, because getMinuteDrawable parses
            // it with Integer.parseInt.
            setBackground(holder.timeText, getMinuteDrawable(match.getCurrentMinute()));
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            holder.timeText.setTextColor(getActivity().getResources().getColor(R.color.text_active));
            holder.timeText.setText(match.getCurrentMinute());
        } else if (status == FINISHED) {
            bindMatch(holder, match);
            holder.matchTimeLayout.setOnClickListener(null);
        } else if (status == UPCOMING || status == POSTPONED) {
            holder.timeText.setText("");
            // Tablet portrait hides the home score entirely; other layouts reuse it to show the vs
            // string at 11dip.
            if (deviceConfig.isTabletPortrait()) {
                holder.homeScore.setVisibility(View.GONE);
            } else {
                holder.homeScore.setText(getResources().getString(R.string.vs));
                holder.homeScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            }
            holder.awayScore.setVisibility(View.GONE);
            if (status == UPCOMING) {
                holder.matchHour.setVisibility(View.VISIBLE);
                setTimeText(holder, matchDate);
                holder.matchDate.setText(getDateText(match));
                setBellIcon(holder.timeText, match);

                // Tapping the time area passes the match and team ids to the host handler, then
                // redraws the bell so it follows whatever FollowStore reports afterward.
                holder.matchTimeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        matchActionHandler.onBoundsChanged(match.getMatchId(), match.getUnixStartDate(), match.getHomeId(), match.getAwayId());
                        setBellIcon(holder.timeText, match);
                    }
                });
            } else {
                holder.matchTimeLayout.setOnClickListener(null);
                // INVISIBLE rather than GONE, so the hour's space stays in the row layout.
                holder.matchHour.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns no date by default; subclasses override it to show a date under upcoming matches.
     */
    protected String getDateText(Match match) {
        return "";
    }

    abstract protected void bindMatch(RowHolder holder, Match match);

    /**
     * Zero-pads both fields, so a kickoff at hour 9, minute 5 is shown as "09:05".
     */
    private void setTimeText(RowHolder holder, Calendar calendar) {
        String hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = Integer.toString(calendar.get(Calendar.MINUTE));

        hour = hour.length() == 1 ? "0" + hour : hour;
        minute = minute.length() == 1 ? "0" + minute : minute;

        holder.matchHour.setText(hour + ":" + minute);
    }

    private void setBellIcon(TextView timeText, Match match) {
        // The bell is active when FollowStore reports that the match is followed, and plain
        // otherwise.
        if (FollowStore.getInstance().isFollowing(match)) {
            setBackground(timeText, getActivity().getResources().getDrawable(R.drawable.matches_bell_active));
        } else {
            setBackground(timeText, getActivity().getResources().getDrawable(R.drawable.matches_bell));
        }
    }


    /**
     * View.setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
     * setBackgroundDrawable.
     */
    protected void setBackground(TextView timeText, Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            timeText.setBackgroundDrawable(background);
        } else {
            timeText.setBackground(background);
        }
    }

    private void loadLogo(final ImageView logoImageView, final String url, String teamName) {
        try {
            ImageLoader.getInstance(getActivity()).loadImage(url, logoImageView, getActivity().getAssets());
        } catch (NullPointerException e) {
            AppUtils.logMissingLogo(teamName);
        }

    }

    /**
     * Postponed is checked first, so it wins over any other field. A match in progress is half
     * time or live; otherwise a current minute of "0" means upcoming and any other value means
     * finished, so minute "90" gives FINISHED.
     */
    private int getRowState(Match match) {
        if (match.getStatus().equals("postponed")) {
            return POSTPONED;
        } else {
            if (match.isMatchInProgress()) {
                return match.isHalfTime() ? HALFTIME : LIVE;
            } else {
                return match.getCurrentMinute().equals("0") ? UPCOMING : FINISHED;
            }
        }
    }

    /**
     * Maps the minute to a progress badge. For example, 5 gives stat01; 50 passes none of the
     * checks up to 45 but passes the one for 55, giving stat06; 89 gives stat10; 90 and above give
     * the extra-time badge.
     */
    private Drawable getMinuteDrawable(String currentMinute) {
        int i = Integer.parseInt(currentMinute);
        Resources resources = getActivity().getResources();

        if (i > 0 && i <= 9)
            return resources.getDrawable(R.drawable.matches_time_stat01);
        if (i <= 18)
            return resources.getDrawable(R.drawable.matches_time_stat02);
        if (i <= 27)
            return resources.getDrawable(R.drawable.matches_time_stat03);
        if (i <= 36)
            return resources.getDrawable(R.drawable.matches_time_stat04);
        if (i <= 45)
            return resources.getDrawable(R.drawable.matches_time_stat05);
        if (i <= 55)
            return resources.getDrawable(R.drawable.matches_time_stat06);
        if (i <= 65)
            return resources.getDrawable(R.drawable.matches_time_stat07);
        if (i <= 74)
            return resources.getDrawable(R.drawable.matches_time_stat08);
        if (i <= 83)
            return resources.getDrawable(R.drawable.matches_time_stat09);
        if (i < 90)
            return resources.getDrawable(R.drawable.matches_time_stat10);

        return resources.getDrawable(R.drawable.matches_time_stat_et);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The lock is set before the match is handled and is released by a Handler on the calling
        // thread's looper 500 ms later, even if the position has no match.
        if (!clickLocked) {
            clickLocked = true;
            Match match = getMatch(position);

            if (match != null) {
                onMatchClicked(match, view, position);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked = false;
                }
            }, 500);
        }
    }

    /**
     * Postponed matches only show a toast. Any other match records the click position and page,
     * updates the highlight, and is opened through the listener.
     */
    private void onMatchClicked(Match match, View view, int position) {
        if (!match.getStatus().equals("postponed")) {
            clickedPosition = position;
            lastClickedPosition = activePosition;

            // Tablet portrait highlights the whole row, other tablets only the team areas, and
            // phones draw no highlight.
            if (deviceConfig.isTabletPortrait()) {
                highlightSelected(view);
            } else if (deviceConfig.isFromTablet()) {
                highlightRows(view, R.id.home_team_layout, R.id.away_team_layout, R.color.match_page_fragments_background);
            }

            // The listener is still called when the match has no teams; it then receives null
            // instead of the built argument array.
            String[] teams = match.hasTeams() ? AppUtils.buildMatchArg(Integer.toString(match.getMatchId()), match.getStartTimeInUnixTime(), "MATCH_FROM_MATCHES") : null;
            listener.onMatchOpened(teams, false);
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.match_did_not_start), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The previous selection is painted back with selectedColor, and the clicked row is made
     * transparent.
     */
    private void highlightRows(View view, int firstTeamLayout, int awayTeamLayout, int selectedColor) {
        setRowColors(view, firstTeamLayout, awayTeamLayout, selectedColor, R.color.transparent);
    }

    private void setRowColors(View view, int homeTeamLayout, int awayTeamLayout, int selectedColor, int highlightColor) {
        // The previous selection might have been recycled into another row, but it is repainted
        // all the same.
        if (selectedView != null) {
            selectedView.findViewById(homeTeamLayout).setBackgroundColor(getActivity().getResources().getColor(selectedColor));
            selectedView.findViewById(awayTeamLayout).setBackgroundColor(getActivity().getResources().getColor(selectedColor));
        }

        if (suppressClick) {
            suppressClick = false;
        } else {
            view.findViewById(homeTeamLayout).setBackgroundColor(getActivity().getResources().getColor(highlightColor));
            view.findViewById(awayTeamLayout).setBackgroundColor(getActivity().getResources().getColor(highlightColor));
            selectedView = view;
        }
    }

    /**
     * The same flow as setRowColors, but with the four-area tablet-portrait color scheme.
     */
    private void highlightSelected(View view) {
        if (selectedView != null) {
            clearSelection();
        }

        if (suppressClick) {
            suppressClick = false;
        } else {
            setTabletSelectedColors(view);
            selectedView = view;
        }

    }

    /**
     * These colors must stay identical to setTabletSelected, which paints the same look during
     * binding instead of on click.
     */
    private void setTabletSelectedColors(View view) {
        view.findViewById(R.id.home_team_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
        view.findViewById(R.id.away_team_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
        view.findViewById(R.id.match_time_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
        view.findViewById(R.id.score_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
    }

    private void setTabletSelected(RowHolder holder) {
        holder.awayTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
        holder.homeTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
        holder.matchTimeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
        holder.scoreLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
    }

    /**
     * These colors match setNormalColors, the bind-time plain look; changing one without the other
     * makes rows look different after scrolling.
     */
    private void clearSelection() {
        selectedView.findViewById(R.id.home_team_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
        selectedView.findViewById(R.id.away_team_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
        selectedView.findViewById(R.id.match_time_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg));
        selectedView.findViewById(R.id.score_layout).setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
    }

    private void setNormalColors(RowHolder holder) {
        holder.awayTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
        holder.homeTeamLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.match_page_fragments_background));
        holder.matchTimeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg));
        holder.scoreLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.small_tablet_match_row_bg_light));
    }


    /**
     * Selects a row from code. It scrolls to the position and fires a silent item click with a
     * null view, so the match opens without a click sound. The click reaches onItemClick only if
     * this fragment is the list's item-click listener, and it is subject to the same 500 ms lock.
     */
    protected void selectItem(int position) {
        suppressClick = true;
        listView.setSelection(position);
        listView.setSoundEffectsEnabled(false);
        listView.performItemClick(null, position, 0);
        listView.setSoundEffectsEnabled(true);
    }

    public abstract int getItemCount();

    protected abstract boolean isHeader(int position);

    /**
     * May return null for positions that are not matches; onItemClick skips those.
     */
    protected abstract Match getMatch(int position);

    public abstract Object getListItem(int position);

    /**
     * Implemented by the host activity and obtained in onAttach.
     */
    public static interface MatchSelectionListener {
        void onPageSelected(int position);

        void onMatchOpened(String[] teams, boolean isLive);
    }

    /**
     * Holds either a header text or a match; whichever constructor is used, the other field stays
     * null.
     */
    public class MatchRow {
        private String text;
        private Match matchData;

        public MatchRow(String headerStr) {
            text = headerStr;
        }

        public MatchRow(Match match) {
            matchData = match;
        }

        public String getText() {
            return text;
        }

        public Match getMatchData() {
            return matchData;
        }

    }

    protected static class HeaderHolder {
        public TextView title;
        public ImageView logo;
    }

    protected static class RowHolder {
        public TextView timeText;
        public TextView postponedText;
        public TextView homeScore;
        public TextView awayScore;
        public TextView penaltiesText;
        public TextView homeName;
        public TextView awayName;
        public LinearLayout homeTeamLayout;
        public LinearLayout awayTeamLayout;
        public FrameLayout matchTimeLayout;
        public FrameLayout scoreLayout;
        public TextView matchHour;
        public TextView matchDate;
        public ImageView homeLogo;
        public ImageView awayLogo;
    }

    /**
     * Lays out two view types: 0 for match rows and 1 for headers, and only type 1 is pinned.
     * Every item id is 0.
     */
    protected class MatchesAdapter extends BaseAdapter implements PinnedSectionListView.PinnedAdapter {

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values returned by getItemViewType, so that
            // recycled headers and rows are never mixed.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return getListItem(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (isHeader(position)) {
                view = getHeaderView(convertView, position);
            } else {
                view = getRowView(convertView, position);
            }
            // Applied on every call, so reused views also get the typeface again.
            TypefaceManager.getInstance(getActivity()).applyToView(view);
            return view;
        }

        @Override
        public boolean isItemPinned(int viewType) {
            return viewType == 1;
        }
    }
}
