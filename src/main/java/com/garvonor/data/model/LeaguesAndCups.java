/*
 * Holds two lists read from JSON, one of leagues and one of cups, with no logic beyond the
 * getters.
 */
package com.garvonor.data.model;

import java.util.List;

public class LeaguesAndCups {
	
	private List<LeagueOrCup> leagues;
	private List<LeagueOrCup> cups;

	public List<LeagueOrCup> getLeagues() {
		return leagues;
	}

	public List<LeagueOrCup> getCups() {
		return cups;
	}

}
