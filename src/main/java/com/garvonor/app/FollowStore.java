package com.garvonor.app;

import com.garvonor.data.model.UAMatchTagData;
import com.garvonor.data.model.UANewsTag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.LinkedList;
import java.util.Set;

import com.garvonor.data.model.Match;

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

    public String getLanguage() {
        return AppPreferences.getInstance(Application.getAppContext()).getLanguage();
    }

    private LinkedList<String> notifiedPushes = new LinkedList<String>();

    /** Sound and vibrate for a push notification, as the notification settings store them; lights always on. */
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
        Map<String, UAMatchTagData> teams = getTeamMatchTags();
        return (teams.get(homeId) != null && !teams.get(homeId).isEmptyMatchTags())
                || (teams.get(awayId) != null && !teams.get(awayId).isEmptyMatchTags());
    }

    /**
     * Match push settings by match start time, then by match id; kept as JSON in the preferences'
     * matches tags.
     */
    public HashMap<Integer, HashMap<Integer, UAMatchTagData>> getMatchTagsByTime() {
        HashMap<Integer, HashMap<Integer, UAMatchTagData>> tags = new Gson().fromJson(store().getMatchesTags(),
                new TypeToken<HashMap<Integer, HashMap<Integer, UAMatchTagData>>>() {}.getType());
        return tags == null ? new HashMap<Integer, HashMap<Integer, UAMatchTagData>>() : tags;
    }

    /**
     * Stores one match's settings in its start time's map (a new one when tagsForTime is null),
     * saves and sends the push tags.
     */
    public void saveMatchTags(UAMatchTagData data, HashMap<Integer, UAMatchTagData> tagsForTime, int matchId, int matchTime) {
        HashMap<Integer, HashMap<Integer, UAMatchTagData>> tags = getMatchTagsByTime();
        HashMap<Integer, UAMatchTagData> day = tagsForTime == null ? new HashMap<Integer, UAMatchTagData>() : tagsForTime;
        day.put(matchId, data);
        tags.put(matchTime, day);
        store().setMatchesTags(new Gson().toJson(tags));
        store().saveAll();
        sendPnTagsToUa();
    }

    private HashMap<String, UANewsTag> teamNewsTags;
    private HashMap<String, UANewsTag> leagueNewsTags;
    private HashMap<String, UAMatchTagData> teamMatchTags;

    /** News push choice per team id, kept in memory until save(). */
    public HashMap<String, UANewsTag> getTeamNewsTags() {
        if (teamNewsTags == null) {
            teamNewsTags = readMap(store().getTeamsNewsTags(), new TypeToken<HashMap<String, UANewsTag>>() {});
        }
        return teamNewsTags;
    }

    /** News push choice per league id, kept in memory until save(). */
    public HashMap<String, UANewsTag> getLeagueNewsTags() {
        if (leagueNewsTags == null) {
            leagueNewsTags = readMap(store().getLeaguesNewsTags(), new TypeToken<HashMap<String, UANewsTag>>() {});
        }
        return leagueNewsTags;
    }

    /** Match push options per team id; the notification settings screen edits this map in place. */
    public HashMap<String, UAMatchTagData> getTeamMatchTags() {
        if (teamMatchTags == null) {
            teamMatchTags = readMap(store().getTeamsMatchesTags(), new TypeToken<HashMap<String, UAMatchTagData>>() {});
        }
        return teamMatchTags;
    }

    /**
     * key is "Team" or "League" followed by the id. A newly followed team or league gets top-news
     * pushes; a choice already made stays.
     */
    public void follow(String key) {
        HashMap<String, UANewsTag> tags = key.startsWith("League") ? getLeagueNewsTags() : getTeamNewsTags();
        String id = key.substring(key.startsWith("League") ? 6 : 4);
        if (tags.get(id) == null) {
            tags.put(id, UANewsTag.TOP_NEWS);
        }
    }

    /** Drops the news and match choices of a team or league that is no longer followed. */
    public void unfollow(String key) {
        boolean league = key.startsWith("League");
        String id = key.substring(league ? 6 : 4);
        (league ? getLeagueNewsTags() : getTeamNewsTags()).remove(id);
        if (!league) {
            getTeamMatchTags().remove(id);
        }
    }

    /** The follow changes of the feed selection are stored and the push tags sent. */
    public void syncChanges(ArrayList<String> removedIds, ArrayList<String> addedTeamIds, ArrayList<String> addedLeagueIds) {
        if (!removedIds.isEmpty() || !addedTeamIds.isEmpty() || !addedLeagueIds.isEmpty()) {
            save();
        }
    }

    /** The new favourite team and its league get every push unless a choice was already made. */
    public void updateFavoriteTags(com.garvonor.data.model.LeagueOrCupInformation league, com.garvonor.data.model.Team team) {
        if (getTeamNewsTags().get(team.getId()) == null) {
            getTeamNewsTags().put(team.getId(), UANewsTag.ALL);
        }
        if (getTeamMatchTags().get(team.getId()) == null) {
            getTeamMatchTags().put(team.getId(), new UAMatchTagData(true, true, true, true, true, true, true));
        }
        if (getLeagueNewsTags().get(league.getId()) == null) {
            getLeagueNewsTags().put(league.getId(), UANewsTag.ALL);
        }
        save();
    }

    /** The sound picked for push notifications. */
    public void setNotificationSound(android.net.Uri uri) {
        store().setPnRingtone(uri.toString());
        store().saveAll();
    }

    /** Puts the choices made so far into the preferences, which the next saveAll stores. */
    public void persist() {
        Gson gson = new Gson();
        store().setTeamsNewsTags(gson.toJson(getTeamNewsTags()));
        store().setLeaguesNewsTags(gson.toJson(getLeagueNewsTags()));
        store().setTeamsMatchesTags(gson.toJson(getTeamMatchTags()));
    }

    /**
     * Stores the news and team match choices and sends the push tags. The maps handed out so far
     * are read afresh from the preferences afterwards.
     */
    public void save() {
        persist();
        store().saveAll();
        sendPnTagsToUa();
        teamNewsTags = null;
        leagueNewsTags = null;
        teamMatchTags = null;
    }

    /**
     * Sets the push tags: "match_<id>_<option index>" for each option on of each followed match,
     * "team_<id>_<option index>" for each team option on, and "team_<id>_news_all" /
     * "league_<id>_news_top_news" for each news choice other than none.
     */
    public void sendPnTagsToUa() {
        Set<String> pushTags = new HashSet<String>();
        for (HashMap<Integer, UAMatchTagData> day : getMatchTagsByTime().values()) {
            for (Map.Entry<Integer, UAMatchTagData> e : day.entrySet()) {
                addMatchTags(pushTags, "match_" + e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, UAMatchTagData> e : getTeamMatchTags().entrySet()) {
            addMatchTags(pushTags, "team_" + e.getKey(), e.getValue());
        }
        addNewsTags(pushTags, "team_", getTeamNewsTags());
        addNewsTags(pushTags, "league_", getLeagueNewsTags());
        com.urbanairship.UAirship.shared().getPushManager().setTags(pushTags);
    }

    private static void addMatchTags(Set<String> pushTags, String prefix, UAMatchTagData data) {
        boolean[] options = data == null ? new boolean[0] : data.toArray();
        for (int i = 0; i < options.length; i++) {
            if (options[i]) {
                pushTags.add(prefix + "_" + i);
            }
        }
    }

    private static void addNewsTags(Set<String> pushTags, String prefix, HashMap<String, UANewsTag> tags) {
        for (Map.Entry<String, UANewsTag> e : tags.entrySet()) {
            if (e.getValue() != null && e.getValue() != UANewsTag.NONE) {
                pushTags.add(prefix + e.getKey() + "_news_" + e.getValue().name().toLowerCase(java.util.Locale.US));
            }
        }
    }

    private static <T> HashMap<String, T> readMap(String json, TypeToken<HashMap<String, T>> type) {
        HashMap<String, T> map = json == null || json.isEmpty() ? null : new Gson().<HashMap<String, T>>fromJson(json, type.getType());
        return map == null ? new HashMap<String, T>() : map;
    }

    private static AppPreferences store() {
        return AppPreferences.getInstance(Application.getAppContext());
    }
}
