// Stand-in for the Google IMA SDK's ImaSdkFactory: makes the containers, slots and requests of an
// ad request. No ad is ever fetched for them (see com.brightcove.ima.GoogleIMAComponent).
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public CompanionAdSlot createCompanionAdSlot() {
        return new CompanionAdSlot();
    }
}
