/*
 * Holds standings tables per competition. Each LeagueTable carries league info, ranked teams under
 * the teams key, a partition, cup groups and knockout rounds.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaguesTables {

	@SerializedName("tables")
	private List<LeagueTable> leaguesTables;

	public List<LeagueTable> getLeaguesTables() {
		return leaguesTables;
	}

	public class LeagueTable{
		
		@SerializedName("league")
		private LeagueOrCupInformation leagueInformation;

		@SerializedName("teams")
		private List<TeamRanking> teamRanking;
		/**
		 * Maps by its field name and stays null when the JSON omits it.
		 */
		private LeaguePartition partition;
		
		private List<Group> groups;

		private List<Knockouts.CupKnockout.Level> knockoutLevels;

		public LeaguePartition getPartition() {
			return partition;
		}

		public List<TeamRanking> getTeams() {
            return teamRanking;
		}

		public LeagueOrCupInformation getLeagueInformation() {
			return leagueInformation;
		}

		public List<Group> getGroups() {
			return groups;
		}

		public boolean isCup() {
			// A table counts as a cup only when groups arrived non-null, even if that list is
			// empty.
			return groups!=null;		
		}

		public List<Knockouts.CupKnockout.Level> getKnockoutLevels() {
			return knockoutLevels;
		}

		/**
		 * Besides any JSON under knockoutLevels, callers can attach rounds here, such as the
		 * levels from a Knockouts.CupKnockout.
		 */
		public void setKnockoutLevels(List<Knockouts.CupKnockout.Level> knockoutLevels) {
			this.knockoutLevels = knockoutLevels;
		}

		/**
		 * One group of a cup, with its own ranked teams under the teams key.
		 */
		public class Group {
			private String name;
			@SerializedName("teams")
			private List<TeamRanking> teamRanking;

			public String getName() {
				return name;
			}

			public List<TeamRanking> getTeamRanking() {
				return teamRanking;
			}
		}
	}


}
