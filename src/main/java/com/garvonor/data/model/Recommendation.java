/*
 * Flattens a TaboolaRecommendation into four strings for display: url, branding as sourceName,
 * name as content, and the first thumbnail's url.
 */
package com.garvonor.data.model;

public class Recommendation {
    private String content;
    private String sourceName;
    private String thumbnailUrl;
    private String url;

    public Recommendation(TaboolaRecommendation taboolaRecommendation) {
        this.url = taboolaRecommendation.getUrl();
        this.sourceName = taboolaRecommendation.getBranding();
        this.content = taboolaRecommendation.getName();
        // Only the first thumbnail is kept, so the source must carry at least one, and it must be
        // a TaboolaThumbnail for the cast to succeed.
        this.thumbnailUrl = ((TaboolaThumbnail) taboolaRecommendation.getThumbnail().get(0)).getUrl();
    }

    public String getUrl() {
        return this.url;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public String getContent() {
        return this.content;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }
}
