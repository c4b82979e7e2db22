// Stand-in for the Google IMA SDK's AdDisplayContainer: where ads would show: the ad player, the
// view over the video and the companion slots.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AdDisplayContainer {

    private VideoAdPlayer player;
    private ViewGroup adContainer;
    private List<CompanionAdSlot> companionSlots = new ArrayList<CompanionAdSlot>();

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
        this.companionSlots = new ArrayList<CompanionAdSlot>(companionSlots);
    }
}
