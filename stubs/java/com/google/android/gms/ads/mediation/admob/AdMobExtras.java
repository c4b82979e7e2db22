// Stand-in for Google Mobile Ads' AdMobExtras (play-services-ads): the targeting bundle added to
// an ad request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
