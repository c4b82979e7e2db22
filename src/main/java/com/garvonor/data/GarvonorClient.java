/*
 * Front end of the data layer: it forwards most requests to an ApiClient and keeps user choices as
 * JSON in AppPreferences. The account, favourite team and favourite league are stored serialized
 * and read back on demand; the team is also held in a field after its first read. League and cup
 * lists come from the cached API response, falling back to a preference backup written by
 * refreshLeagues. They feed three lazily built id indexes used for team and league lookups. init
 * must run before most methods, because they use the preferences, ApiClient or Gson it creates.
 */
package com.garvonor.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.ArticleWithReactions;
import com.garvonor.data.model.Author;
import com.garvonor.data.model.Categories;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.FeedItemMatch;
import com.garvonor.data.model.InitParams;
import com.garvonor.data.model.Knockouts;
import com.garvonor.data.model.LeagueOrCup;
import com.garvonor.data.model.LeagueOrCupInformation;
import com.garvonor.data.model.LeagueTeamItem;
import com.garvonor.data.model.LeaguesAndCups;
import com.garvonor.data.model.LeaguesTables;
import com.garvonor.data.model.LiveMatchDetails;
import com.garvonor.data.model.MatchesInformation;
import com.garvonor.data.model.Notifications;
import com.garvonor.data.model.StatsTables;
import com.garvonor.data.model.Team;
import com.garvonor.data.model.TeamMatches;
import com.garvonor.data.model.UpcomingMatches;
import com.garvonor.data.model.Vbets;
import com.garvonor.data.model.VideoData;
import com.garvonor.tasks.AsyncApiTask;
import com.google.gson.Gson;
import com.quantum.ftb90.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GarvonorClient {

    protected static final String TAG = GarvonorClient.class.getName();

    /**
     * Loaded lazily from preferences by getTeam and replaced by selectTeam.
     */
    private Team team;
    private AppPreferences preferences;
    /**
     * Last lists read by getLeagues and getCups; updateSavedLeagues iterates leagues, so it must
     * be filled before that runs.
     */
    private List<LeagueOrCup> leagues;
    private List<LeagueOrCup> cups;
    private ApiClient apiClient;
    private Gson gson;
    /**
     * Built together by buildIdIndexes; they stay null until a build reads the leagues, and
     * lookups return null until then.
     */
    private Map<String, LeagueOrCup> leaguesById;
    private Map<String, String> teamLeagueIds;
    private Map<String, Team> teamsById;
    /**
     * Cached by getAppVersionName after the first successful lookup.
     */
    private String versionName = null;


    /**
     * Must run before any other method. preferences is assigned first because getLanguage reads
     * it while the ApiClient is built.
     */
    public void init(Context context) {
        Crashlytics.log("initSession of GarvonorClient");
        preferences = AppPreferences.getInstance(context);
        apiClient = new ApiClient(context, getLanguage());
        gson = new Gson();
        Crashlytics.log("end of initSession of GarvonorClient");

    }

    /**
     * Needs a selected team, since its id is sent with the credentials. The returned account is
     * saved as JSON, which getAccount and hasAccount then read.
     */
    public Account login(String username, String password) throws ApiException {
        Team team = getTeam();
        String teamId = team.getId();
        Context appContext = Application.getAppContext();
        String domain = appContext.getString(R.string.domain_name);
        Account user = apiClient.login(username, teamId, password, domain, ApiClient.FetchSource.FROM_NETWORK);
        preferences.setAccountJson(gson.toJson(user));
        preferences.saveAll();
        return user;
    }

    /**
     * Clearing the stored JSON makes hasAccount return false.
     */
    public void logout() {
        preferences.setAccountJson((String) null);
        preferences.saveAll();
    }

    public Account getAccount() {
        String accountJson = preferences.getAccountJson();
        Account user = gson.fromJson(accountJson, Account.class);
        return user;
    }

    public boolean hasAccount() {
        return preferences.getAccountJson() != null;
    }


    public void setLanguage(String languagePref) {
        preferences.setLanguage(languagePref);
        preferences.saveAll();
    }

    public String getLanguage() {
        return preferences.getLanguage();
    }

    public boolean hasTeam() {
        return getTeam() != null;
    }

    /**
     * When the field is null, the method falls back to the favourite-team JSON. If that JSON is
     * null or empty, the install date is logged and null is returned. The field stays null, so the
     * next call reads preferences again.
     */
    public Team getTeam() {
        if (team != null)
            return team;
        String teamJson = preferences.getFavoriteTeamJson();
        if (teamJson != null && !teamJson.equals("")) {
            team = gson.fromJson(teamJson, Team.class);
            return team;
        }
        Crashlytics.log("Team Json is "+teamJson);
        String installDate = preferences.getFirstInstallationDate();
        Crashlytics.log(installDate);
        return null;
    }

    /**
     * The current team and league ids are saved as the old ids first, or "-1" when the team field
     * is not loaded. Only then does the new team overwrite them. The new favourite league is found
     * through the id indexes from the team id, so the team must belong to an indexed league. With
     * alertServer, the switch is sent with the stored account's user id, so an account must exist.
     * Otherwise null is returned.
     */
    public Account selectTeam(Team newTeam, boolean alertServer) throws ApiException {

        String oldTeam = "-1";
        String oldLeagueId = "-1";
        if (this.team != null) {
            oldTeam = this.team.getId();
            LeagueOrCupInformation oldLeague = gson.fromJson(preferences.getFavoriteLeagueJson(), LeagueOrCupInformation.class);
            oldLeagueId = oldLeague.getId();
        }
        preferences.setOldFavTeamId(oldTeam);
        preferences.setOldFavLeagueId(oldLeagueId);

        this.team = newTeam;
        preferences.setFavoriteTeamJson(gson.toJson(newTeam));
        preferences.setTeamChanged(true);
        LeagueOrCup league = getLeagueById(getLeagueIdByTeamId(newTeam.getId()));
        preferences.setFavoriteLeagueJson(gson.toJson(league.getLeagueInformation()));
        preferences.saveAll();
        Account user = null;
        if (alertServer) {
            Account oldUser = gson.fromJson(preferences.getAccountJson(), Account.class);
            user = apiClient.switchTeam(newTeam.getId(), oldUser.getUser().getId(), ApiClient.FetchSource.FROM_NETWORK);
            preferences.setAccountJson(gson.toJson(user));
            preferences.saveAll();
        }
        return user;
    }

    public LeagueOrCupInformation getTeamLeagueInfo() {
        String teamLeague = preferences.getFavoriteLeagueJson();
        return gson.fromJson(teamLeague, LeagueOrCupInformation.class);
    }

    /**
     * Builds the indexes on first use. If the build could not read leagues, they stay null and
     * null is returned, and the next call retries the build.
     */
    public Team getTeamById(String id) {
        if (teamsById == null) {
            buildIdIndexes();
        }

        if (teamsById == null) {
            return null;
        }
        Team team = teamsById.get(id);

        return team;
    }

    /**
     * Covers leagues and cups alike, since buildIdIndexes adds cup ids to the same map.
     */
    public LeagueOrCup getLeagueById(String id) {
        if (leaguesById == null) {
            buildIdIndexes();
        }
        if (leaguesById == null) {
            Crashlytics.log("****** getLeagueOrCupById() --> leagueById is null");
            return null;
        }
        LeagueOrCup leagueOrCup = leaguesById.get(id);

        return leagueOrCup;
    }

    /**
     * Only league teams are indexed, so a team listed only under a cup has no entry here.
     */
    public String getLeagueIdByTeamId(String teamId) {
        if (teamLeagueIds == null) {
            buildIdIndexes();
        }
        if (teamLeagueIds == null) {
            return null;
        }
        return teamLeagueIds.get(teamId);
    }

    /**
     * The cached response is tried first. On ApiException the preference backup from
     * refreshLeagues is used, and the original exception is rethrown only if that backup is
     * missing too. The result also replaces the leagues field.
     */
    public List<LeagueOrCup> getLeagues() throws ApiException {
        try {
            LeaguesAndCups leaguesAndCups = apiClient.getLeaguesAndCups(ApiClient.FetchSource.FROM_CACHE);
            leagues = leaguesAndCups.getLeagues();
        } catch (ApiException ex) {
            Crashlytics.log("could not get leagues from cache, checking in internal backup.");
            String leaguesJson = preferences.getLeaguesAndCupsJson();
            if (leaguesJson == null) {
                Crashlytics.log("could not get leagues from internal backup as well.");
                throw ex;
            }
            LeaguesAndCups leaguesAndCups = (gson.fromJson(leaguesJson, LeaguesAndCups.class));
            leagues = leaguesAndCups.getLeagues();
            Crashlytics.log("could not get leagues from cache, returning internal backup copy.");
        }

        return leagues;
    }

    /**
     * Same cache-then-backup order as getLeagues, filling the cups field.
     */
    public List<LeagueOrCup> getCups() throws ApiException {
        try {
            LeaguesAndCups leaguesAndCups = apiClient.getLeaguesAndCups(ApiClient.FetchSource.FROM_CACHE);
            cups = leaguesAndCups.getCups();
        } catch (ApiException ex) {
            Crashlytics.log("could not get cups from cache, checking in internal backup.");
            String leaguesJson = preferences.getLeaguesAndCupsJson();
            if (leaguesJson == null) {
                Crashlytics.log("could not get cups from internal backup as well.");
                throw ex;
            }
            LeaguesAndCups leaguesAndCups = (gson.fromJson(leaguesJson, LeaguesAndCups.class));
            cups = leaguesAndCups.getCups();
            Crashlytics.log("could not get cups from cache, returning internal backup copy.");
        }

        return cups;
    }

    /**
     * Stores the fresh result as the preference backup read by getLeagues and getCups.
     */
    public void refreshLeagues() throws ApiException {
        LeaguesAndCups leaguesAndCups = apiClient.getLeaguesAndCups(ApiClient.FetchSource.FROM_NETWORK);
        preferences.setLeaguesAndCupsJson(gson.toJson(leaguesAndCups));
        preferences.saveAll();
    }

    public FeedItemMatch getTeamMatches(ApiClient.FetchSource fetchFrom, String postId) throws ApiException {
        return apiClient.getFeedItemMatch(fetchFrom, postId, getLanguage());
    }

    public FeedDataListFromApi getCategoryFeed(ApiClient.FetchSource networkType, int page, String source, Integer articleCount, Integer vbetCount) throws ApiException {
        return apiClient.getFeed(networkType, page, source, articleCount, vbetCount);
    }

    /**
     * Needs a selected team, whose id is sent along with the league ids.
     */
    public FeedDataListFromApi getLeagueFeed(ApiClient.FetchSource networkType, String source, List<String> leagueIds) throws ApiException {
        String teamId = getTeam().getId();
        return apiClient.getCategoryFeed(networkType, source, teamId, leagueIds);
    }

    public FeedDataListFromApi getTeamFeed(String source, boolean tickerView, int page, List<LeagueTeamItem> followedLeagues, List<LeagueTeamItem> followedTeams, Integer articleLimit, Integer vbetLimit, ApiClient.FetchSource networkType, List<String> leaguesAndCups) throws ApiException {
        return apiClient.getFeedPage(source, tickerView, page, articleLimit, vbetLimit, networkType, leaguesAndCups);
    }


    public Categories getCategories(ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getCategories(networkType);
    }

    public Hashtable<String, Integer> getReactions(String postId, ApiClient.FetchSource fetchFrom) throws ApiException, IOException {

        return apiClient.getPostReactions(postId, fetchFrom);
    }

    public HashMap<String, String> getReactionCounts(ArrayList<String> leagueIds) throws ApiException, IOException {

        return apiClient.getPostAndReactionCounts(leagueIds);
    }

    public void sendReaction(String first, String second, String third, String fourth) {
        apiClient.postReaction(first, second, third, fourth);
    }

    public void postMatchBet(String selectedTeamUrls, String newTeams) {
        apiClient.placeVbet(selectedTeamUrls, newTeams);
    }

    public Hashtable<String, Integer> getMatchBetting(String postId) throws ApiException, IOException {
        return apiClient.getMatchVbetsDistribution(postId);
    }


    public Notifications fetchNotifications(ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getNotifications(networkType);
    }

    public LeaguesTables getLeaguesTables(ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getLeaguesTables(networkType);
    }

    public Knockouts getKnockouts(ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getKnockouts(networkType);
    }

    public StatsTables getStatsTables(ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getStatsTables(networkType);
    }

    public LiveMatchDetails getLiveMatchDetails(String matchId, ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getLiveMatchDetails(matchId, networkType);
    }

    public MatchesInformation getMatchesInformation(ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getMatchesInformation(networkType);
    }

    /**
     * Collects the league id of each followed team plus the selected team's league. The
     * LinkedHashSet drops repeats, so two followed teams in league 7 and a selected team in 7
     * yield one "7".
     */
    public UpcomingMatches getUpcomingMatches(ApiClient.FetchSource networkType) throws ApiException {
        Set<String> leaguesAndCups = new LinkedHashSet<>();
        List<LeagueTeamItem> followedTeams = preferences.getFollowedTeams();
        for (LeagueTeamItem team : followedTeams) {
            String league = getLeagueIdByTeamId(team.getId());
            leaguesAndCups.add(league); // if it already exists, it won't be added
        }
        leaguesAndCups.add(getTeam().getLeagueId());
        return apiClient.getUpcomingMatches(networkType, joinLeagueIds(leaguesAndCups));
    }

    /**
     * Sorts as strings, then strips the brackets and ", " separators from List.toString.
     * {"7","12","3"} sorts to [12, 3, 7] and becomes "12,3,7"; an empty set gives "".
     */
    private String joinLeagueIds(Set<String> leagueIds) {
        ArrayList<String> list = new ArrayList<String>(leagueIds);
        Collections.sort(list);
        String listAsFormattedString = list.toString();
        // get rid of the brackets
        listAsFormattedString = listAsFormattedString.substring(1, listAsFormattedString.length() - 1);
        // join by comma, no spaces
        listAsFormattedString = listAsFormattedString.replaceAll(", ", ",");
        return listAsFormattedString;
    }

    /**
     * Hands the post id to a new AsyncApiTask; nothing comes back to the caller.
     */
    public void trackEvent(String postId) {

        new AsyncApiTask(apiClient, 0).execute(postId);
    }

    public void trackAuthorEvent(String source, String authorId, Author author) {
        String authorTeam = author.getTeam();
        String authorLeague = author.getLeague();
        new AsyncApiTask(apiClient, 1).execute(source, authorId, author.getId(), authorTeam, authorLeague);
    }

    /**
     * An empty user id is sent when no account is saved; the last argument is the current second
     * within the minute.
     */
    public void recordVideoClick(VideoData video) {
        String userId = "";
        if (hasAccount())
            userId = getAccount().getUser().getId();
        String videoId = video.getId();

        Author author = video.getAuthor();
        String authorTeam = author.getTeam();
        String authorLeague = author.getLeague();
        String locale = video.getLocale();
        new AsyncApiTask(apiClient, 3).execute(userId, videoId, author.getId(), authorTeam, authorLeague, locale, getCurrentSecond());
    }

    /**
     * Only the seconds field of the current time, 0 to 59: at 42 seconds past the minute it
     * returns "42".
     */
    private String getCurrentSecond() {
        Calendar c = Calendar.getInstance();
        int seconds = c.get(Calendar.SECOND);
        return Integer.toString(seconds);
    }

    /**
     * Map capacities are presized from the league and team counts. Each league team maps to itself
     * and to its league id; a team listed under two leagues keeps the later one. Cups go into
     * leaguesById only, after the league maps exist, so a getCups failure leaves the league
     * indexes usable. An ApiException is logged and swallowed. If getLeagues fails, the maps keep
     * their previous values, which are null on the first build.
     */
    public void buildIdIndexes() {
        Crashlytics.log("GarvonorClient: Building teams and leagues id indexes");
        try {
            leagues = getLeagues();
            int numberOfTeams = 0;
            for (LeagueOrCup league : leagues) {
                numberOfTeams += league.getTeams().size();
            }
            teamsById = new HashMap<>(numberOfTeams);
            leaguesById = new HashMap<>(leagues.size());
            teamLeagueIds = new HashMap<>(numberOfTeams);
            for (LeagueOrCup league : leagues) {
                LeagueOrCupInformation leagueInformation = league.getLeagueInformation();
                String leagueId = leagueInformation.getId();
                leaguesById.put(leagueId, league);
                List<Team> teams = league.getTeams();
                for (Team team : teams) {
                    teamsById.put(team.getId(), team);
                    teamLeagueIds.put(team.getId(), leagueId);
                }
            }

            cups = getCups();

            for (LeagueOrCup cup : cups) {
                LeagueOrCupInformation cupInformation = cup.getLeagueInformation();
                String cupId = cupInformation.getId();
                leaguesById.put(cupId, cup);
            }

        } catch (ApiException e) {
            Crashlytics.log("GarvonorClient: received Exception in setFindLeagueAndTeamByIdMaps() : " + e.getMessage());
        }
    }

    public void initTeamManager() {
        apiClient.initBaseUrl();
    }


    public InitParams getInitParams(String lang) throws ApiException {

        return apiClient.getInitParams(lang);
    }


    public String getLanguageCode() {
        return preferences.getLanguageCode();
    }

    public TeamMatches getTeamMatches(int teamId, ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getTeamMatches(teamId, networkType);
    }


    public ArrayList<Vbets.Vbet> getUserVbets(ApiClient.FetchSource networkType, String matchId) throws ApiException {
        return apiClient.getLastVbets(networkType, matchId);
    }

    public void postUserMatchBet(String userId, String username, String password) throws ApiException {
        apiClient.submitVbetPrediction(getLanguage(), userId, username, password);
    }

    public void saveJsonResponse(JSONObject jsonObj) {
        apiClient.sendFeedback(jsonObj);
    }

    public ArticleWithReactions getArticle(String articleId, ApiClient.FetchSource networkType) throws ApiException {
        return apiClient.getArticleWithReactions(articleId, networkType);
    }

    /**
     * Does nothing until the team field is loaded. It reselects the freshly indexed copy of the
     * team without notifying the server, then rebuilds the followed teams and leagues from current
     * data. An ApiException from selectTeam is swallowed.
     */
    public void refreshSelectedTeam() {
        try {
            if (team == null)
                return;
            Team t = getTeamById(team.getId());
            if (t != null) {
                selectTeam(t, false);
            }
            syncSelections();
        } catch (ApiException e) {
        }
    }

    /**
     * Preferences are saved only when at least one followed list exists.
     */
    private void syncSelections() {
        updateSavedTeams();

        updateSavedLeagues();

        if (preferences.getFollowedTeams() != null || preferences.getFollowedLeagues() != null) {
            preferences.saveAll();
        }

    }

    /**
     * Rebuilds the followed leagues from the leagues field, in list order. A followed id no longer
     * among the leagues is dropped; so is a followed cup, since only leagues are searched.
     */
    private void updateSavedLeagues() {
        List<LeagueTeamItem> newLeaguesList = new ArrayList<>();
        List<LeagueTeamItem> followedLeagues = preferences.getFollowedLeagues();
        if (followedLeagues != null) {
            for (LeagueTeamItem oldLeagueItem : followedLeagues) {
                for (LeagueOrCup league : leagues) {
                    if (league.getLeagueInformation().getId().equals(oldLeagueItem.getId())) {
                        newLeaguesList.add(new LeagueTeamItem(league.getLeagueInformation()));
                        break;
                    }
                }
            }
            preferences.setFollowedLeagues(newLeaguesList);
        }
    }

    /**
     * Each followed team is replaced by its current indexed copy, in the same order. The list
     * returned is the previous one read from preferences, not the new one.
     */
    private List<LeagueTeamItem> updateSavedTeams() {
        List<LeagueTeamItem> followedTeams = preferences.getFollowedTeams();
        List<LeagueTeamItem> newTeamsList = new ArrayList<>();
        if (followedTeams != null) {
            for (LeagueTeamItem oldTeamItem : followedTeams) {
                Team newTeam = getTeamById(oldTeamItem.getId());
                LeagueTeamItem newTeamItem = new LeagueTeamItem(newTeam);
                newTeamsList.add(newTeamItem);
            }
            preferences.setFollowedTeams(newTeamsList);
        }
        return followedTeams;
    }

    /**
     * Type name of the active network, or null when none is active.
     */
    public String getNetworkType() {

        ConnectivityManager manager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.getTypeName();
        }

        return null;
    }

    /**
     * The mobile network operator's name; "" when there is none.
     */
    public String getCarrier() {
        TelephonyManager manager = (TelephonyManager) Application.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    /**
     * A failed lookup leaves the field null, so the next call tries again.
     */
    public String getAppVersionName() {
        if (versionName == null) {
            try {
                versionName = Application.getAppContext().getPackageManager().getPackageInfo(Application.getAppContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * Reads the favourite league JSON saved by selectTeam, not the team's own league id; returns
     * "" when no team is selected.
     */
    public String getSelectedTeamLeagueId() {
        if (getTeam() != null) {
            LeagueOrCupInformation leagueJson = gson.fromJson(preferences.getFavoriteLeagueJson(), LeagueOrCupInformation.class);
            return leagueJson.getId();
        }
        return "";
    }

    public String getTimeFromServer() {
        return apiClient.getTimeFromServer();
    }

    public AppPreferences getPreferences() {
        return preferences;
    }
}
