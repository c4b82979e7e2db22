/*
 * Filters upcoming matches so that a cup match stays only when a followed team or the current team
 * plays in it; non-cup matches always stay. Removal works on the stored list itself, so the
 * filtering lasts for this object.
 */
package com.garvonor.data.model;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpcomingMatches {
    @SerializedName("matches")
    private ArrayList<Match> upcomingMatches;

    public ArrayList<Match> getUpcomingMatchesList() {
        List<LeagueTeamItem> followedTeams = AppPreferences.getInstance(Application.getAppContext()).getFollowedTeams();
        // Adds the current team so its cup matches are kept even when it is not among the followed
        // teams.
        followedTeams.add(new LeagueTeamItem(Application.getTeamManager().getTeam()));
        // Iterates over a copy because keepMatchIfRelevant removes from upcomingMatches, and
        // removing from the list being iterated would throw ConcurrentModificationException.
        for (Match match : new ArrayList<>(this.upcomingMatches)) {
            if (match.isCup()) {
                keepMatchIfRelevant(followedTeams, match);
            }
        }
        return this.upcomingMatches;
    }

    /** Removes the cup match unless one of the given teams plays in it. */
    private void keepMatchIfRelevant(List<LeagueTeamItem> list, Match match) {
        Iterator<LeagueTeamItem> iterator = list.iterator();
        boolean isRelevant = false;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            LeagueTeamItem item = iterator.next();
            // Team ids are parsed to int, so a non-numeric id throws NumberFormatException. With
            // followed ids "12" and "40", a cup match of 12 against 99 stays, and one of 7 against
            // 8 is removed.
            if (Integer.parseInt(item.getTeam().getId()) == match.getAwayId() || Integer.parseInt(item.getTeam().getId()) == match.getHomeId()) {
                isRelevant = true;
                break;
            }
        }
        if (isRelevant) {
            return;
        }
        this.upcomingMatches.remove(match);
    }
}
