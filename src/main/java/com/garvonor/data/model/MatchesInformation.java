/*
 * Gson model for a matches feed: the selected day, a list of days, and a map from league id to
 * display order. Each day groups its matches into per-league lists. addNewDayMatches inserts a new
 * day, optionally seeded with one match. MatchDay.addNewMatchByLeague adds a league group either
 * at the front or at the place leaguesOrder gives it.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MatchesInformation {

    @SerializedName("selected_day")
    private String selectedDay;
    @SerializedName("matches")
    private List<MatchDay> matchDays;
    @SerializedName("leagues_order")
    private Map<String, Integer> leaguesOrder;

    public String getSelectedDay() {
        return this.selectedDay;
    }

    public List<MatchDay> getMatchDays() {
        return this.matchDays;
    }

    public Map<String, Integer> getLeaguesOrder() {
        return this.leaguesOrder;
    }

    public void addNewDayMatches(Match newMatch, String newDate, String leagueId, int positionOfNewDay) {

        // A position past the end is ignored without error; a position equal to the size appends.
        if (positionOfNewDay <= matchDays.size()) {

            MatchDay newMatchDay = new MatchDay();
            newMatchDay.formattedDate = newDate;
            newMatchDay.listOfMatchesByLeagues = new ArrayList<>();

            if (newMatch != null) {
                // The map passed is null, so the seed league group always goes at index 0 of the
                // new day.
                newMatchDay.addNewMatchByLeague(newMatch, leagueId, null);
            }

            matchDays.add(positionOfNewDay, newMatchDay);
        }
    }

    /**
     * Removes by position only, leaving dayToBeRemoved unread; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public void removeDayFromMatchDays(MatchDay dayToBeRemoved,int position){
        matchDays.remove(position);
    }



    public class MatchDay {
        @SerializedName("formatted_date")
        private String formattedDate;

        @SerializedName("day_matches")
        private List<Matches> listOfMatchesByLeagues;

        public String getFormattedDate() {
            return this.formattedDate;
        }

        public List<Matches> getListOfMatchesByLeagues() {
            return this.listOfMatchesByLeagues;
        }

        /**
         * Always creates a new single-match group, even when a group for that league already
         * exists in the day. With a null map it is placed at index 0; otherwise its place comes
         * from the league order.
         */
        public void addNewMatchByLeague(Match newMatch, String newLeagueId, Map<String, Integer> leaguesOrder) {
            Matches newMatchList = new Matches();
            newMatchList.leagueId = newLeagueId;
            newMatchList.listOfMatches = new ArrayList<Match>();
            newMatchList.listOfMatches.add(newMatch);

            int insertPosition = leaguesOrder == null ? 0 : findIndexToAddLeagueId(newMatchList.getLeagueId(), leaguesOrder);

            listOfMatchesByLeagues.add(insertPosition, newMatchList);
        }

        /**
         * Counts leading groups whose order is at or below the new league's and stops at the first
         * higher one, so the new group goes after equal-ranked leagues. For orders {A:1, B:3, C:5}
         * and groups [A, C], adding B counts A (1 <= 3), stops at C (5 > 3), and returns 1. A
         * league id missing from the map throws NullPointerException on unboxing.
         */
        private int findIndexToAddLeagueId(String newLeagueId, Map<String, Integer> leaguesOrder) {
            int insertPosition = 0;

            final int newLeagueOrder = leaguesOrder.get(newLeagueId);

            Iterator iter = listOfMatchesByLeagues.iterator();

            while (iter.hasNext() && leaguesOrder.get(((Matches)iter.next()).getLeagueId()) <= newLeagueOrder) {
                ++insertPosition;
            }

            return insertPosition;
        }

        public class Matches {
            @SerializedName("league_id")
            private String leagueId;

            @SerializedName("matches")
            private List<Match> listOfMatches;

            public String getLeagueId() {
                return this.leagueId;
            }

            public List<Match> getListOfMatches() {
                return this.listOfMatches;
            }
        }
    }
}
