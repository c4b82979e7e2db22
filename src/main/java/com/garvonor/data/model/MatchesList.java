/*
 * Gson wrapper for a "matches" array as a list of Match, with a setter to replace it.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchesList {

    @SerializedName("matches")
    private List<Match> matchesList;

    public List<Match> getMatcheList() {
        return this.matchesList;
    }

    public void setMatcheList(List<Match> matchesList) {
        this.matchesList = matchesList;
    }
}
