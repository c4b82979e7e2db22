package com.garvonor.data.model;

/**
 * The signed-in user inside an Account, filled by Gson from the "user" object of the login and
 * switch_team replies.
 */
public class User {

    private String id;
    private String name;
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
