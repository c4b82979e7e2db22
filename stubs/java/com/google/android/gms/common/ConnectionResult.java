// Stand-in for Google Play services' ConnectionResult (play-services-basement): the status code
// of an availability check.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
