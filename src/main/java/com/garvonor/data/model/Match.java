/*
 * Gson model for one match in a listing: teams, ids, logos, status, minute, scores, penalties and
 * start time. Scores come as "home - away" strings that the score and penalty getters split on
 * first use and cache in separate fields. isHomeWinner builds on those getters. Start time is
 * expected as a Unix-seconds string; other formats are reported to Crashlytics and treated as 0.
 * getCurrentMinute prefers a computed minute over the server value.
 */
package com.garvonor.data.model;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.common.MatchMinuteCalculator;
import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;

public class Match {

    /**
     * The server sends in_progress and is_half_time as integers; a flag counts as true only when
     * it equals 1.
     */
    private static final int TRUE = 1;

    private String home;
    private String away;

    @SerializedName("in_progress")
    private int inProgress;

    @SerializedName("match_id")
    private int matchId;

    private String score;
    /**
     * Caches for the split score, null until getHomeScore or getAwayScore first runs with a
     * non-null score; homePenalties and awayPenalties below work the same way for penaltyScore.
     */
    private String homeScore = null;
    private String awayScore = null;
    private String status;

    @SerializedName("current_minute")
    private String currentMinute;

    @SerializedName("home_team_abberv")
    private String homeAbbrev;
    @SerializedName("away_team_abberv")
    private String awayAbbrev;

    @SerializedName("home_logo")
    private String homeLogo;
    @SerializedName("away_logo")
    private String awayLogo;


    @SerializedName("is_half_time")
    private int halfTime;

    @SerializedName("start_time")
    private String startTime;


    private String homePenalties = null;
    private String awayPenalties = null;

    @SerializedName("second_half_start_time")
    private String secondHalfStartTime;

    @SerializedName("penalty_score")
    private String penaltyScore;

    private boolean isPreviousMatch;

    @SerializedName("has_teams")
    private boolean hasTeams;

    @SerializedName("home_nick")
    private String homeNick;

    @SerializedName("away_nick")
    private String awayNick;

    @SerializedName("home_id")
    private int homeId;

    @SerializedName("away_id")
    private int awayId;

    @SerializedName("is_cup")
    private boolean isCup;

    @SerializedName("half_start_time")
    private String halfStartTime;


    public String getHomeNick() {
        return this.homeNick;
    }

    public String getAwayNick() {
        return this.awayNick;
    }

    public String getCurrentMinute() {
        String minuteTemp;
        AppPreferences preferences = AppPreferences.getInstance(Application.getAppContext());

        // Computes the minute when the preference is on and both status and halfStartTime are
        // present. Otherwise it returns the server's current_minute, which may be null.
        if( preferences.isShouldSendMatchMinuteAnalytics() && status != null && halfStartTime != null) {
            minuteTemp = MatchMinuteCalculator.getInstance().calculateCurrentMinute(status, halfStartTime, matchId);
        }else{
            minuteTemp = currentMinute;
        }

        return minuteTemp;
    }

    public boolean isHalfTime() {
        return halfTime == TRUE;
    }

