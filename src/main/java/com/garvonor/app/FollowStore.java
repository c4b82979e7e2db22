package com.garvonor.app;

import android.content.SharedPreferences;
import android.net.Uri;

import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.Match;
import com.garvonor.data.model.Team;
import com.garvonor.data.model.UAMatchTagData;
import com.garvonor.data.model.UANewsTag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.UAirship;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * The user's follow and push-tag choices: news tags per team and league, match tags per team and
 * per single match (keyed by the match's start day, then its id). They are kept as JSON in the
 * AppPreferences tag fields, and sent to the push service as tags. Screens edit the maps handed
 * out here and call save(). The language the notifications are asked in is the app's language.
 */
public class FollowStore {

    private static FollowStore instance;
    private final Gson gson = new Gson();
    private HashMap<String, UANewsTag> teamNewsTags;
    private HashMap<String, UANewsTag> leagueNewsTags;
    private HashMap<String, UAMatchTagData> teamMatchTags;
    private HashMap<Integer, HashMap<Integer, UAMatchTagData>> matchTagsByTime;

    public static FollowStore getInstance() {
        if (instance == null) {
            instance = new FollowStore();
        }
        return instance;
    }

    private FollowStore() {
        AppPreferences prefs = prefs();
        teamNewsTags = read(prefs.getTeamsNewsTags(), new TypeToken<HashMap<String, UANewsTag>>() {}.getType());
        leagueNewsTags = read(prefs.getLeaguesNewsTags(), new TypeToken<HashMap<String, UANewsTag>>() {}.getType());
        teamMatchTags = read(prefs.getTeamsMatchesTags(), new TypeToken<HashMap<String, UAMatchTagData>>() {}.getType());
        matchTagsByTime = read(prefs.getMatchesTags(), new TypeToken<HashMap<Integer, HashMap<Integer, UAMatchTagData>>>() {}.getType());
    }

    private <T extends Map> T read(String json, Type type) {
        T map = json == null || json.isEmpty() ? null : gson.<T>fromJson(json, type);
        return map != null ? map : gson.<T>fromJson("{}", type);
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance(Application.getAppContext());
    }

    public String getLanguage() {
        return prefs().getLanguage2();
    }

    public HashMap<String, UANewsTag> getTeamNewsTags() {
        return teamNewsTags;
    }

    public HashMap<String, UANewsTag> getLeagueNewsTags() {
        return leagueNewsTags;
    }

    public HashMap<String, UAMatchTagData> getTeamMatchTags() {
        return teamMatchTags;
    }

    public Map<String, UAMatchTagData> getTeamTags() {
        return teamMatchTags;
    }

    public HashMap<Integer, HashMap<Integer, UAMatchTagData>> getMatchTagsByTime() {
        return matchTagsByTime;
    }

    /** tagsForTime is the map already stored for matchTime, or null when there is none yet. */
    public void saveMatchTags(UAMatchTagData tags, HashMap<Integer, UAMatchTagData> tagsForTime, int matchId, int matchTime) {
        if (tagsForTime == null) {
            tagsForTime = new HashMap<Integer, UAMatchTagData>();
            matchTagsByTime.put(matchTime, tagsForTime);
        }
        tagsForTime.put(matchId, tags);
        save();
    }

    /**
     * A match is followed when its own tags, or else either team's match tags, have an option on.
     * matchDay is the match's start day in unix seconds.
     */
    public boolean isFollowing(String homeId, String awayId, int matchDay, int matchId) {
        HashMap<Integer, UAMatchTagData> forDay = matchTagsByTime.get(matchDay);
        if (forDay != null && forDay.get(matchId) != null) {
            return !forDay.get(matchId).isEmptyMatchTags();
        }
        return hasMatchTags(homeId) || hasMatchTags(awayId);
    }

    private boolean hasMatchTags(String teamId) {
        UAMatchTagData tags = teamMatchTags.get(teamId);
        return tags != null && !tags.isEmptyMatchTags();
    }

    public boolean isFollowing(Match match) {
        return isFollowing(Integer.toString(match.getHomeId()), Integer.toString(match.getAwayId()), match.getUnixStartDate(), match.getMatchId());
    }

    public boolean isFollowed(Match match) {
        return isFollowing(match);
    }

    /** itemKey is "Team" or "League" followed by the id; a new item gets every notification. */
    public void follow(String itemKey) {
        if (itemKey.startsWith("League")) {
            addDefaults(null, itemKey.substring("League".length()));
        } else {
            addDefaults(itemKey.substring("Team".length()), null);
        }
    }

    public void unfollow(String itemKey) {
        String id = itemKey.substring(itemKey.startsWith("League") ? "League".length() : "Team".length());
        remove(id);
    }

    private void addDefaults(String teamId, String leagueId) {
        if (teamId != null && !teamNewsTags.containsKey(teamId)) {
            teamNewsTags.put(teamId, UANewsTag.ALL);
            teamMatchTags.put(teamId, new UAMatchTagData(true, true, true, true, true, true, true));
        }
        if (leagueId != null && !leagueNewsTags.containsKey(leagueId)) {
            leagueNewsTags.put(leagueId, UANewsTag.ALL);
        }
    }

    private void remove(String id) {
        teamNewsTags.remove(id);
        teamMatchTags.remove(id);
        leagueNewsTags.remove(id);
    }

    /** Applies the follow list's changes and stores them. */
    public void syncChanges(ArrayList<String> removedIds, ArrayList<String> addedTeamIds, ArrayList<String> addedLeagueIds) {
        for (String id : removedIds) remove(id);
        for (String id : addedTeamIds) addDefaults(id, null);
        for (String id : addedLeagueIds) addDefaults(null, id);
        save();
    }

    /** The new favourite team and its league get every notification unless already set. */
    public void updateFavoriteTags(LeagueOrCupInformation league, Team team) {
        addDefaults(team.getId(), league.getId());
        save();
    }

    public void setNotificationSound(Uri uri) {
        prefs().setPnRingtone(uri.toString());
        prefs().saveAll();
    }

    /** sound, vibrate, lights: the notification settings' sound and vibrate switches; lights always. */
    public boolean[] getSoundFlags() {
        return new boolean[]{prefs().isSoundEnabled(), prefs().isLeagueMatchNotificationsEnabled(), true};
    }

    private SharedPreferences pushPrefs() {
        return Application.getAppContext().getSharedPreferences("notified_pushes", 0);
    }

    /** The keys of the pushes already shown, oldest first. */
    public LinkedList<String> getNotifiedPushes() {
        LinkedList<String> list = gson.fromJson(pushPrefs().getString("keys", "[]"), new TypeToken<LinkedList<String>>() {}.getType());
        return list;
    }

    public void setNotifiedPushes(LinkedList<String> pushes) {
        pushPrefs().edit().putString("keys", gson.toJson(pushes)).apply();
    }

    /** Writes the tag maps into the preferences fields (stored with the next saveAll). */
    public void persist() {
        AppPreferences prefs = prefs();
        prefs.setTeamsNewsTags(gson.toJson(teamNewsTags));
        prefs.setLeaguesNewsTags(gson.toJson(leagueNewsTags));
        prefs.setTeamsMatchesTags(gson.toJson(teamMatchTags));
        prefs.setMatchesTags(gson.toJson(matchTagsByTime));
    }

    /** Stores the tags and sends them to the push service. */
    public void save() {
        persist();
        prefs().saveAll();
        sendPnTagsToUa();
    }

    /**
     * The push service's tags: "lang_xx", then per team and league "team_ID_news_all|top" and
     * per team or single match "team_ID_match_start", "match_ID_match_goals", and so on. The
     * favourite team always has its tags. Throws NullPointerException while no team is loaded.
     */
    public void sendPnTagsToUa() {
        Team team = Application.getTeamManager().getTeam();
        LeagueOrCupInformation league = Application.getTeamManager().getTeamLeagueInfo();
        addDefaults(team.getId(), league.getId());
        Set<String> tags = new HashSet<String>();
        tags.add("lang_" + getLanguage());
        addNewsTags(tags, "team_", teamNewsTags);
        addNewsTags(tags, "league_", leagueNewsTags);
        for (Map.Entry<String, UAMatchTagData> e : teamMatchTags.entrySet()) {
            addMatchTags(tags, "team_" + e.getKey(), e.getValue());
        }
        for (HashMap<Integer, UAMatchTagData> forDay : matchTagsByTime.values()) {
            for (Map.Entry<Integer, UAMatchTagData> e : forDay.entrySet()) {
                addMatchTags(tags, "match_" + e.getKey(), e.getValue());
            }
        }
        UAirship.shared().getPushManager().setTags(tags);
    }

    private static void addNewsTags(Set<String> tags, String prefix, Map<String, UANewsTag> news) {
        for (Map.Entry<String, UANewsTag> e : news.entrySet()) {
            if (e.getValue() == UANewsTag.ALL) tags.add(prefix + e.getKey() + "_news_all");
            if (e.getValue() == UANewsTag.TOP_NEWS) tags.add(prefix + e.getKey() + "_news_top");
        }
    }

    private static void addMatchTags(Set<String> tags, String prefix, UAMatchTagData data) {
        boolean[] flags = data.toArray();
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) tags.add(prefix + "_" + UAMatchTagData.fieldNames[i].toLowerCase().replace(' ', '_'));
        }
    }
}
