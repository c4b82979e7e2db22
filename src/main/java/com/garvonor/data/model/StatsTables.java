/*
 * Maps a statistics response: the "tables" array becomes a list of StatsTable. Each StatsTable
 * holds one league's information and its top scorer, assist, red card and yellow card player
 * lists. A key absent from the data leaves its field null.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatsTables {
    @SerializedName("tables")
    private List<StatsTable> statsTables;

    public List<StatsTable> getStatsTables() {
        return this.statsTables;
    }

    public class StatsTable {
        @SerializedName("league")
        private LeagueOrCupInformation leagueInformation;
        /**
         * The field names drop the "top_" prefix used by the data keys, so a field can be renamed
         * freely, but changing an annotation value breaks the mapping.
         */
        @SerializedName("top_redcards")
        private List<Player> redcards;
        @SerializedName("top_assists")
        private List<Player> topAssists;
        @SerializedName("top_scorers")
        private List<Player> topScorers;
        @SerializedName("top_yellowcards")
        private List<Player> yellowcards;

        public StatsTable() {
        }

        public LeagueOrCupInformation getLeagueInformation() {
            return this.leagueInformation;
        }

        public List<Player> getTopScorers() {
            return this.topScorers;
        }

        public List<Player> getTopAssists() {
            return this.topAssists;
        }

        public List<Player> getRedcards() {
            return this.redcards;
        }

        public List<Player> getYellowcards() {
            return this.yellowcards;
        }
    }
}
