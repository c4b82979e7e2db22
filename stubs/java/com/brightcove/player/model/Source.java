// Stand-in for the Brightcove Player SDK's Source: the address of a video's media.
package com.brightcove.player.model;

public class Source {

    private final String url;

    public Source(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
