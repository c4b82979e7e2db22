/*
 * One row of a standings table: team id, name, logo, games played, wins, draws, losses, goals for
 * and against, goal difference and points. Every count comes straight from the data and none is
 * computed here, so goal difference is not checked against goals for minus goals against.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class TeamRanking {
    @SerializedName("games_played")
    private int gamesPlayed;
    @SerializedName("goal_diff")
    private int goalDiff;
    /**
     * The field is goalFor, the key is "goals_for" and the getter is getGoalsFor.
     */
    @SerializedName("goals_for")
    private int goalFor;
    @SerializedName("goals_against")
    private int goalsAgainst;
    @SerializedName("logo_url")
    private String logoUrl;
    private String name;
    private int points;
    @SerializedName("team_id")
    private String teamId;
    private int draws = 0;
    private int losses = 0;
    private int wins = 0;

    public int getGamesPlayed() {
        return this.gamesPlayed;
    }

    public int getGoalDiff() {
        return this.goalDiff;
    }

    public int getPoints() {
        return this.points;
    }

    public String getTeamId() {
        return this.teamId;
    }

    public String getName() {
        return this.name;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public int getDraws() {
        return this.draws;
    }

    public int getLosses() {
        return this.losses;
    }

    public int getWins() {
        return this.wins;
    }

    public int getGoalsAgainst() {
        return this.goalsAgainst;
    }

    public int getGoalsFor() {
        return this.goalFor;
    }
}
