/*
 * Gson model of one player entry: list position, name, image URL, team name, team logo URL and an
 * integer value. position is the only field with a setter, so callers can renumber entries after
 * parsing.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class Player {
    @SerializedName("position")
    private int position;

    @SerializedName("player_name")
    private String playerName;

    @SerializedName("player_image")
    private String playerImageUrl;

    @SerializedName("team_name")
    private String teamName;

    @SerializedName("team_logo")
    private String teamLogoUrl;

    @SerializedName("value")
    private int value;

    public int getPosition() {
        return position;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerImageUrl() {
        return playerImageUrl;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public int getValue() {
        return value;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
