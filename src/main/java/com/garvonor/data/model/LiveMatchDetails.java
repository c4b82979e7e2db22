/*
 * Holds a live match's detail payload as parsed by Gson: the match overview (the JSON "stream"
 * object), lineups, team stats, substitutions, events, penalty events, commentary and posts. The
 * nested classes are inner (non-static) classes that Gson fills directly. getEvents builds one
 * timeline from the stored events, then slots home and away substitutions in by minute and sort
 * order, then puts any penalty events at the front behind a marker event.
 * Commentary.getCommentaryData edits its stored list in place, so its filtering lasts across
 * calls.
 */
package com.garvonor.data.model;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.common.MatchMinuteCalculator;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LiveMatchDetails {

    /**
     * Named overview here but read from the JSON "stream" key, so renaming the JSON side needs
     * this annotation kept in step.
     */
    @SerializedName("stream")
    private Stream overview;
    private LineUp lineup;
    private Stats stats;
    private Substitutions substitutions;
    private List<Event> events;
    private List<Event> penalties;
    private Commentary commentary;
    private List<Article> posts;

    public static final String BALL_POSSESSION = "possession";
    public static final String OFFSIDES = "offside";
    public static final String CORNERS = "corner";
    public static final String SHOTS_ON_TARGET = "shoton";
    public static final String SHOTS_OFF_TARGET = "shotoff";
    public static final String FOULS = "foulcommit";
    public static final String COUNTER_ATTACKS = "counter";
    public static final String CROSSES = "cross";
    public static final String BLOCKED_SHOTS = "blocked_shots";
    public static final String YELLOW_CARDS = "yellow_cards";


    /**
     * String key paired with the Integer constant below; the -1 is kept exactly as given.
     */
    public static final String RED_CARDS_STRING = "red_cards";
    public static final Integer RED_CARDS = -1;
    public static final String STATUS_NOT_STARTED = "Not Started";
    public static final String STATUS_FINISHED = "Finished";


    public Stats getStats() {
        return stats;
    }

    public LineUp getLineup() {
        return lineup;
    }

    public Stream getOverview() {
        return overview;
    }

    /**
     * Returns a new list on each call, but getEvents needs events and substitutions to be
     * non-null, since addAll and the substitution loops throw NullPointerException on a null list.
     * Substitutions are added after the plain events so they can be placed among them. Penalties
     * are added last so they end up first.
     */
    public List<Event> getEvents() {
        List<Event> EventsList = new ArrayList<>();

        EventsList.addAll(events);
        addSubsToEventsList(EventsList, getSubstitutions().getHome(), "home");
        addSubsToEventsList(EventsList, getSubstitutions().getAway(), "away");

        if (penalties != null && penalties.size() > 0) {
            // The marker goes to index 0 first, then addAll(0, ...) puts the penalties ahead of
            // it. With penalties [P1, P2] and events [E1], the result is [P1, P2, marker, E1].
            EventsList.add(0, new Event("0", "penalty_start", null, null, null, "0"));
            EventsList.addAll(0, penalties);
        }
        return EventsList;
    }

    /**
     * Changes the stored events list, so every later getEvents call includes this event, and each
     * call adds another copy.
     */
    public void addFakeGameStartedEventForLiveMatchWithNoData(){
        events.add(new Event("00", "Enetpulse::Event", null, null, null, "0"));
    }

    /**
     * For each substitution, scans from the top for the first event whose minute is equal to or
     * below the substitution's and inserts there, so a list kept newest-first stays newest-first.
     * For example, event minutes [80, 60, 30] and a substitution at 45: 80 and 60 are skipped and
     * it goes in at index 2, giving [80, 60, 45, 30]. The minute string is parsed with
     * Integer.parseInt, so a non-numeric minute throws NumberFormatException.
     */
    private void addSubsToEventsList(List<Event> EventsList, List<Substitutions.SubstitutionData> subs, String side) {

        for (Substitutions.SubstitutionData sub : subs) {
            int subMinute = Integer.parseInt(sub.getMinute());

            Boolean isSet = false;
            Event Sub = new Event(sub.getId(), "sub", side, sub.getPlayerIn(), sub.getPlayerOut(), sub.getMinute());

            for (int i = 0; i < EventsList.size(); ++i) {
                Event currEvent = EventsList.get(i);
                int eventMinute = currEvent.getMinute();
                if (subMinute == eventMinute) {
                    // On a tied minute, a lower substitution sort order puts the substitution
                    // after the current event. Overwriting slot i and then reinserting currEvent
                    // at i leaves currEvent at i and Sub at i+1. Otherwise Sub goes before it.
                    if (sub.getSortOrder() < currEvent.getSortOrder()) {
                        EventsList.set(i, Sub);
                        EventsList.add(i, currEvent);
                    } else {
                        EventsList.add(i, Sub);
                    }
                    isSet = true;
                    break;

                } else if (subMinute > EventsList.get(i).getMinute()) {
                    EventsList.add(i, Sub);
                    isSet = true;
                    break;
                }
            }

            // No event had a minute equal to or below the substitution's, so it is older than all
            // of them and goes at the end; this also covers an empty list.
            if (!isSet) {
                EventsList.add(Sub);
            }
        }
    }

    public Substitutions getSubstitutions() {
        return substitutions;
    }

    public Commentary getCommentary() {
        return commentary;
    }

    public List<Article> getPosts() {
        return posts;
    }

    public class Stats {
        @SerializedName("home")
        private TeamStats homeStats;

        @SerializedName("away")
        private TeamStats awayStats;

        public TeamStats getHomeStats() {
            return homeStats;
        }

        public TeamStats getAwayStats() {
            return awayStats;
        }

        /**
         * Checks only that both teams' key and value lists are present. It throws
         * NullPointerException if homeStats or awayStats itself is missing.
         */
        public boolean isDataValid() {

            return (homeStats.getKeys() != null && homeStats.getValues() != null && awayStats.getKeys() != null && awayStats.getValues() != null);
        }

        public class TeamStats {
            private List<String> keys;
            private List<String> values;

            public List<String> getKeys() {
                return this.keys;
            }

            public List<String> getValues() {
                return this.values;
            }
        }
    }

    public class Stream {
        private String active;
        private String status;
        private String minute;

        @SerializedName("half_start_time")
        private String halfStartTime;

        @SerializedName("home_team")
        private TeamDetails home;

        @SerializedName("away_team")
        private TeamDetails away;

        @SerializedName("current_score")
        private CurrentScore currentScore;

        @SerializedName("penalty_score")
        private String penaltyScore;


        public String getActive() {
            return active;
        }

        public String getStatus() {
            return status;
        }

        /**
         * While the match-minute preference is on and both status and halfStartTime are present,
         * the minute is computed by MatchMinuteCalculator from those two values and matchId.
         * Otherwise the server-sent minute string is returned as is, and it may be null.
         * Match.getCurrentMinute follows the same rule.
         */
        public String getMinute(int matchId) {
            String minuteTemp;
            AppPreferences preferences = AppPreferences.getInstance(Application.getAppContext());

            if( preferences.isShouldSendMatchMinuteAnalytics() && status != null && halfStartTime != null) {
                minuteTemp = MatchMinuteCalculator.getInstance().calculateCurrentMinute(status, halfStartTime, matchId);
            }else{
                minuteTemp = minute;
            }

            return minuteTemp;

        }

        public TeamDetails getHome() {
            return home;
        }

        public TeamDetails getAway() {
            return away;
        }

        public CurrentScore getCurrentScore() {
            return currentScore;
        }

        public String getPenaltyScore() {
            return penaltyScore;
        }

        public class CurrentScore {
            private String home;
            private String away;

            public String getHomeScore() {
                return home;
            }

            public String getAwayScore() {
                return away;
            }
        }

        public class TeamDetails {

            private String id;
            private String name;
            private String nick;
            private String abbrev;

            @SerializedName("logo_url")
            private String logoUrl;

            @SerializedName("supported_languages")
            private List<String> supportedLang;

            @SerializedName("short_nick")
            private String shortNick;

            @SerializedName("theme_color")
            private String themeColor;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getNick() {
                return nick;
            }

            public String getLogoUrl() {
                return logoUrl;
            }

            public List<String> getSupportedLang() {
                return supportedLang;
            }

            public String getAbbrev() {
                return abbrev;
            }

            public String getShortNick() {
                return shortNick;
            }

            public String getThemeColor() {
                return themeColor;
            }
        }
    }

    public class LineUp {
        private List<LineupData> home;
        private List<LineupData> away;

        @SerializedName("lineup_confirmed")
        private boolean lineupConfirmed;


        public List<LineupData> getHome() {
            return home;
        }

        public List<LineupData> getAway() {
            return away;
        }

        public boolean isLineupConfirmed() {
            return lineupConfirmed;
        }

        /**
         * Lets callers replace the lineup_confirmed value that Gson parsed.
         */
        public void setLineupConfirmed(boolean lineupConfirmed) {
            this.lineupConfirmed = lineupConfirmed;
        }

        public class LineupData {

            @SerializedName("shirt_number")
            private String shirtNumber;
            private String player;
            private String role;

            /**
             * Returns the value of the "shirt_number" JSON field.
             */
            public String getNumber() {
                return shirtNumber;
            }

            public String getPlayer() {
                return player;
            }

            public String getRole() {
                return role;
            }
        }
    }

    public class Substitutions {
        private List<SubstitutionData> home;
        private List<SubstitutionData> away;

        public List<SubstitutionData> getHome() {
            return home;
        }

        public List<SubstitutionData> getAway() {
            return away;
        }

        /**
         * Throws NullPointerException when the JSON had no home list; getNumOfAwaySubs behaves the
         * same way for away.
         */
        public int getNumOfHomeSubs() {
            return this.home.size();
        }

        public int getNumOfAwaySubs() {
            return this.away.size();
        }

        public class SubstitutionData {
            private String id;

            @SerializedName("player_in")
            private String playerIn;

            @SerializedName("player_out")
            private String playerOut;

            private String minute;

            @SerializedName("sortorder")
            private String sortOrder;

            public String getId() {
                return id;
            }

            public String getPlayerIn() {
                return playerIn;
            }

            public String getPlayerOut() {
                return playerOut;
            }

            public String getMinute() {
                return minute;
            }

            /**
             * Parses the "sortorder" string, and any failure gives 0. "3" gives 3, while null or
             * non-numeric text gives 0. This 0 then takes part in tie-breaks in
             * addSubsToEventsList.
             */
            public int getSortOrder() {
                int sortOrder = 0;
                try {
                    sortOrder = Integer.parseInt(this.sortOrder);
                } catch (Exception e) {
                }
                return sortOrder;
            }
        }
    }

    public class Commentary {
        private String language;

        @SerializedName("data")
        private List<CommentaryData> commentaryData;

        /**
         * Removes in place every entry whose trimmed desc starts with "finished" or "halftime", or
         * contains "first_half" or "second_half". Returns null when the list is missing, empty, or
         * empty after filtering, so callers must handle null rather than an empty list. An entry
         * with a null desc throws NullPointerException at trim.
         */
        public List<CommentaryData> getCommentaryData() {
            List<CommentaryData> comData = null;
            if (commentaryData != null && commentaryData.size() != 0) {
                for (int i = 0; i < commentaryData.size(); ++i) {
                    String desc = commentaryData.get(i).getDesc().trim();
                    if (desc.startsWith("finished") || desc.contains("second_half") || desc.startsWith("halftime") || desc.contains("first_half")) {
                        commentaryData.remove(i);
                        // Removing at i shifts the next entry into slot i, so i is stepped back to
                        // check that slot again. Without this, entries that follow each other and
                        // both match would leave one behind.
                        --i;
                    }
                }

                if (commentaryData.size() != 0) {
                    comData = commentaryData;
                }
            }
            return comData;
        }

        public String getLanguage() {
            return this.language;
        }

        public class CommentaryData {
            private String id;
            private String desc;
            private String minute;

            /**
             * Read from the JSON "minute_plus" key.
             */
            @SerializedName("minute_plus")
            private String extraTime;

            public String getId() {
                return this.id;
            }

            public String getMinute() {
                return this.minute;
            }

            public String getDesc() {
                return this.desc;
            }

            public String getExtraTime() {
                return this.extraTime;
            }
        }
    }
}
