/*
 * Builds parameter maps and sends named events to the CoolaData tracker for app opens, feed and
 * post views, push notifications, video impressions and views, network calls, reactions, screens
 * and ad monetization. init must run before the other methods, because it stores the context and
 * client they read statically and sets up the tracker with a prod or dev token plus the AppsFlyer
 * id. Video events build their maps from small helpers merged with putAll, so the feed, video,
 * position and timing fields share one map. Only trackOpenApp flushes; other events stay with the
 * tracker until it sends them.
 */
package com.garvonor.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cooladata.android.CoolaDataTracker;
import com.cooladata.android.CoolaDataTrackerOptions;
import com.garvonor.app.common.GeoUtils;
import com.garvonor.app.util.FeedSource;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.ItemFeedArgsForCooladata;
import com.garvonor.data.model.NetworkCallResult;
import com.garvonor.data.model.VideoData;
import com.garvonor.data.model.VideoTimingObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quantum.ftb90.R;

import java.util.HashMap;

public class CoolaDataAnalytics
{
    /**
     * Both statics are set only by init, so the methods that read them throw NullPointerException
     * if called before it.
     */
    private static Context appContext;
    private static GarvonorClient dataManager;

    public static void init(Context context, GarvonorClient dataManager)
    {
        CoolaDataAnalytics.appContext = context;
        CoolaDataAnalytics.dataManager = dataManager;
        // Only the exact dev level "prod" uses the token resource. Every other level uses the
        // fixed token and passes true as the last option.
        if (Application.getDevLevel().equals("prod"))
            CoolaDataTracker.setup(Application.getAppContext(), new CoolaDataTrackerOptions(appContext.getString(R.string.coola_data_prod_token), com.appsflyer.AppsFlyerLib.getAppsFlyerUID(appContext), false));
        else
            CoolaDataTracker.setup(Application.getAppContext(), new CoolaDataTrackerOptions("YOUR_COOLADATA_DEV_TOKEN", com.appsflyer.AppsFlyerLib.getAppsFlyerUID(appContext), true));
    }

    /**
     * Shared fields for open_app. "locale" is filled from the app language. A stored install time
     * of 0 means none was recorded, so the current time is sent instead. The team fields are added
     * only when a favourite team is set.
     */
    public static HashMap<String, Object> getBaseParams() {
        AppPreferences appSettings = AppPreferences.getInstance(appContext);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("platform", "native");
        // app_name joins the resource value and " Android", so a resource value X is sent as "X
        // Android".
        params.put("app_name", appContext.getString(R.string.app_name_for_coola_data) + " " + "Android");
        params.put("locale", dataManager.getLanguage());
        long userStartUnixTime = appSettings.getFirstInstallationUnixTime();
        params.put("is_tablet", appSettings.isFromTablet());
        params.put("user_start_date", userStartUnixTime == 0 ? System.currentTimeMillis() : userStartUnixTime);
        if( dataManager.getTeam() != null ){
            params.put("user_favorite_team_id", dataManager.getTeam().getId());
            params.put("user_favorite_team", dataManager.getTeam().getName());
        }
        return params;
    }

    /**
     * Starts from getBaseParams and adds the user id, the push-campaign fields and the app
     * version. It then sends open_app and flushes the tracker's queue right away.
     */
    public static void trackOpenApp(String fcm_campaign_id) {
        HashMap<String, Object> params = getBaseParams();

        if (AppPreferences.getInstance(appContext).getAccountJson() != null){
            // The stored account JSON is parsed with Gson on each call and the user id is read
            // from it, so JSON without a user throws here.
            params.put("garvonor_user_id", new Gson().fromJson(AppPreferences.getInstance(appContext).getAccountJson(), Account.class).getUser().getId());
        }

        // A non-null campaign id marks the open as coming from a push notification: channel PN,
        // with the id as the medium.
        if( fcm_campaign_id != null ) {
            params.put("retention_channel", "PN");
            params.put("retention_medium", fcm_campaign_id);
        }

        // If the package manager cannot find this package, app_version is sent as unknown instead
        // of failing.
        try {
            params.put("app_version", Application.getAppContext().getPackageManager().getPackageInfo(Application.getAppContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("app_version", "unknown");
        }
        CoolaDataTracker.trackEvent("open_app", params);
        flush();
    }

    public static void trackFeedItemView(ItemFeedArgsForCooladata  itemFeedArgsForCooladata)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj_name", itemFeedArgsForCooladata.getObjName());
        params.put("feed_view_id", itemFeedArgsForCooladata.getFeedViewId());
        params.put("time_on_feed", itemFeedArgsForCooladata.getTimeOnFeed());
        // The event name is the page type with "view" appended, so a page type of "team_" gives
        // "team_view".
        CoolaDataTracker.trackEvent(itemFeedArgsForCooladata.getPageType() + "view", params);
    }

    public static void trackPostPageview(String postId, String post_title,
                                         String post_authorName, String post_authorId,
                                         String post_publishedDate, String post_videoId)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("post_id", postId);
        params.put("post_title", post_title);
        // The author, date and video fields are added only when not null; id and title are put
        // even when null.
        if( post_authorName != null)
            params.put("post_author_name", post_authorName);
        if( post_authorId != null)
            params.put("post_author_id", post_authorId);
        if( post_publishedDate != null)
            params.put("post_published_date", post_publishedDate);
        if( post_videoId != null)
            params.put("post_video_id", post_videoId);
        CoolaDataTracker.trackEvent("post_pageview", params);
    }

