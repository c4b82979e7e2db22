/*
 * Wires Google IMA video ads into a Brightcove video view by registering listeners on the view's
 * event emitter. When a source is set, the inherited onSourceSet receives it along with the
 * requested ad positions. When the player asks for ads, a display container is built around the
 * view and given a companion slot. One AdsRequest per configured tag is then answered back through
 * the emitter. The IMA component is kept in an inherited field so later listeners can reach its ad
 * player.
 */
package com.garvonor.data;

import android.view.ViewGroup;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BaseVideoView;
import com.garvonor.app.video.BaseVideoPlugin;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class ImaAdPlugin extends BaseVideoPlugin {
    @Override
    public void setupPlayer(final BaseVideoView view, final String content,
                            final ViewGroup companionAdContainer,
                            final AdPosition... adPositions) {

        final BaseVideoView videoView = view;
        final EventEmitter emitter = videoView.getEventEmitter();
        // This must exist before the adsRequestForVideo listener fires, because that listener
        // takes its video ad player.
        imaComponent = new GoogleIMAComponent(videoView, emitter);

        emitter.on("didSetSource", new EventListener() {
            @Override
            public void processEvent(Event event) {
                Source source = (Source) event.properties.get("source");
                onSourceSet(source, emitter, adPositions);
            }
        });

        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

        emitter.on("adsRequestForVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Use the Brightcove player as the video player and the video view
                // as the ad container.
                AdDisplayContainer adDisplayContainer = sdkFactory
                        .createAdDisplayContainer();
                adDisplayContainer.setPlayer(imaComponent.getVideoAdPlayer());
                adDisplayContainer.setAdContainer(view);


                addCompanionSlot(companionAdContainer, sdkFactory, adDisplayContainer);
                ArrayList<AdsRequest> adsRequests = createAdsRequests(sdkFactory, adDisplayContainer);
                // The list goes back in the event's "adsRequests" property, and respond hands that
                // same event back to the emitter.
                event.properties.put("adsRequests", adsRequests);
                emitter.respond(event);
            }

            private ArrayList<AdsRequest> createAdsRequests(ImaSdkFactory sdkFactory, AdDisplayContainer adDisplayContainer) {
                // One request is built per tag, in array order; an empty array yields an empty
                // list.
                String[] tags = com.garvonor.app.util.AdConfig.getInstance().getVideoAdContent();

                ArrayList<AdsRequest> adsRequests = new ArrayList<AdsRequest>(tags.length);
                for(String tag : tags) {
                    AdsRequest adsRequest = sdkFactory.createAdsRequest();
                    adsRequest.setAdTagUrl(tag);
                    adsRequest.setAdDisplayContainer(adDisplayContainer);
                    adsRequests.add(adsRequest);
                }

                return adsRequests;
            }

            private void addCompanionSlot(ViewGroup adContainer, ImaSdkFactory sdkFactory,
                                          AdDisplayContainer adDisplayContainer) {
                ArrayList<CompanionAdSlot> companionSlots = new ArrayList<CompanionAdSlot>();
                CompanionAdSlot adSlot = sdkFactory.createCompanionAdSlot();
                adSlot.setContainer(adContainer);
                // The slot takes the container's size at the moment the event fires, so it
                // reflects whatever layout the container has then.
                adSlot.setSize(adContainer.getWidth(),
                        adContainer.getHeight());
                companionSlots.add(adSlot);
                adDisplayContainer.setCompanionSlots(companionSlots);
            }
        });

        emitter.on("adsManagerLoaded", new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });

        emitter.on("play", new EventListener() {

            @Override
            public void processEvent(Event event) {
            }
        });
    }

    @Override
    public HashMap<String, Integer> getAdTypeCodes() {
        // initAdTypeCodes runs on every call before the inherited map is returned.
        initAdTypeCodes();
        return adTypeCodes;
    }
}
