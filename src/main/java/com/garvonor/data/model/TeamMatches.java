/*
 * Unwraps a "matches" array in which each entry holds its Match under a "match" key.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TeamMatches {
    @SerializedName("matches")
    private List<TeamMatch> teamMatches;

    public List<TeamMatch> getTeamMatches() {
        return this.teamMatches;
    }

    public class TeamMatch {
        private Match match;

        public Match getMatch() {
            return this.match;
        }
    }
}
