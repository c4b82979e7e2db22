// Stand-in for Google Play services' GooglePlayServicesRepairableException
// (play-services-basement): a services error the user could repair. The stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
