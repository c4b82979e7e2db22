/*
 * Connects a Brightcove video view to the Google IMA ad SDK through the view's event emitter.
 * setupPlayer stores a new GoogleIMAComponent in the inherited imaComponent field and registers
 * listeners. When a source is set, it passes the source and the requested ad positions to
 * onSourceSet. When the player asks for ads, it builds a display container with a companion slot
 * and one ad request per configured ad tag, returning them in the event.
 */
package com.garvonor.data;

import android.net.Uri;
import android.view.ViewGroup;

import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.model.Source;
import com.brightcove.player.view.BaseVideoView;
import com.garvonor.app.Application;
import com.garvonor.app.video.BaseVideoPlugin;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.quantum.ftb90.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImaAdsPlugin extends BaseVideoPlugin {

    @Override
    public void setupPlayer(final BaseVideoView view, final String pageUrl, final ViewGroup companionContainer, final BaseVideoPlugin.AdPosition... positions) {
        final EventEmitter emitter = view.getEventEmitter();
        imaComponent = new GoogleIMAComponent(view, emitter);
        emitter.on("didSetSource", new EventListener() {

            @Override
            public void processEvent(Event event) {
                onSourceSet((Source) event.properties.get("source"), emitter, positions);
            }
        });

        // Fetched once and captured by the ad-request listener, which builds each container, slot
        // and request from it.
        final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

        emitter.on("adsRequestForVideo", new EventListener() {

            @Override
            public void processEvent(Event event) {
                AdDisplayContainer adContainer = sdkFactory.createAdDisplayContainer();
                adContainer.setPlayer(imaComponent.getVideoAdPlayer());
                adContainer.setAdContainer(view);
                addCompanionSlot(companionContainer, sdkFactory, adContainer);
                ArrayList<AdsRequest> adsRequests = createAdRequests(sdkFactory, adContainer);

                // The list goes back in the same event under "adsRequests"; respond(event) returns
                // the filled event to the emitter.
                event.properties.put("adsRequests", adsRequests);
                emitter.respond(event);
            }

            private ArrayList<AdsRequest> createAdRequests(ImaSdkFactory sdkFactory, AdDisplayContainer adContainer) {
                // One request per string in the google_ads array, all sharing one container; an
                // empty array yields an empty list.
                final String[] googleAds = Application.getAppContext().getResources().getStringArray(R.array.google_ads);
                ArrayList<AdsRequest> adsRequests = new ArrayList<>(googleAds.length);
                for (String googleAd : googleAds) {
                    final AdsRequest adsRequest = sdkFactory.createAdsRequest();
                    // The page URL is encoded and appended twice after an "&", so each tag must
                    // already carry a query; "/news/1" is added as "%2Fnews%2F1".
                    adsRequest.setAdTagUrl(googleAd + "&description_url=" + Uri.encode(pageUrl) + "&referrer_url=" + Uri.encode(pageUrl));
                    adsRequest.setAdDisplayContainer(adContainer);
                    adsRequests.add(adsRequest);
                }
                return adsRequests;
            }

            private void addCompanionSlot(ViewGroup companionContainer, ImaSdkFactory sdkFactory, AdDisplayContainer adContainer) {
                ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<>();
                CompanionAdSlot companionAdSlot = sdkFactory.createCompanionAdSlot();
                companionAdSlot.setContainer(companionContainer);
                // Size is read when ads are requested; a container not yet laid out reports 0 by
                // 0.
                companionAdSlot.setSize(companionContainer.getWidth(), companionContainer.getHeight());
                companionAdSlots.add(companionAdSlot);
                adContainer.setCompanionSlots(companionAdSlots);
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
        // The map is built on the first call and the same instance is returned afterwards.
        if (adTypeCodes == null){
            initAdTypeCodes();
        }
        return adTypeCodes;
    }

}
