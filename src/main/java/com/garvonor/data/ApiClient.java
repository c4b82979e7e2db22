/*
 * Builds API, counter and vbet URLs from the current team session and fetches them through a
 * CachingJsonFetcher. The JSON replies become model objects through a Gson that maps underscored
 * keys to field names. The constructor must run first: it fills the static base URLs, which every
 * instance shares, and it creates the fetcher. Most getters follow one pattern: format a URL,
 * fetch it from cache or network as the caller's FetchSource says, convert it with Gson, and
 * rethrow failures as ApiException. Feed and match calls go through a NetworkDataSource for timing
 * and crash logging, while counter calls read raw strings and parse them by hand.
 */
package com.garvonor.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.FollowStore;
import com.garvonor.app.common.AppUtils;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.ArticleWithReactions;
import com.garvonor.data.model.Categories;
import com.garvonor.data.model.FeedDataListFromApi;
import com.garvonor.data.model.FeedItemMatch;
import com.garvonor.data.model.InitParams;
import com.garvonor.data.model.Knockouts;
import com.garvonor.data.model.LeaguesAndCups;
import com.garvonor.data.model.LeaguesTables;
import com.garvonor.data.model.LiveMatchDetails;
import com.garvonor.data.model.MatchesInformation;
import com.garvonor.data.model.Notifications;
import com.garvonor.data.model.StatsTables;
import com.garvonor.data.model.TeamMatches;
import com.garvonor.data.model.TimeFromServer;
import com.garvonor.data.model.UpcomingMatches;
import com.garvonor.data.model.Vbets;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Calls API
 */
@SuppressLint("DefaultLocale")
public class ApiClient {
	
