package com.garvonor.app;

import com.garvonor.data.model.Match;
import com.garvonor.data.model.UAMatchTagData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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

    /**
     * Match push settings by match day (unix seconds of its UTC day start), then by match id; kept
     * as JSON in the preferences' matches tags.
     */
    public HashMap<Integer, HashMap<Integer, UAMatchTagData>> getMatchTagsByTime() {
        HashMap<Integer, HashMap<Integer, UAMatchTagData>> tags = new Gson().fromJson(prefs().getMatchesTags(),
                new TypeToken<HashMap<Integer, HashMap<Integer, UAMatchTagData>>>() {}.getType());
        return tags == null ? new HashMap<Integer, HashMap<Integer, UAMatchTagData>>() : tags;
    }

    /**
     * The match push settings of followed teams, by team id; kept as JSON in the preferences.
     */
    public Map<String, UAMatchTagData> getTeamTags() {
        Map<String, UAMatchTagData> tags = new Gson().fromJson(prefs().getTeamsMatchesTags(),
                new TypeToken<HashMap<String, UAMatchTagData>>() {}.getType());
        return tags == null ? new HashMap<String, UAMatchTagData>() : tags;
    }

    /**
     * Stores one match's settings in its day's map (a new one when tagsForTime is null), saves and
     * sends the push tags.
     */
    public void saveMatchTags(UAMatchTagData data, HashMap<Integer, UAMatchTagData> tagsForTime, int matchId, int matchTime) {
        HashMap<Integer, HashMap<Integer, UAMatchTagData>> tags = getMatchTagsByTime();
        HashMap<Integer, UAMatchTagData> day = tagsForTime == null ? new HashMap<Integer, UAMatchTagData>() : tagsForTime;
        day.put(matchId, data);
        tags.put(matchTime, day);
        prefs().setMatchesTags(new Gson().toJson(tags));
        prefs().saveAll();
        sendPnTagsToUa();
    }

    public boolean isFollowing(Match match) {
        return isFollowing(Integer.toString(match.getHomeId()), Integer.toString(match.getAwayId()), match.getUnixStartDate(), match.getMatchId());
    }

    /**
     * A match is followed when its own settings have an option on, or, without its own settings,
     * when either team's settings have one on.
     */
    public boolean isFollowing(String homeId, String awayId, int matchDay, int matchId) {
        HashMap<Integer, UAMatchTagData> day = getMatchTagsByTime().get(matchDay);
        if (day != null && day.get(matchId) != null) {
            return !day.get(matchId).isEmptyMatchTags();
        }
        Map<String, UAMatchTagData> teams = getTeamTags();
        return (teams.get(homeId) != null && !teams.get(homeId).isEmptyMatchTags())
                || (teams.get(awayId) != null && !teams.get(awayId).isEmptyMatchTags());
    }

    /**
     * Sets the push tags: "match_<id>_<option index>" for each option on of each followed match
     * and "team_<id>_<option index>" for each followed team.
     */
    public void sendPnTagsToUa() {
        Set<String> pushTags = new HashSet<String>();
        for (HashMap<Integer, UAMatchTagData> day : getMatchTagsByTime().values()) {
            for (Map.Entry<Integer, UAMatchTagData> e : day.entrySet()) {
                addTags(pushTags, "match_" + e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, UAMatchTagData> e : getTeamTags().entrySet()) {
            addTags(pushTags, "team_" + e.getKey(), e.getValue());
        }
        UAirship.shared().getPushManager().setTags(pushTags);
    }

    private static void addTags(Set<String> pushTags, String prefix, UAMatchTagData data) {
        boolean[] options = data.toArray();
        for (int i = 0; i < options.length; i++) {
            if (options[i]) {
                pushTags.add(prefix + "_" + i);
            }
        }
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance(Application.getAppContext());
    }
}
