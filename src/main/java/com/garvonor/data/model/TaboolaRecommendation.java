package com.garvonor.data.model;

import java.util.List;

/**
 * One item of a Taboola recommendations list: name, branding, url and thumbnails.
 */
public class TaboolaRecommendation {

    private String name;
    private String branding;
    private String url;
    private List<TaboolaThumbnail> thumbnail;

    public String getName() {
        return name;
    }

    public String getBranding() {
        return branding;
    }

    public String getUrl() {
        return url;
    }

    public List getThumbnail() {
        return thumbnail;
    }
}
