/*
 * Holds knockout brackets per cup, and each CupKnockout pairs league info with its rounds. Each
 * Level names a round and lists its matches, and LeaguesTables reuses Level for its knockout
 * rounds.
 */
package com.garvonor.data.model;

import java.util.List;

public class Knockouts {
	private List<CupKnockout> knockouts;

	public List<CupKnockout> getKnockouts() {
		return this.knockouts;
	}

	public class CupKnockout {

		private LeagueOrCupInformation league;
		private List<Level> levels;

		public List<Level> getLevels() {
			return levels;
		}
		public LeagueOrCupInformation getLeague() {
			return this.league;
		}

		public class Level {
			private String name;
			private List<Match> matches;

			public String getName() {
				return this.name;
			}

			public List<Match> getMatches() {
				return this.matches;
			}
		}
	}
}
