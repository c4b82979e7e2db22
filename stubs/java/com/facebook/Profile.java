// Stand-in for the Facebook SDK's Profile (sign-in): the id and name of a signed-in account, and
// the one currently signed in.
package com.facebook;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
