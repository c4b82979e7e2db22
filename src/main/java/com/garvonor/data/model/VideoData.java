/*
 * Holds one video item for display: identity, thumbnail, title, author, locale, creation time, and
 * breaking and pinned flags. Instances are built from an Article. After that, only the thumbnail,
 * title and video id can be changed.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class VideoData {
    private Author author;
    /**
     * Spelled "Tumbnail" in the field and its accessors; the data key is "image_url", and the
     * constructor fills it from Article.getImageUrl.
     */
    @SerializedName("image_url")
    private String videoTumbnail;
    private String title = "VIDEO TITLE TEXT \n SHOULD GET FROM SERVER";
    @SerializedName("is_breaking_news")
    private boolean isBreaking = false;
    private String id = null;
    @SerializedName("video_id")
    private String videoId = null;
    @SerializedName("article_url")
    private String articleUrl = null;
    @SerializedName("created_at")
    private String createdAt = null;
    private String locale = null;
    /**
     * Like isBreaking, this has a getter but no setter, and the constructor leaves it false.
     */
    @SerializedName("pinned")
    private boolean isPinned = false;

    /**
     * Copies id, videoId, article URL, thumbnail, creation time, locale and author from the
     * article. Title, breaking and pinned keep their field defaults.
     */
    public VideoData(Article article) {
        this.id = article.getId();
        this.videoId = article.getVideoId();
        this.articleUrl = article.getArticleUrl();
        this.videoTumbnail = article.getImageUrl();
        this.createdAt = article.getCreatedAt();
        this.locale = article.getLocale();
        this.author = article.getAuthor();
    }

    public String getId() {
        return this.id;
    }

    public String getVideoTumbnail() {
        return this.videoTumbnail;
    }

    public void setVideoTumbnail(String videoTumbnail) {
        this.videoTumbnail = videoTumbnail;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isBreaking() {
        return this.isBreaking;
    }

    /**
     * Returns the same videoId as getVideoId, so setVideoId changes both results.
     */
    public String getVideoKey() {
        return this.videoId;
    }

    public Author getAuthor() {
        return this.author;
    }

    public String getLocale() {
        return this.locale;
    }

    public boolean isPinned() {
        return this.isPinned;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getVideoArticleUrl() {
        return this.articleUrl;
    }
}