    public static void trackChooseTeam(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        // There is no null check here, unlike in getBaseParams, so a favourite team must be set
        // before this is called.
        params.put("user_favorite_team_id", dataManager.getTeam().getId());
        params.put("user_favorite_team", dataManager.getTeam().getName());
        CoolaDataTracker.trackEvent("choose_team", params);
    }

    public static void trackPushOpened(String pnObjId, String pnType){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pn_type", pnType);
        params.put("pn_obj_id", pnObjId);
        try {
            params.put("app_version", Application.getAppContext().getPackageManager().getPackageInfo(Application.getAppContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("app_version", "unknown");
        }
        CoolaDataTracker.trackEvent("pn_opened", params);
    }

    public static void trackPushReceived(String pnObjId, String pnType){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pn_type", pnType);
        params.put("pn_obj_id", pnObjId);
        CoolaDataTracker.trackEvent("pn_received", params);
    }

    public static void flush(){
        CoolaDataTracker.flush();
    }

    public static void trackPostPageviewFromJson( String json){
        // The JSON object becomes a map through Gson, and its keys are sent unchanged as the
        // post_pageview parameters.
        HashMap<String, Object> postAsHashMap = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>(){}.getType());
        CoolaDataTracker.trackEvent("post_pageview", postAsHashMap);
    }

    public static void trackFeedVideoImpression(ItemFeedArgsForCooladata itemFeedArgsForCooladata, VideoData videoData)
    {
        boolean isPinned = videoData.isPinned();
        // Pinned videos get their own event name; the parameters are the same.
        String eventName = isPinned ? "pinned_video_impression" : "feed_video_impression";
        HashMap<String, Object> params = feedVideoParams(itemFeedArgsForCooladata, null, videoData);
        CoolaDataTracker.trackEvent(eventName, params);
    }

    public static void trackVideoView(VideoTimingObj videoTimingObj, VideoData videoData, ItemFeedArgsForCooladata itemFeedArgsForCooladata, FeedSource feedSource)
    {
        // When feedSource is given, it replaces the item's page type and name in the feed fields.
        HashMap<String, Object> itemParams = feedVideoParams(itemFeedArgsForCooladata, feedSource, videoData);
        // post_video_impression is kept only when no item args are given; feedSource must then be
        // non-null, because feedVideoParams reads the args when it is null.
        String eventName = "post_video_impression";
        if(itemFeedArgsForCooladata != null ){
            // Gallery outranks pinned: a pinned video in the gallery is reported as
            // gallery_video_view.
            eventName = videoViewEventName(itemFeedArgsForCooladata.isFromGallery(), videoData.isPinned());
            if(itemFeedArgsForCooladata.isFromGallery())
                itemParams.putAll(positionParams(itemFeedArgsForCooladata.getItemPositionInPager()));
        }
        // The timing fields are merged last, so they would replace any earlier key of the same
        // name.
        itemParams.putAll(videoTimingParams(videoTimingObj));
        CoolaDataTracker.trackEvent(eventName, itemParams);
    }

    private static String videoViewEventName(boolean isFromGallery, boolean isPinned) {
        return isFromGallery ? "gallery_video_view"
                : isPinned ? "pinned_video_view" : "feed_video_view";
    }

    private static HashMap<String, Object> videoTimingParams(VideoTimingObj videoTimingObj) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put( "video_duration", videoTimingObj.getVideoDuration());
        params.put( "preroll_loading_time", videoTimingObj.getPrerollLoadingSeconds());
        params.put( "preroll_duration", videoTimingObj.getPrerollDurationSeconds());
        params.put( "preroll_shown", videoTimingObj.wasPrerollShownString());
        params.put( "preroll_terminated", videoTimingObj.wasPrerollTerminatedString());
        params.put( "time_consumed", videoTimingObj.getVideoTimeConsumed());
        return params;
    }

    private static HashMap<String, Object> feedVideoParams(ItemFeedArgsForCooladata itemFeedArgsForCooladata, FeedSource feedSource, VideoData videoData) {
        HashMap<String, Object> itemParams = new HashMap<String, Object>();
        // With a feed source, position is passed as -1, so position_in_feed is left out, and
        // feed_view_id is not set.
        if( feedSource != null) {
            itemParams.putAll(feedParams(feedSource.getType(), feedSource.getName(), -1));
        } else{
            itemParams.put("feed_view_id", itemFeedArgsForCooladata.getFeedViewId());
            itemParams.putAll(feedParams(itemFeedArgsForCooladata.getPageType(),
                    itemFeedArgsForCooladata.getObjName(),
                    itemFeedArgsForCooladata.getItemPositionInFeed()));
        }
        itemParams.putAll(videoParams(videoData));
        return itemParams;
    }

