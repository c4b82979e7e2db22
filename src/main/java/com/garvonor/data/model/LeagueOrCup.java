/*
 * Pairs a league's information, mapped from the league key, with its team list. The one-argument
 * constructor builds information that carries only a name.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LeagueOrCup {

	@SerializedName("league")
	private LeagueOrCupInformation leagueInformation;

	private List<Team> teams;

	public LeagueOrCup() {

	}

	public LeagueOrCup(String leagueName) {
		leagueInformation = new LeagueOrCupInformation();
		leagueInformation.setName(leagueName);
	}

	public LeagueOrCupInformation getLeagueInformation() {
		return leagueInformation;
	}

	public List<Team> getTeams() {
		return teams;
	}

	public void addTeams(List<Team> teams) {
		// Replaces any existing list with a fresh copy, so later changes to the caller's list do
		// not show here. A null argument throws from addAll.
		this.teams = new ArrayList<Team>();
		this.teams.addAll(teams);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("League [");
		if (leagueInformation != null) {
			builder.append("leagueInformation=").append(leagueInformation).append(", ");
		}
		if (teams != null) {
			builder.append("teams=").append(teams);
		}
		builder.append("]");
		return builder.toString();
	}




}
