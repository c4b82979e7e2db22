/*
 * Wraps either a team or a league behind one set of getters, so lists can mix both kinds. A
 * non-null team makes the item a team; otherwise the getters read the league information, which
 * must then be set. Items sort by numeric id, and convertToLeagueTeamItemList turns a team list
 * into team items.
 */
package com.garvonor.data.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LeagueTeamItem implements Comparable<LeagueTeamItem> {
	
	/**
	 * These are the type codes that getType returns. ItemFeedArgsForCooladata also matches LEAGUE
	 * as text against bundle values.
	 */
	public static final int LEAGUE = 0;
	public static final int TEAM = 1;

	private Team team;
	private LeagueOrCupInformation leagueInformation;
	private List<Team> teamsList;

	public LeagueTeamItem() {
		
	}
	
	public LeagueTeamItem(Team team) {
		super();
		this.team = team;
	}

	public LeagueTeamItem(String name, String nick, String logoUrl) {
		this.team = new Team();
		this.team.setName(name);
		team.setNick(nick);
		this.team.setLogoUrl(logoUrl);
	}

	public LeagueTeamItem(String id, String name,String nickName, String logoUrl, List<String> supportedLanguages,
						  String category) {
		// Goes through the full LeagueOrCupInformation constructor, which reads the app's team
		// manager, so that manager must be ready first.
		leagueInformation = new LeagueOrCupInformation(id, name,nickName, logoUrl, supportedLanguages,category);
	}

	public LeagueTeamItem(String id, String name,String nickName, String logoUrl, List<String> supportedLanguages) {
		// Same as the constructor above, but with an empty category.
		leagueInformation = new LeagueOrCupInformation(id, name,nickName, logoUrl, supportedLanguages, "");
	}

	public LeagueTeamItem(LeagueOrCupInformation leagueInformation) {
		this.leagueInformation = leagueInformation;
	}

	public void setFirstItem(LeagueTeamItem otherItem){
		// Starts a new list with capacity 10 that holds only the other item's team, and any
		// previous list is dropped.
		this.teamsList = new ArrayList<Team>(10);
		this.teamsList.add(otherItem.getTeam());
	}

	public Team  getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public LeagueOrCupInformation getLeagueInformation() {
		return leagueInformation;
	}

	public void setLeague(LeagueOrCupInformation leagueInformation) {
		this.leagueInformation = leagueInformation;
	}
	
	public int getType() {
		// The team takes priority, so an item with both a team and a league set counts as a team.
		return this.team != null ? TEAM : LEAGUE;
	}

    public boolean isLeague() {
        return this.team == null ? true : false ;
    }

	public String getName() {
		// For a league item whose leagueInformation is null, this getter and the other delegating
		// getters throw.
		return this.getType() == TEAM ? team.getName() : leagueInformation.getName();
	}
	
	public String getNick() {
		return this.getType() == TEAM ? team.getNick() : leagueInformation.getnickName();
	}

    public String getShortNick() {
        return this.getType() == TEAM ? team.getShortNick() : leagueInformation.getnickName();
    }

	public String getLogoUrl() {
		return this.getType() == TEAM ? team.getLogoUrl() : leagueInformation.getLogoUrl();
	}
	
	public String getId() {
		return this.getType() == TEAM ? team.getId() : leagueInformation.getId();
	}

	public List<Team> getTeamsList() {
		return teamsList;
	}

	public List<String> getSupportedLanguages() {
		return this.getType() == TEAM ? team.getSupportedLanguages() : leagueInformation.getSupportedLanguages();
	}



	/**
	 * Keeps the input order and size, and a null list throws.
	 */
	public static List<LeagueTeamItem> convertToLeagueTeamItemList(List<Team> teamsList) {
		int size = teamsList.size();
		List<LeagueTeamItem> leagueTeamsList = new ArrayList<LeagueTeamItem>(size);
		for (int i = 0; i < size; i++) {
			leagueTeamsList.add(new LeagueTeamItem(teamsList.get(i)));
		}
		return leagueTeamsList;
	}

	@Override
	public int compareTo(LeagueTeamItem o) {
		int result = 0;

		try {

			int other = Integer.parseInt(o.getId());

			int me = Integer.parseInt(getId());
			result = me - other;
		} catch (NumberFormatException e) {
			Log.e("error", "a non integer teamID was given url won't be sorted properly");
		}

		return result;
	}

	public boolean shouldDisplayCustomPnOnFeed() {
		// Routes to the team flag or the league flag by the same type rule as getType.
		return this.getType() == TEAM ? team.shouldDisplayCustomPnOnFeed() : leagueInformation.shouldDisplayCustomPnOnFeed();
	}

	public void setShouldDisplayCustomPnOnFeed(boolean shouldDisplayCustomPnOnFeed) {
		if(this.getType() == TEAM) {
			team.setShouldDisplayCustomPnOnFeed(shouldDisplayCustomPnOnFeed);
		} else {
			leagueInformation.setShouldDisplayCustomPnOnFeed(shouldDisplayCustomPnOnFeed);
		}
	}
}
