/*
 * Carries the page and format details for one ad request, set once by a constructor and read
 * through getters. AdBundleBuilder reads the format to pick slots and the feed id to decide on a
 * team extra.
 */
package com.garvonor.data.model;

import java.util.ArrayList;

public class AdRequestParams {

    /**
     * Matched exactly against names such as "Reqtangle" and "SplashInterstitial" when slots are
     * chosen.
     */
    private String format;
    private String channel;
    private String pageType;
    private String feedName;
    private String articleTemplate;
    private String postid;
    private String pageSource;
    private ArrayList<String> featuredCategories;
    /**
     * May be null, which getFeedId hides from callers.
     */
    private String feedId;

    public AdRequestParams(String format, String channel, String pageType, String feedName,
                           String articleTemplate, String postid, String pageSource,
                           ArrayList<String> featuredCategories) {
        this.format = format;
        this.channel = channel;
        this.pageType = pageType;
        this.feedName = feedName;
        this.articleTemplate = articleTemplate;
        this.postid = postid;
        this.pageSource = pageSource;
        this.featuredCategories = featuredCategories;
    }

    /**
     * The eight-argument constructor leaves feedId null; this one sets it as well.
     */
    public AdRequestParams(String format, String channel, String pageType, String feedName,
                           String articleTemplate, String postid, String pageSource,
                           ArrayList<String> featuredCategories, String feedId) {
        this.format = format;
        this.channel = channel;
        this.pageType = pageType;
        this.feedName = feedName;
        this.articleTemplate = articleTemplate;
        this.postid = postid;
        this.pageSource = pageSource;
        this.featuredCategories = featuredCategories;
        this.feedId = feedId;
    }

    public String getFormat() {
        return format;
    }

    public String getChannel() {
        return channel;
    }

    public String getPageType() {
        return pageType;
    }

    public String getFeedName() {
        return feedName;
    }

    public String getArticleTemplate() {
        return articleTemplate;
    }

    public String getPostid() {
        return postid;
    }

    public String getPageSource() {
        return pageSource;
    }

    public ArrayList<String> getFeaturedCategories() {
        return featuredCategories;
    }

    public String getFeedId() {
        // A missing feed id reads as "", so callers can run string checks such as contains without
        // a null test.
        return feedId != null ? feedId : "";
    }
}
