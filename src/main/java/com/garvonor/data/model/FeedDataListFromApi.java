/*
 * Holds one API feed page: the feed items plus the reactions read from the JSON key answers.
 */
package com.garvonor.data.model;

import com.garvonor.data.model.dataItems.Reaction;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FeedDataListFromApi {

    private List<FeedItemFromApi> feed;

    @SerializedName("answers")
    private List<Reaction> reactions;

    /**
     * Starts with an empty feed list, and reactions stay null until set.
     */
    public FeedDataListFromApi() {
        this.feed = new ArrayList<FeedItemFromApi>();
    }

    /**
     * Copies references, not contents, so both objects share the same two lists.
     */
    public FeedDataListFromApi(FeedDataListFromApi other) {
        this.feed = other.getFeedItemArrayList();
        this.reactions = other.getReactions();
    }

    public List<FeedItemFromApi> getFeedItemArrayList() {
        return feed;
    }

    public void setFeedItemList(List<FeedItemFromApi> feed) {
        this.feed = feed;
    }

    public List<Reaction> getReactions() {
        return reactions;
    }

    public void setReactions(List<Reaction> reactions) {
        this.reactions = reactions;
    }
}
