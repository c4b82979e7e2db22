// Stand-in for Google Mobile Ads' AdListener (play-services-ads): the callbacks an ad answers a
// load with. Every method is empty, so callers override only what they need.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
