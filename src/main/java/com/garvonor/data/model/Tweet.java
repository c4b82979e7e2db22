/*
 * Models a tweet entry with author names and images, text, an optional image and several
 * timestamps, all kept as strings. getCreatedAt does not read the createdAt field; it parses
 * twitterCreatedAt into epoch seconds using one date format shared by all instances. getText and
 * hasTweetImage handle null, while getVerifiedAccount and getCreatedAt need their source fields to
 * be set.
 */
package com.garvonor.data.model;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Silences the Android lint warning about creating a SimpleDateFormat without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class Tweet {
    /**
     * Created lazily on the first getCreatedAt call and then reused by every Tweet.
     */
    private static SimpleDateFormat dateFormat;
    @SerializedName("created_at")
    private String createdAt;
    private String id;
    private String locale;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("obj_type")
    private String objType;
    @SerializedName("real_name")
    private String realName;
    private String text;
    @SerializedName("image_url")
    private String tweetImageUrl;
    @SerializedName("twitter_created_at")
    private String twitterCreatedAt;
    @SerializedName("twitter_id")
    private String twitterId;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("user_image_url")
    private String userImageUrl;
    @SerializedName("verified_account")
    private String verifiedAccount;

    public boolean getVerifiedAccount() {
        // Any value other than "0" counts as verified, including "" or "false"; a null value
        // throws NullPointerException.
        return !this.verifiedAccount.equals("0");
    }

    public String getTweetImageUrl() {
        return this.tweetImageUrl;
    }

    public void setTweetImageUrl(String tweetImageUrl) {
        this.tweetImageUrl = tweetImageUrl;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTwitterId() {
        return this.twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getObjType() {
        return this.objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getRealName() {
        return this.realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getText() {
        String value = this.text;
        return value != null ? value : "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserImageUrl() {
        return this.userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    /** Returns the tweet's creation time in seconds since the epoch, or "0" if it cannot be parsed. */
    public String getCreatedAt() {
        // Strips every colon so the pattern needs none. For example, "2020-01-02T03:04:05+01:00"
        // becomes "2020-01-02T030405+0100", which HHmmss and the ZZ offset then parse.
        String time = this.twitterCreatedAt.replace(":", "");
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HHmmssZZ");
        }
        try {
            String millis = Long.toString(dateFormat.parse(time).getTime());
            // Drops the last three digits to turn milliseconds into seconds; for the example
            // above, 1577930645000 becomes "1577930645".
            return millis.substring(0, millis.length() - 3);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTwitterCreatedAt() {
        return this.twitterCreatedAt;
    }

    public void setTwitterCreatedAt(String twitterCreatedAt) {
        this.twitterCreatedAt = twitterCreatedAt;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean hasTweetImage() {
        // Only null means no image; an empty URL string still counts as having one.
        return this.tweetImageUrl != null;
    }

    public String getLocale() {
        return this.locale;
    }
}