	/**
	 * Team session that supplies the language, team id and league id used in many URLs below; it
	 * is taken from Application when the client is built.
	 */
	private GarvonorClient session;
	/**
	 * These base URLs are static but assigned in the constructor, so each new ApiClient overwrites
	 * them for every instance.
	 */
	private static String counterBaseUrl;
	private static String counterSlaveUrl;
	private static String apiBaseUrl;
	private String apiPath;
    private String mobileApiHost;
    /**
     * Performs every fetch in this class, either directly or wrapped in a NetworkDataSource.
     */
    private final CachingJsonFetcher requester;
    /**
     * Uses LOWER_CASE_WITH_UNDERSCORES, so a JSON key like "home_team" fills a Java field named
     * homeTeam.
     */
    private Gson gson;
	public static enum FetchSource { FROM_CACHE, FROM_NETWORK }
	
	
	public static String getVbetPrefix() throws ApiException {
		
		// Read from preferences on each call, so a prefix saved later is used without building a
		// new client; a missing prefix makes every vbet call fail with ApiException.
		String vbetPrefix = AppPreferences.getInstance(Application.getAppContext()).getVbetsApiPrefix();
		
		if(vbetPrefix== null){
			throw new ApiException("no vbet prefix");
			
		}
		return vbetPrefix;
			
	}

	
	public ApiClient(Context context, String appTeamId) {
		Resources res = context.getResources();

        String currentApiVersion = res.getString(R.string.api_version);
        // The api_version resource value X gives the path "api/X/", which every apiBaseUrl below
        // ends with.
        apiPath = "api/" + currentApiVersion + "/";

		// Set base url
		if (Application.getDevLevel().equals("prod")) {
            mobileApiHost = "https://mobile-api." + Application.getDomain();
            apiBaseUrl = mobileApiHost + apiPath;
            counterBaseUrl = "http://counter.api-host.example/";
            counterSlaveUrl = "http://counter-slave.api-host.example/";
		} else {

            // Depends on apiPath being set just above, because initBaseUrl appends it to the host.
            initBaseUrl();
			counterBaseUrl = devServerUrl();
			counterSlaveUrl = devServerUrl();
		}

		// Set other members
		this.session = Application.getTeamManager();
		
		// Shared by the typed getters; getPostAndReactionCounts and collectCounts use a plain Gson
		// instead.
		gson = new GsonBuilder().setFieldNamingPolicy(
				FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		
		requester = new CachingJsonFetcher(context);
	}
		
	public Account login(String facebookUid, String appTeamId, 
			String accessToken, String deviceLang, FetchSource fromNetwork) throws ApiException {
		String url = apiBaseUrl + String.format(Locale.US, "login?fb_uid=%s&team=%s&access_token=%s&lan=%s",
				facebookUid, appTeamId, accessToken, session.getLanguage());
		Account account = null;
		try {

			JsonElement apiReply = requester.fetch(url, fromNetwork);
			// getAsJsonObject throws IllegalStateException when the reply is not a JSON object,
			// and a null reply gives NullPointerException; both reach the last catch and surface
			// as "bad json".
			JsonObject accountJson = apiReply.getAsJsonObject();
			account = gson.fromJson(accountJson, Account.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			// Only the message is kept here; the Gson cause is dropped.
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		return account;
	}
	
	public void sendTrackingEvent(int eventType, Object[] values) throws ApiException {
		
		String url = counterBaseUrl;
		
		// The values array is spread as the format arguments, so type 0 with {"u1"} gives
		// "logins?user=u1". Extra values are ignored, too few raise
		// MissingFormatArgumentException, which ends up as "bad json". Any other event type sends
		// the bare counterBaseUrl.
		switch(eventType) {
			case 0: 
				url+= String.format(Locale.US, "logins?user=%s", values);
				break;		
			case 1: 
				url+= String.format(Locale.US, "shares?post=%s&user=%s&author=%s&team=%s&league=%s", values);
				break;
			case 2: 
				url+= String.format(Locale.US, "reactions?post=%s&user=%s&author=%s&team=%s&league=%s", values);
				break;
			case 3: 
				url+= String.format(Locale.US, "reads?user=%s&post=%s&author=%s&team=%s&league=%s&locale=%s&ulb=true&plb=true&ts=%s", values);
				break;
		}

		try {
			// Always goes to the network; the reply is discarded and only a failure reaches the
			// caller.
			requester.requestInternal(url, FetchSource.FROM_NETWORK, true, false);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");
			
		} catch (Exception e) {
			throw new ApiException("bad json");
		}
	}

	public Account switchTeam(String appTeamId, String accountId,
			FetchSource fromNetwork) throws ApiException {
		String url = apiBaseUrl + String.format(Locale.US, "switch_team?team=%s&user_id=%s",
				appTeamId, accountId);
		Account account = null;
		try {
			JsonElement apiReply = requester.fetch(url,fromNetwork);
			account = gson.fromJson(apiReply.getAsJsonObject(), Account.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");
			
		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		return account;
	}
	
	public Notifications getNotifications(FetchSource fromNetwork) throws ApiException {
		String url = apiBaseUrl + String
				.format(Locale.US, "notifications?language=%s&team=%s",
						FollowStore.getInstance().getLanguage(), session.getTeam().getId());
		Notifications notifications = null;
		try {
			JsonElement apiReply = requester.fetch(url, fromNetwork);
			notifications = gson.fromJson(apiReply.getAsJsonObject(), Notifications.class);
		} catch (IOException e) {
			throw new ApiException(e);
			
		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}

		return notifications;
	}
	
	public LeaguesAndCups getLeaguesAndCups(FetchSource fromNetwork) throws ApiException {
		String url = apiBaseUrl + String.format("leagues/%s", 
				session.getLanguage());
		LeaguesAndCups leaguesAndCups = null;
		try {
			JsonElement apiReply = requester.fetch(url, fromNetwork);
			leaguesAndCups = gson.fromJson(apiReply.getAsJsonObject(), LeaguesAndCups.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		
		return leaguesAndCups;
	}
	
	public Hashtable<String,Integer> getMatchVbetsDistribution (String matchKey) throws ApiException, IOException {
		
		// A match key "123" reads the counter key "MatchVbetsDistribution_123" from the slave
		// host.
		String url = counterSlaveUrl + String.format(Locale.US, "get?key=MatchVbetsDistribution_%s", matchKey);
		
		Hashtable<String,Integer> vbetsDist = new Hashtable<String,Integer>();
		
		
		return fetchIntMap(matchKey, FetchSource.FROM_NETWORK, url, true);
		
	}
	
	public Hashtable<String,Integer> fetchIntMap(String matchKey,
			FetchSource fetchSource, String url, boolean strict) throws ApiException, IOException {
		
		// With the third argument true the callers treat the result as the raw reply text, hence
		// the cast to String.
		String rawResponse = (String) requester.requestInternal(url, fetchSource, true, strict);
					
		// Drops one leading and two trailing characters of the reply; when nothing is left the
		// returned map is empty.
		String matchVbetDistJSON = rawResponse.substring(1, rawResponse.length()-2);
		
		Hashtable<String,Integer> vbetsDist = new Hashtable<String,Integer>();
		
		if (matchVbetDistJSON.length() > 0) {
			// Each pair is split on its colon and its quotes are removed, so "like":"3","sad":"1"
			// gives like=3 and sad=1.
			String[] vbetDist = matchVbetDistJSON.split(",");
			
			for (int i=0; i < vbetDist.length; i++) {
				String[] distData = vbetDist[i].split(":");
				distData[0] = distData[0].replaceAll("\"","");
				distData[1] = distData[1].replaceAll("\"","");
					
				try {
					vbetsDist.put(distData[0], Integer.parseInt(distData[1]));
					
				} catch (NumberFormatException e) {
					// skip entries whose value is not a number
				}
			}	
		}
		
		return vbetsDist;
	}
	
	public Hashtable<String,Integer> getPostReactions (String postKey, FetchSource fetchSource) throws ApiException, IOException {
		
		// Same parsing as the vbet distribution, but with the key prefix "PostReactions_" and a
		// caller-chosen source.
		String url = counterSlaveUrl + String.format(Locale.US, "get?key=PostReactions_%s", postKey);
		
		return fetchIntMap(postKey, fetchSource, url, true);		
	}

	/*
	 * returns up to 20 last published vbets for the given team
	 */
	public ArrayList<Vbets.Vbet> getLastVbets(FetchSource fetchSource, String appTeamId) throws ApiException
	{
		ArrayList<Vbets.Vbet> vbets = null;

		try {
			// The host comes from the vbet prefix rather than apiBaseUrl; the domain query value
			// is the domain_name string resource.
			String url = getVbetPrefix() + String.format(Locale.US, "/api/v1/vbets/latest/%s?limit=20&domain=%s", appTeamId, Application.getAppContext().getString(R.string.domain_name));
			long t = System.currentTimeMillis();
			// With the third argument false the reply is used as a parsed JsonArray; a reply of
			// another shape fails the cast and lands in the catch below.
			JsonArray apiReply = (JsonArray) requester.requestInternal(url, fetchSource, false, false);
			// Both timings start from the same t, so this one covers the network call and the next
			// one covers the call plus parsing.
			AnalyticsTracker.getInstance().trackLoadTime(t, " last vbets - api call");

			Type lastVbetsCollectionType = new TypeToken<ArrayList<Vbets.Vbet>>() {
			}.getType();
			vbets = gson.fromJson(apiReply, lastVbetsCollectionType);

			AnalyticsTracker.getInstance().trackLoadTime(t, " last vbets - api and parsing");

		}  catch (Exception e) {

			// Every failure, including a missing vbet prefix, becomes an ApiException with no
			// message or cause.
			throw new ApiException();

		}

		return vbets;
	}

	public void placeVbet(String matchKey, String betOn) {
		String url = counterBaseUrl + String.format(Locale.US, "vbet?match=%s&bet_on=%s", matchKey, betOn);
		
		try {
			// The reply is ignored and failures are only printed, so callers never learn whether
			// the bet was recorded.
			requester.fetch(url, FetchSource.FROM_NETWORK);
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	public void postReaction(String userKey, String postKey,	String authorKey, String reaction) {
		String url = counterBaseUrl + String.format(Locale.US, "reactions?user=%s&post=%s&author=%s&answer=%s", 
				userKey, postKey, authorKey, reaction);
		
		try {
			requester.fetch(url, FetchSource.FROM_NETWORK);
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("DefaultLocale")
	public FeedDataListFromApi getFeed(FetchSource fromNetwork, int nextPage, String category, Integer lastTweetDateTime, Integer firstTweetDateTime) throws ApiException {
		
        String baseFeedUrl = apiBaseUrl + "feed";
        // For language "en", category "news", league 4, team 12 and page 2 this gives
        // feed/en/category/news/league/4?user_team=12&next_page=2.
        String feedUrl = baseFeedUrl + String.format(Locale.US, "/%s/category/%s/league/%s?user_team=%s&next_page=%d",
                session.getLanguage(), category, session.getTeamLeagueInfo().getId(),session.getTeam().getId(), nextPage);

        //append date time if available
        if (lastTweetDateTime != null){

            // Either bound, or both, may be added; a null bound is left out of the query.
            feedUrl+= "&last_tweet_date_time=" + lastTweetDateTime;
        }
        //append date time if available
        if (firstTweetDateTime != null){

            feedUrl+= "&first_tweet_date_time=" + firstTweetDateTime;
        }

        return  fetchFeedData(feedUrl, fromNetwork);

    }

 public FeedDataListFromApi getFeedPage(String id, boolean isGeneric,  int nextPage, Integer lastTweetDateTime, Integer firstTweetDateTime, FetchSource fromNetwork,List<String> teams) throws ApiException {

        // Unlike getFeed, the path comes from a sub-feed key and the given id rather than the
        // session's league and category.
        String feedUrl = buildFeedUrl(id, isGeneric, nextPage, lastTweetDateTime, firstTweetDateTime, teams);

        return fetchFeedData(feedUrl, fromNetwork);
    }


    private FeedDataListFromApi fetchFeedData(String feedUrl, FetchSource fromNetwork) throws ApiException {
        FeedDataListFromApi feed  = null;
        // A fresh data source per call, so timings are reported under "feed_api_request" and never
        // mix with another request's state.
        NetworkDataSource source = new NetworkDataSource(requester, "feed_api_request");
        try {
            JsonElement apiReply = source.fetch(feedUrl, fromNetwork);
            // A null reply yields an empty feed object instead of an exception.
            if (apiReply == null){
                return new FeedDataListFromApi();
            }
            feed = gson.fromJson(apiReply, FeedDataListFromApi.class);

        } catch (IOException e) {
            throw new ApiException(e);

        } catch (JsonSyntaxException e) {
            throw new ApiException("bad json");

        } catch (Exception e) {
            throw new ApiException("bad json");
        }
        return feed;
    }

    private String buildFeedUrl(String id,  boolean isGeneric,  int nextPage, Integer lastTweetDateTime, Integer firstTweetDateTime, List<String> teams){
        String baseFeedUrl = apiBaseUrl + "feed";
        String subFeedKey = AppUtils.getSubFeedKey(id, isGeneric, teams);

        // isGeneric picks the "league" or "team" path segment, so id "4" with isGeneric true gives
        // feed/<subFeedKey>/league/4?user_team=<session team>&next_page=<n>.
        String feedUrl = baseFeedUrl + String.format(Locale.US, "/%s/%s/%s?user_team=%s&next_page=%d",
                subFeedKey, (isGeneric ? "league" : "team"), id,session.getTeam().getId(),  nextPage);

        //append date time if available
        if (lastTweetDateTime != null){

            feedUrl+= "&last_tweet_date_time=" + lastTweetDateTime;
        }
        //append date time if available
        if (firstTweetDateTime != null){

            feedUrl+= "&first_tweet_date_time=" + firstTweetDateTime;
        }
        return feedUrl;
    }

    public LeaguesTables getLeaguesTables(FetchSource fromNetwork) throws ApiException {
        String url = apiBaseUrl + String.format("tables/%s", 
                session.getLanguage());
        LeaguesTables lTables = null;
        try {
            JsonElement apiReply = requester.fetch(url, fromNetwork);
            lTables = gson.fromJson(apiReply.getAsJsonObject(), LeaguesTables.class);
        } catch (IOException e) {
            throw new ApiException(e);

        } catch (JsonSyntaxException e) {
            throw new ApiException("bad json");

        } catch (Exception e) {
            throw new ApiException("bad json");
        }
        
        return lTables;
    }
    
    public Knockouts getKnockouts(FetchSource fromNetwork) throws ApiException {
        String url = apiBaseUrl + String.format("knockouts/%s", 
                session.getLanguage());
        Knockouts knockouts = null;
        try {
            JsonElement apiReply = requester.fetch(url, fromNetwork);
            knockouts = gson.fromJson(apiReply.getAsJsonObject(), Knockouts.class);
        } catch (IOException e) {
            throw new ApiException(e);

        } catch (JsonSyntaxException e) {
            throw new ApiException("bad json");

        } catch (Exception e) {
            throw new ApiException("bad json");
        }
        
        return knockouts;
    }

    @SuppressLint("DefaultLocale")
	public FeedDataListFromApi getCategoryFeed(FetchSource fromNetwork, String leagueId, String nextTeam, List<String> teams) throws ApiException {
		
    	FeedDataListFromApi feed  = null;
    	
    	String language = session.getLanguage();
		// When the teams list lacks the session language, its last entry is used, so teams
		// ["en","es"] with language "fr" requests "es".
		if (!teams.contains(language)) {
			language = teams.get(teams.size() - 1);
		}

		String feedUrl = apiBaseUrl + String.format(Locale.US, "feed/%s/category/lists/league/%s?user_team=%s", 
				language, leagueId, nextTeam);

		try {
			
			// Fetched directly, not through a NetworkDataSource, so no analytics timing is
			// recorded; a null reply still yields an empty feed.
			JsonElement apiReply = requester.fetch(feedUrl, fromNetwork);
			if (apiReply == null) {
				return new FeedDataListFromApi();
			}
			feed = gson.fromJson(apiReply, FeedDataListFromApi.class);

		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}

		return feed;

    }

	@SuppressLint("DefaultLocale")
	public StatsTables getStatsTables(FetchSource fromNetwork) throws ApiException {
		// The league comes from the session's team, not from a parameter.
		String url = apiBaseUrl + String.format(Locale.US, "stats/%s?league=%s", 
				session.getLanguage(), session.getTeamLeagueInfo().getId());
		StatsTables sTables  = null;
		try {
			JsonElement apiReply = requester.fetch(url, fromNetwork);
			sTables = gson.fromJson(apiReply.getAsJsonObject(), StatsTables.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		
		return sTables;

	}

	@SuppressLint("DefaultLocale")
	public LiveMatchDetails getLiveMatchDetails(String matchId,FetchSource fromNetwork) throws ApiException {
		String url = apiBaseUrl + "matches" + String.format(Locale.US, "/%s/%s/stream",
                session.getLanguage(), matchId);
		LiveMatchDetails lmd  = null;

		// Reported under "match_page_api_request" by the data source.
		NetworkDataSource source = new NetworkDataSource(requester, "match_page_api_request");


		try {
			JsonElement apiReply = source.fetch(url, fromNetwork);
			JsonObject json = apiReply.getAsJsonObject();
			lmd = gson.fromJson(json, LiveMatchDetails.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		
		return lmd;
	}

	public MatchesInformation getMatchesInformation(FetchSource fromNetwork) throws ApiException {
		// Built by concatenation, giving matches/<language>?league_id=<session league>.
		String url = apiBaseUrl + "matches/" + session.getLanguage() + "?league_id=" + session.getTeamLeagueInfo().getId();
		MatchesInformation mi  = null;
		
		NetworkDataSource source = new NetworkDataSource(requester, "matches_api_request");

		try {
			JsonElement apiReply = source.fetch(url, fromNetwork);
			JsonObject json = apiReply.getAsJsonObject();
			mi = gson.fromJson(json, MatchesInformation.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		
		return mi;
	}


	
	@SuppressLint("DefaultLocale")
	public UpcomingMatches getUpcomingMatches(FetchSource fromNetwork, String leagueIds) throws ApiException {
		// The "to=7" query value is fixed here.
		String url = apiBaseUrl + String.format(Locale.US, "upcoming_matches?league_ids=%s&to=7",leagueIds);
		UpcomingMatches um  = null;
		NetworkDataSource source = new NetworkDataSource(requester, "matches_api_request");

		try {
			// String.replace swaps every "v7" in the whole URL for "v8", so an apiBaseUrl ending
			// in api/v7/ becomes api/v8/ for this call only.
			url = url.replace("v7", "v8");
			long t = System.currentTimeMillis();
			JsonElement apiReply = source.fetch(url, fromNetwork);
			JsonObject json = apiReply.getAsJsonObject();
			// Both timings share t; the first covers fetching and object conversion, the second
			// adds Gson parsing.
			AnalyticsTracker.getInstance().trackLoadTime(t," upcoming matches - api call");
			um = gson.fromJson(json, UpcomingMatches.class);
			AnalyticsTracker.getInstance().trackLoadTime(t, " upcoming matches - api and parsing");
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		
		return um;
	}


	@SuppressLint("DefaultLocale")
	public Categories getCategories(FetchSource fromNetwork) throws ApiException {
		// The name query value is the domain_name string resource.
		String url = apiBaseUrl + String.format(Locale.US, "categories/%s/leagues/%s?name=%s", 
				session.getLanguage(), session.getTeamLeagueInfo().getId(), Application.getAppContext()
                .getString(R.string.domain_name));
		Categories categories  = null;
		try {
			JsonElement apiReply = requester.fetch(url, fromNetwork);
			categories = gson.fromJson(apiReply.getAsJsonObject(), Categories.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		
		return categories;
	}

	public FeedItemMatch getFeedItemMatch(FetchSource fromNetwork, String team, String match_Id) throws ApiException {
		// Team and match id go straight into the path, giving teams/<team>/close_matches/<match>.
		String url = apiBaseUrl + String.format(Locale.US, "teams/%s/close_matches/%s",
				team, match_Id);
		FeedItemMatch itemMatch  = null;
		try {
			JsonElement apiReply = requester.fetch(url, fromNetwork);
			itemMatch = gson.fromJson(apiReply.getAsJsonObject(), FeedItemMatch.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}

		return itemMatch;
	}



    public HashMap<String, String> getPostAndReactionCounts(ArrayList<String> postsIds) throws ApiException, IOException {

        // Two keys are added per post, so ids ["7"] give get?key[]=PostReactions_7&key[]=Post_7
        // once the trailing "&" is cut; an empty list cuts the "?" and leaves just "get".
        String url = counterSlaveUrl + "get?";

        for (String postId : postsIds) {

            url+=  String.format(Locale.US, "key[]=PostReactions_%s&key[]=Post_%s&", postId, postId);
        }

        //remove the last "&" charcter
        url = url.substring(0, url.length() - 1);

        // request
        String rawResponseR = (String) requester.requestInternal(url, FetchSource.FROM_NETWORK, true, true);

        //parse data
        HashMap<String, String> rHashTable = new HashMap<String, String>();
        JsonObject jsonObject = new JsonParser().parse(rawResponseR).getAsJsonObject();
        // A plain Gson with no naming policy, shadowing the field, so reply keys are kept exactly
        // as sent.
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, JsonElement>>(){}.getType();
        // Values stay as JsonElement so collectCounts can read each one as an object.
        Map<String, JsonElement> jsonMap = gson.fromJson(jsonObject, type);

        Set<String> keys = jsonMap.keySet();
        for(String key : keys) {

            // Every key in the reply is handled; keys not starting with "Post_" are treated as
            // reaction maps.
            collectCounts(rHashTable, jsonMap, key);
        }

        return rHashTable;
    }

    private void collectCounts(HashMap<String, String> rHashTable, Map<String, JsonElement> jsonMap, String key) {

        if (key.startsWith("Post_")) {

            // Post_ keys keep comments under the original key, while shares and reads are renamed,
            // so "Post_7" gives "Post_7", "shares7" and "reads7"; an absent count adds no entry.
            JsonObject jsonObject2 = jsonMap.get(key).getAsJsonObject();

            Type type2 = new TypeToken<HashMap<String, String>>(){}.getType();
            Map<String, String> jsonMap2 = new Gson().fromJson(jsonObject2, type2);

            String postComments = jsonMap2.get("comments");
            if (postComments != null) {

                rHashTable.put(key, postComments);
            }

            String sharesCount = jsonMap2.get("shares");
            if (sharesCount != null) {

                // The text after the first underscore is the post id, "7" for "Post_7".
                rHashTable.put("shares" + key.substring(key.indexOf("_") +1), sharesCount);
            }

            String readsCount = jsonMap2.get("reads");
            if (readsCount != null) {

                rHashTable.put("reads" + key.substring(key.indexOf("_") +1), readsCount);
            }

        } else {

            // Reaction entries are summed into one count, so {"like":"2","wow":"3"} stores "5"
            // under "PostReactions_7"; a value that is not an integer string ends the whole call
            // with NumberFormatException.
            JsonObject reactionsObject = jsonMap.get(key).getAsJsonObject();

            Type type3 = new TypeToken<HashMap<String, String>>(){}.getType();
            Map<String, String> reactionsMap = new Gson().fromJson(reactionsObject, type3);
            Collection<String> reactionsCount = reactionsMap.values();

            int sum = 0;
            for (String reactionsCountItem : reactionsCount) {

                sum+= Integer.parseInt(reactionsCountItem);
            }

            rHashTable.put(key, Integer.toString(sum));
        }
    }

    /** The non-prod host: R.string.dev_server_host and dev_server_port (res/values/server.xml). */
    private static String devServerUrl() {
        Resources res = Application.getAppContext().getResources();
        return "http://" + res.getString(R.string.dev_server_host) + ":" + res.getString(R.string.dev_server_port) + "/";
    }

    /**
     * Replaces the static mobileApiHost-derived apiBaseUrl and needs apiPath to be set already.
     * Both emulator levels use the dev server from resources; any other dev level is used as the
     * subdomain of Application.getDomain() over http.
     */
    public void initBaseUrl() {
        // Set base url
        if (Application.getDevLevel().equals("gennymotion emulator")) {

            mobileApiHost = devServerUrl();
            apiBaseUrl = mobileApiHost + apiPath;

        } else if (Application.getDevLevel().equals("native emulator")) {

            mobileApiHost = devServerUrl();
            apiBaseUrl = mobileApiHost + apiPath;

        } else {

            mobileApiHost = "http://"+ Application.getDevLevel()+"."+Application.getDomain();
            apiBaseUrl = mobileApiHost + apiPath;
        }
    }

    @SuppressLint("DefaultLocale")
    public InitParams getInitParams(String appTeamId) throws ApiException {

        String url;
        final AppPreferences appPreferences = AppPreferences.getInstance(Application.getAppContext());
        final String userCountryCode = appPreferences.getCountryCode();

        // A stored country code is sent lowercased; when none is stored the literal "ZZ" is sent
        // instead.
        if (userCountryCode != null) { // user country code found

            String countryCode = userCountryCode.toLowerCase();
            url = apiBaseUrl + String.format(Locale.US, "init_params?device=Android&name=%s&lang=%s&country=%s&ver=%s",
                    appTeamId, session.getLanguage(), countryCode, "5.6.1");
        } else { // user country code not found

            url = apiBaseUrl + String.format(Locale.US, "init_params?device=Android&name=%s&lang=%s&country=%s&ver=%s",
                    appTeamId, session.getLanguage(), "ZZ", "5.6.1");
        }

        InitParams initParams  = null;
        try {

            // Always fetched from the network, whatever is cached.
            JsonElement apiReply = requester.fetch(url, FetchSource.FROM_NETWORK);
            initParams = gson.fromJson(apiReply.getAsJsonObject(), InitParams.class);

        } catch (IOException e) {

            // Unlike most getters, every failure here keeps its cause rather than becoming "bad
            // json".
            throw new ApiException(e);

        } catch (ApiException e) {

            throw new ApiException(e);

        } catch (Exception e) {
            throw new ApiException(e);
        }
        return initParams;
    }

	
	public TeamMatches getTeamMatches(int teamId, FetchSource fromCache) throws ApiException {
        // Gives teams/<teamId>/matches/<language>; the parameter name aside, any FetchSource is
        // honoured.
        String url = apiBaseUrl + "teams/" + teamId + "/matches" + "/" + session.getLanguage();

		TeamMatches tm = null;
		try {
			JsonElement apiReply = requester.fetch(url, fromCache);
			tm = gson.fromJson(apiReply.getAsJsonObject(), TeamMatches.class);
		} catch (IOException e) {
			throw new ApiException(e);

		} catch (JsonSyntaxException e) {
			throw new ApiException("bad json");

		} catch (Exception e) {
			throw new ApiException("bad json");
		}
		return tm;
	}

    public void sendFeedback(JSONObject jsonObject)  {
        // Uses mobileApiHost directly, without apiPath, and declares no exception, so the caller
        // gets no failure signal.
        String feedbackUrl = mobileApiHost+"feedback_metadata";
        requester.cacheResponse(jsonObject, feedbackUrl);
    }

    public void submitVbetPrediction(String vbetId, String domainId, String predictionDetailsId, String predictionOddsId) throws ApiException {
        try {
            String url = getVbetPrefix() + String.format(Locale.US, "/api/v1/vbets/%s/%s?match_id=%s&prediction=%s&domain=%s", vbetId, domainId, predictionDetailsId, predictionOddsId, Application.getAppContext()
                    .getString(R.string.domain_name) );
            // An empty JSONObject is sent as the body for the prediction URL.
            requester.cacheResponse(new JSONObject(), url);
        } catch (ApiException e) {
            throw new ApiException(e);
        }
    }

    public ArticleWithReactions getArticleWithReactions(String articleId, FetchSource fromCache) throws ApiException {
        String url = apiBaseUrl + "posts/" + articleId;

        ArticleWithReactions article = null;
        try {
            JsonElement apiReply = requester.fetch(url, fromCache);
            // As in getInitParams, every failure is rewrapped with its cause.
            article = gson.fromJson(apiReply.getAsJsonObject(), ArticleWithReactions.class);
        } catch (IOException e) {
            throw new ApiException(e);

        } catch (ApiException e) {
            throw new ApiException(e);

        } catch (Exception e) {
            throw new ApiException(e);
        }
        return article;

    }

    public String getTimeFromServer() {
		String timeSTR = null;
		try {
			// The URL comes from a string resource and is fetched with fetchJsonElement, which
			// takes no FetchSource.
			JsonElement apiReply = requester.fetchJsonElement(Application.getAppContext().getString(R.string.match_real_time_url));
			timeSTR = gson.fromJson(apiReply.getAsJsonObject(), TimeFromServer.class).getTimeFromServer();
		} catch (IOException e1) {
			// failure leaves the result null
		} catch (ApiException e) {
			// failure leaves the result null
		}
		
		// Null when the fetch fails with IOException or ApiException; other runtime exceptions,
		// such as a non-object reply, still propagate.
		return timeSTR;
	}

}