    private static HashMap<String, Object> feedParams(String feedType, String feedName, int position) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put( "feed_type", feedType);
        params.put( "feed_obj", feedName);
        // -1 alone means no position; 0 and every other value, negative ones included, are sent.
        if (position != -1) {
            params.put( "position_in_feed", position);
        }
        return params;
    }

    private static HashMap<String, Object> videoParams(VideoData videoData) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put( "post_id", videoData.getId());
        params.put( "title", videoData.getTitle());
        params.put( "video_id", videoData.getVideoId());
        params.put( "created_at", videoData.getCreatedAt());
        params.put( "locale", videoData.getLocale());
        // The author must be non-null, since its id, team, league and name are each read.
        params.put( "author_id", videoData.getAuthor().getId());
        params.put( "author_team", videoData.getAuthor().getTeam());
        params.put( "author_league", videoData.getAuthor().getLeague());
        params.put( "author_name", videoData.getAuthor().getName());
        params.put( "is_breaking_news", videoData.isBreaking());
        return params;
    }

    private static HashMap<String, Object> positionParams(int positionNum) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("item_number", positionNum);
        return params;
    }

    public static void trackGalleryVideoImpression(ItemFeedArgsForCooladata itemFeedArgsForCooladata, VideoData videoData) {
        HashMap<String, Object> params = feedVideoParams(itemFeedArgsForCooladata, null, videoData);
        // item_number carries the pager position, not the feed position.
        params.putAll(positionParams(itemFeedArgsForCooladata.getItemPositionInPager()));
        CoolaDataTracker.trackEvent("gallery_video_impression", params);
    }

    public static void trackNetworkCall(NetworkCallResult result){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("requested_url", result.getRequestedUrl());
        params.put("network_type", result.getNetworkType());
        params.put("response_time", result.getResponseTime());
        // A response code is sent only when above 0, so 0 and negative codes are left out.
        if( result.getResponseCode() > 0)
            params.put("response_code", result.getResponseCode());
        // Only the error's message text is sent.
        if( result.getError() != null)
            params.put("error_message", result.getError().getMessage());
        if( result.getResponseMsg() != null)
            params.put("response_message", result.getResponseMsg());
        // The event name comes from the result, so this one method serves several network events.
        CoolaDataTracker.trackEvent(result.getEventName(), params);
    }

    public static void trackCheers(String post_id, String reaction){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("post_id", post_id);
        params.put("reaction", reaction);
        CoolaDataTracker.trackEvent("cheers", params);
    }

    public static void trackScreenView(String eventName, String post_id, String screenName){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("post_id", post_id);
        params.put("screen_name", screenName);
        CoolaDataTracker.trackEvent(eventName, params);
    }

    public static void trackAdMonetization(String ad_unit, String ad_format, String ad_channel, String feed_type, String feed_obj, String post_template, String post_id, int received){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ad_unit", ad_unit);
        params.put("ad_format", ad_format);
        params.put("ad_channel", ad_channel);
        params.put("ad_received", received);
        // Like the base params, "locale" holds the app language.
        params.put("locale", Application.getTeamManager().getLanguage());
        // Adds either the feed or the post context, by the rules in putFeedOrPostParams.
        putFeedOrPostParams(feed_type, feed_obj, post_template, post_id, params);
        params.put("geo", GeoUtils.getUserCountry(AppPreferences.getInstance(Application.getAppContext())));
        params.put("app_name", Application.getAppContext().getResources().getString(R.string.app_name));
        CoolaDataTracker.trackEvent("ads_monetization", params);
    }

    /**
     * The feed fields are used when both feed_obj and feed_type are non-empty. Otherwise the post
     * fields are added only when both post_id and post_template are non-empty. For example,
     * feed_type "" with post_id "42" and template "video" adds the post fields. Any argument that
     * equals is called on must be non-null.
     */
    private static void putFeedOrPostParams(String feed_type, String feed_obj, String post_template, String post_id, HashMap<String, Object> params) {
        if(feed_obj.equals("") || feed_type.equals("")) {
            if (( !post_id.equals("") && !post_template.equals("") ) ) {
                params.put("post_template", post_template);
                params.put("post_id", post_id);
            }
        } else {
            params.put("feed_type", feed_type);
            params.put("feed_obj", feed_obj);
        }
    }

    /**
     * Only screenName is sent, under both screen_name and obj_name, with the same ads_monetization
     * event name that trackAdMonetization uses.
     */
    public static void trackAdScreen(String ad_unit, String screenName){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("screen_name", screenName);
        params.put("obj_name", screenName);
        CoolaDataTracker.trackEvent("ads_monetization", params);
    }
}
