// Stand-in for Google Play services' GooglePlayServicesNotAvailableException
// (play-services-basement): thrown with the status code of a failed availability check.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
