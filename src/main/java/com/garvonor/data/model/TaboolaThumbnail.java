package com.garvonor.data.model;

/**
 * A thumbnail of a Taboola recommendation.
 */
public class TaboolaThumbnail {

    private String url;

    public String getUrl() {
        return url;
    }
}
