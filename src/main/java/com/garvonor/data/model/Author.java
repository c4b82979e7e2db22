package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Parsed article author. isPro comes from "is_pro" and is false when missing. The other fields are
 * null when missing.
 */
public class Author {

    private String id;
    @SerializedName("is_pro")
    private boolean isPro;
    private String name;
    private String team;
    private String photo;
    private String league;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The team
     */
    public String getTeam() {
        return team;
    }

    /**
     * @return The league
     */
    public String getLeague() {
        return league;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The photo
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * @return The isPro
     */
    public boolean isPro() {
        return isPro;
    }
}
