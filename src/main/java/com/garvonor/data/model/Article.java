/*
 * Gson model of a feed article. Fields with a SerializedName take that JSON key, and the rest take
 * their own field name. Counts and dates stay as strings, and a few setters let callers replace
 * the id, title, URLs, image and cheer count after parsing.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Article {

    public static final String SLIDE_SHOW = "Slideshow";
    public static final String READER = "Reader";

    private String id;
    private String title;
    private String team;
    private String imageUrl;
    @SerializedName("article_url")
    private String articleUrl;
    @SerializedName("direct_link_url")
    private String directLinkUrl;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * viewsCount and commentsCount have no SerializedName, so they read the JSON keys viewsCount
     * and commentsCount exactly as written.
     */
    private String viewsCount;
    @SerializedName("cheers_count")
    private String cheersCount;
    private String commentsCount;
    private Author author;
    /**
     * Filled from article_type but read back through getArticleTemplate.
     */
    @SerializedName("article_type")
    private String articleTemplate;
    private String locale;

    /**
     * Filled from post_match; hasPunditMatch is true exactly when this is non-null.
     */
    @SerializedName("post_match")
    private Match punditMatch;
    @SerializedName("video_source")
    private String videoSource;
    @SerializedName("video_id")
    private String videoId;

    @SerializedName("hybrid_url")
    private String hybridUrl;
    @SerializedName("featured_categories")
    private ArrayList<String> featuredCategories;
    @SerializedName("featured_time")
    private String featuredTime;
    @SerializedName("is_breaking_news")
    private boolean isBreaking;

    /**
     * Holds the JSON author_is_pro value as a String rather than a boolean, and it has no getter
     * here.
     */
    @SerializedName("author_is_pro")
    private String type;

    /**
     * Filled from no_ads; a missing key leaves it false, so ads stay allowed by default.
     */
    @SerializedName("no_ads")
    private boolean shouldDisableAds;

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return The articleUrl
     */
    public String getArticleUrl() {
        return articleUrl;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @return The viewsCount
     */
    public String getViewsCount() {
        return viewsCount;
    }

    /**
     * @return The cheersCount
     */
    public String getCheersCount() {
        return cheersCount;
    }

    /**
     * @return The commentsCount
     */
    public String getCommentsCount() {
        return commentsCount;
    }

    /**
     * Replaces the stored count string exactly as given, with no number check.
     */
    public void setCheerCount(String newCount) {
        cheersCount = newCount;
    }

    /**
     * @return The author
     */
    public Author getAuthor() {
        return author;
    }

    /**
     * @return The team
     */
    public String getTeam() {
        return team;
    }

    public void setImageURL(String url) {
        imageUrl = url;
    }

    /**
     * Writes articleUrl, the field filled from the article_url key.
     */
    public void setURL(String url) {
        articleUrl = url;
    }

    /**
     * Writes the same id field that getId returns.
     */
    public void setPostId(String postId) {
        id = postId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDirectLinkUrl() {
        return directLinkUrl;
    }

    public void setDirectLinkUrl(String directLinkUrl) {
        this.directLinkUrl = directLinkUrl;
    }

    public String getLocale() {
        return locale;
    }

    public String getArticleTemplate() {
        return articleTemplate;
    }

    public String getHybridUrl() {
        return hybridUrl;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getVideoId() {
        return videoId;
    }

    public Match getPunditMatch() {
        return punditMatch;
    }

    public boolean hasPunditMatch(){
        return getPunditMatch() != null;
    }

    public ArrayList<String> getFeaturedCategories() {
        return featuredCategories;
    }

    public boolean shouldDisableAds(){
        return shouldDisableAds;
    }
}
