/*
 * Read-only holder of a user, a team and league information, with getters and no setters.
 */
package com.garvonor.data.model;

public class Account {

    private User user;
    private Team team;
    private LeagueOrCupInformation league;


    public User getUser() {
        return user;
    }

    public Team getTeam() {
        return team;
    }

    public LeagueOrCupInformation getLeagueInformation() {
        return league;
    }


}
