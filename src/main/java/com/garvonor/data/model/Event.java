/*
 * Match event such as a goal, a card or a substitution, either filled by Gson or built by hand.
 * Events sort by minute, latest first.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class Event implements Comparable<Event>{

    public static final String GOAL = "goal";
    public static final String SUB = "sub";
    public static final String YELOW_CARD = "yellow_card";
    public static final String YELOW_CARD2 = "yellow_card2";
    public static final String RED_CARD = "red_card";

    public static final String PENALTY_SHOOTOUT_SCORED = "penalty_shootout_scored";
    public static final String PENALTY_SHOOTOUT_MISSED = "penalty_shootout_missed";

    public static final String GAME_STARTED_OR_ENDED = "Enetpulse" + "::" + "Event";

    private int minute;
    private String description;
    private String event;
    private String player;
    private String playerIn;
    private String playerOut;
    private String orientation;

    @SerializedName("ext_obj_type")
    private String extObjType;
    /**
     * Gson reads these from sortorder, ext_id and id; compareTo ignores sortOrder.
     */
    @SerializedName("sortorder")
    private int sortOrder;
    @SerializedName("ext_id")
    protected int extId;
    @SerializedName("id")
    private String matchEventId;



    /**
     * Builds an event by hand with extObjType set to "", while player and description stay null.
     * minute must be a decimal integer string, or parseInt throws NumberFormatException.
     */
    public Event(String id, String event, String orientation, String player_in, String player_out, String minute) {
        super();
        this.matchEventId = id;
        this.event = event;
        this.extObjType = "";
        this.orientation = orientation;
        this.playerIn = player_in;
        this.playerOut = player_out;
        this.minute = Integer.parseInt(minute);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getDescription() {
        return description;
    }

    public String getEvent() {
        return event;
    }

    public int getMinute() {
        return minute;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getPlayer() {
        return player;
    }

    public String getExtObjType() {
        return extObjType;
    }

    @Override
    public int compareTo(Event o) {
        // The order is reversed: minute 90 against 45 returns -1, so a sort puts 90 first, and
        // equal minutes return 0.
        if (this.minute < o.minute) {
            return 1;
        } else if (this.minute > o.minute) {
            return -1;
        } else {
            return 0;
        }
    }

    public String getMatchEventId() {
        return matchEventId;
    }

    public void setMatchEventId(String matchEventId) {
        this.matchEventId = matchEventId;
    }

    public String getPlayerOut() {
        return playerOut;
    }

    public String getPlayerIn() {
        return playerIn;
    }

    public int getExtId() {
        return extId;
    }

    public static final String HOME = "home";
    public static final String AWAY = "away";
}
