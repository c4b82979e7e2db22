package com.garvonor.app;

import java.util.LinkedList;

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

    private LinkedList<String> notifiedPushes = new LinkedList<String>();

    /** Sound, vibrate and lights for a push notification, as the notification settings store them. */
    public boolean[] getSoundFlags() {
        AppPreferences prefs = AppPreferences.getInstance(Application.getAppContext());
        return new boolean[]{prefs.isSoundEnabled(), prefs.isLeagueMatchNotificationsEnabled(), true};
    }

    public LinkedList<String> getNotifiedPushes() {
        return notifiedPushes;
    }

    public void setNotifiedPushes(LinkedList<String> notifiedPushes) {
        this.notifiedPushes = notifiedPushes;
    }
}
