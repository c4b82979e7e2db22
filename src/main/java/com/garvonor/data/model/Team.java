/*
 * Represents a team as read from data: id, names, abbreviation, logo, league id, theme color and
 * supported languages. It also has two local flags, the selection state and
 * shouldDisplayCustomPnOnFeed, both false by default. isFavoriteTeam compares this team's id with
 * the team held by the application's team manager.
 */
package com.garvonor.data.model;

import com.garvonor.app.Application;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Team {
    private String abbrev;
    private String id;
    private boolean isChecked;
    @SerializedName("league_id")
    private String leagueId;
    @SerializedName("logo_url")
    private String logoUrl;
    private String name;
    private String nick;
    @SerializedName("short_nick")
    private String shortNick;
    @SerializedName("supported_languages")
    private List<String> supportedLanguages;
    /**
     * Named with an underscore so it matches the "theme_color" data key without an annotation.
     */
    private String theme_color;
    private boolean shouldDisplayCustomPnOnFeed = false;

    public String getTheme_color() {
        return this.theme_color;
    }

    public void setTheme_color(String theme_color) {
        this.theme_color = theme_color;
    }

    public String getAbbrev() {
        return this.abbrev;
    }

    public void setAbbrev(String abbrev) {
        this.abbrev = abbrev;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getNick() {
        return this.nick;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    @Override
    public String toString() {
        // Each non-null field is added as name=value followed by ", ", except abbrev, which comes
        // last with no separator. With only id "5" and name "Lions" set, the result is "Team
        // [id=5, name=Lions, ]".
        StringBuilder sb = new StringBuilder();
        sb.append("Team [");
        if (this.id != null) {
            sb.append("id=");
            sb.append(this.id);
            sb.append(", ");
        }
        if (this.name != null) {
            sb.append("name=");
            sb.append(this.name);
            sb.append(", ");
        }
        if (this.nick != null) {
            sb.append("nick=");
            sb.append(this.nick);
            sb.append(", ");
        }
        if (this.logoUrl != null) {
            sb.append("logoUrl=");
            sb.append(this.logoUrl);
            sb.append(", ");
        }
        if (this.theme_color != null) {
            sb.append("theme_color=");
            sb.append(this.theme_color);
            sb.append(", ");
        }
        if (this.abbrev != null) {
            sb.append("abbrev=");
            sb.append(this.abbrev);
        }
        sb.append("]");
        return sb.toString();
    }

    public String getShortNick() {
        return this.shortNick;
    }

    public void setShortNick(String shortNick) {
        this.shortNick = shortNick;
    }

    public boolean isSelected() {
        return this.isChecked;
    }

    public void setSelected(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<String> getSupportedLanguages() {
        // With no language list, a new one-element list holding an empty string is returned and
        // not stored. Callers never get null, but changes they make to that list are lost.
        if (this.supportedLanguages == null) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("");
            return arrayList;
        }
        return this.supportedLanguages;
    }

    public boolean shouldDisplayCustomPnOnFeed() {
        return this.shouldDisplayCustomPnOnFeed;
    }

    public void setShouldDisplayCustomPnOnFeed(boolean shouldDisplayCustomPnOnFeed) {
        this.shouldDisplayCustomPnOnFeed = shouldDisplayCustomPnOnFeed;
    }

    /**
     * Compares by id with the team manager's current team, so it throws if that team or its id is
     * null; a null id on this team only yields false.
     */
    public boolean isFavoriteTeam() {
        return Application.getTeamManager().getTeam().getId().equals(getId());
    }

    public String getLeagueId() {
        return this.leagueId;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }
}
