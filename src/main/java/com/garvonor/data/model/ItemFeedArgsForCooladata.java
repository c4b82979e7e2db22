/*
 * Collects analytics context for one feed view: the page type and object name from a feed source
 * or a bundle, 1-based positions, and a random view id with start and end times. Call init when
 * the view starts and setEndFeedView when it ends, then read getTimeOnFeed.
 */
package com.garvonor.data.model;

import android.os.Bundle;

import com.garvonor.app.util.FeedSource;

public class ItemFeedArgsForCooladata {

    /**
     * Exclusive upper bound for the random view id, so ids run from 0 to 999999.
     */
    private static final int ROOF_OF_FEED_ID = 1000000;

    private int feedViewId;
    private String objName;
    private String pageType;
    private int itemPositionInFeed;
    /**
     * A value of -1 means the item is not in a pager; isFromGallery tests for anything above -1.
     */
    private int itemPositionInPager = -1;
    private int positionOfFeed = -1;
    private long feedViewStartTime;
    private long feedViewEndTime;

    public ItemFeedArgsForCooladata(FeedSource feedSource) {
        this.pageType = feedSource.getType();
        this.objName = feedSource.getName();
    }

    /**
     * Compares league_or_team as text against LEAGUE, so "0" gives league_feed and anything else
     * gives team_feed, with the name taken from leagueOrTeam. Any other feed_type gives
     * category_feed and uses feed_type itself as the name.
     */
    public ItemFeedArgsForCooladata(Bundle feedSourceType, LeagueTeamItem leagueOrTeam){
        String feed_type = feedSourceType.getString("feed_type");
        if(feed_type.equals("Team Or League Feed")){
            String isLeagueOrTeam = feedSourceType.getString("league_or_team");

            if(isLeagueOrTeam.equals(Integer.toString(LeagueTeamItem.LEAGUE))){pageType = "league_feed";}
            else{pageType = "team_feed";}
            this.objName = leagueOrTeam.getName();
        }
        else{
            pageType = "category_feed";
            this.objName = feedSourceType.getString("feed_type");
        }
        // Read 0-based from the key "postion of feed" and stored 1-based. For example, 2 becomes
        // 3, and a missing key gives -1 + 1 = 0.
        positionOfFeed = feedSourceType.getInt("postion of feed",-1)+1;

    }

    public int getItemPositionInPager() {
        return this.itemPositionInPager;
    }

    public boolean isFromGallery() {
        return this.getItemPositionInPager() > -1;
    }

    public String getPageType() {
        return pageType;
    }

    public String getObjName() {
        return objName;
    }

    public int getItemPositionInFeed() {
        return itemPositionInFeed;
    }

    public void setItemPositionInFeed(int itemPosition) {
        // Stored 1-based, so position 0 is stored as 1.
        this.itemPositionInFeed = itemPosition+1;
    }
    public void setItemPositionInPager(int itemPosition) {
        // Adds one, so any argument of -1 or more makes isFromGallery true; for example, -1
        // becomes 0, which is still above -1.
        this.itemPositionInPager = itemPosition+1;
    }

    public void init(){
        // Math.random is below 1, so the product stays under ROOF_OF_FEED_ID.
        feedViewId = (int) (Math.random() * ROOF_OF_FEED_ID);
        feedViewStartTime = System.currentTimeMillis();
        feedViewEndTime = -1;
    }

    public int getFeedViewId() {
        return feedViewId;
    }

    public float getTimeOnFeed() {
       // Returns milliseconds. Until setEndFeedView runs after init, the end time is -1, so the
       // result is negative.
       return feedViewEndTime - feedViewStartTime;
    }

    public void setEndFeedView() {
        this.feedViewEndTime = System.currentTimeMillis();
    }
}
