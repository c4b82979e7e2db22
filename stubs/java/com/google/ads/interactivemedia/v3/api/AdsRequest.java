// Stand-in for the Google IMA SDK's AdsRequest: one ad tag to ask for, and where its ad would
// show.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {

    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }
}
