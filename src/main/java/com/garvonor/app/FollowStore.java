package com.garvonor.app;

/**
 * The user's follow and push-tag choices. The language the notifications are asked in is the
 * app's language.
 */
public class FollowStore {

    private static FollowStore instance;

    public static FollowStore getInstance() {
        if (instance == null) {
            instance = new FollowStore();
        }
        return instance;
    }

    /** Stores the follow and push-tag choices made so far. */
    public void save() {
        AppPreferences.getInstance(Application.getAppContext()).saveAll();
    }

    public String getLanguage() {
        return AppPreferences.getInstance(Application.getAppContext()).getLanguage2();
    }
}