    public String getHome() {
        return this.home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getAway() {
        return away;
    }

    public boolean isMatchInProgress() {
        return inProgress == TRUE;
    }

    public int getMatchId() {
        return this.matchId;
    }

    public String getScore() {
        return this.score;
    }

    /**
     * Splits and caches both halves at once, so a later getAwayScore reuses them. A score of "2 -
     * 1" gives "2" here and "1" from getAwayScore. With a null score it returns null.
     */
    public String getHomeScore() {

        if (homeScore == null) {
            if (score != null) {
                String[] homeAwayScore = splitScore(score);

                homeScore = homeAwayScore[0];
                awayScore = homeAwayScore[1];
            }
        }
        return this.homeScore;
    }

    public String getAwayScore() {
        if (awayScore == null) {
            if (score != null) {
                String[] homeAwayScore = splitScore(score);

                homeScore = homeAwayScore[0];
                awayScore = homeAwayScore[1];
            }
        }
        return this.awayScore;
    }

    public String getHomePenalties() {
        if (penaltyScore != null && homePenalties == null) {
            String[] homeAwayPenaltyScore = splitScore(penaltyScore);
            homePenalties = homeAwayPenaltyScore[0];
            awayPenalties = homeAwayPenaltyScore[1];
        }

        return homePenalties;
    }

    public String getAwayPenalties() {
        if (penaltyScore != null && awayPenalties == null) {
            String[] homeAwayPenaltyScore = splitScore(penaltyScore);
            homePenalties = homeAwayPenaltyScore[0];
            awayPenalties = homeAwayPenaltyScore[1];
        }

        return awayPenalties;
    }


    /**
     * Splits on "-" and trims each side. Input without a "-" gives a one-element array, so reading
     * index 1 throws ArrayIndexOutOfBoundsException. Input with more dashes keeps only the first
     * two parts.
     */
    private String[] splitScore(String score) {
        String awayScore[] = null;
        if (score != null) {
            awayScore = score.split("-");
            awayScore[0] = awayScore[0].trim();
            awayScore[1] = awayScore[1].trim();
        }
        return awayScore;
    }

    /**
     * Compares the regular score first. Whenever that is not a home win and a penalty score
     * exists, the penalties decide. For score "1 - 1" and penalties "4 - 3", 1 > 1 is false, then
     * 4 > 3 gives true. A draw with no penalty score gives false. Non-numeric scores throw
     * NumberFormatException.
     */
    public boolean isHomeWinner() {
        boolean result;
        result = Integer.parseInt(getHomeScore()) > Integer.parseInt(getAwayScore());

        if (!result && getPenaltyScore() != null) { // match ended in penalties
            result = Integer.parseInt(getHomePenalties()) > Integer.parseInt(getAwayPenalties());
        }
        return result;
    }

    public Calendar getStartTimeCalander() {
        // The server value is in seconds; multiplying by 1000 gives milliseconds, so "1500000000"
        // becomes 1500000000000. A non-numeric value sets the calendar to the epoch.
        Calendar calendar = Calendar.getInstance();/* Unix format which need to be converted to MilliSec */
        if (isNumeric(startTime)) {
            // A numeric value that is not a whole number is reported there and comes back as "0".
            calendar.setTimeInMillis(Long.parseLong(getStartTimeInUnixTime()) * 1000L);
        } else {
            Crashlytics.logException(new Throwable("Bad format recived- dateFormat instead of unix time, value = " + startTime));
            calendar.setTimeInMillis(0);
        }
        return calendar;
    }

    /**
     * isNumeric accepts anything the default-locale number format can read fully, including
     * decimals such as "12.5". Long.parseLong then narrows this to whole numbers, so only plain
     * integers are returned as is and everything else becomes "0".
     */
    public String getStartTimeInUnixTime() {

        String startTimeInUnixFormat;

        if (isNumeric(startTime)) {
            try {
                Long.parseLong(startTime);
                startTimeInUnixFormat = startTime;
            } catch (NumberFormatException e) {
                Crashlytics.logException(new Throwable("Bad format recived- dateFormat instead of unix time, value = " + startTime));
                startTimeInUnixFormat = "0";
            }
        } else {
            Crashlytics.logException(new Throwable("Bad format recived- dateFormat instead of unix time, value = " + startTime));
            startTimeInUnixFormat = "0";
        }
        return startTimeInUnixFormat;
    }

    /**
     * True only when the default-locale NumberFormat consumes the entire string. "12.5" passes in
     * a locale that uses "." as the decimal mark, while "12:30" fails because parsing stops at
     * index 2.
     */
    public static boolean isNumeric(String str) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        return str.length() == pos.getIndex();
    }


    public String getSecondHalfStartTime() {
        return secondHalfStartTime;
    }

    public String getAwayLogo() {
        return awayLogo;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public boolean isPreviousMatch() {
        return isPreviousMatch;
    }

    public void setPreviousMatch(boolean previousMatch) {
        this.isPreviousMatch = previousMatch;
    }

    /**
     * Replaces a null status with "" and stores it, so later getStatus calls do not return null.
     */
    public String getStatus() {
        if (status == null) {
            status = "";
        }

        return status;
    }

    public String getPenaltyScore() {
        return penaltyScore;
    }

    public boolean hasTeams() {
        return hasTeams;
    }

    public int getHomeId() {
        return homeId;
    }

    public int getAwayId() {
        return awayId;
    }

    /**
     * Rounds the Unix-seconds start time down to the start of its UTC day by integer division and
     * multiplication by 86400. 1500000000 / 86400 is 17361, and 17361 * 86400 gives 1499990400.
     * Integer.parseInt means the value must be plain digits within int range, or
     * NumberFormatException is thrown.
     */
    public int getUnixStartDate() {
        final long DAY = 24l * 60l * 60l;
        long startTime = (Integer.parseInt(this.startTime) / DAY) * DAY;
        return (int) startTime;
    }

    public String getAwayAbbrev() {
        return awayAbbrev;
    }

    public String getHomeAbbrev() {
        return homeAbbrev;
    }

    public boolean isCup() {
        return isCup;
    }
}
