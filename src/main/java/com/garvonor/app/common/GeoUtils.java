package com.garvonor.app.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;

import java.util.List;
import java.util.Locale;

/**
 * The user's country and location. The country is the one chosen in the settings, else the
 * network's or SIM's country. Ad tiers: a country in the first-tier list is tier "1", in the
 * second-tier list "2", any other "3"; a format's tier list names the tiers it is not shown in.
 * The location permission is asked from the main screen: the splash only marks it pending.
 */
public class GeoUtils {

    public interface PermissionListener {
        void requestLocationPermission();
    }

    static final int LOCATION_REQUEST_CODE = 7;

    private static boolean locationPending;
    private static LocationListener listener;

    public static boolean isEnabled() {
        return Application.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    /**
     * Fills the country code from the phone network or SIM when none is stored yet.
     */
    public static void init(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (prefs.getCountryCode() != null) {
            return;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        if ((country == null || country.isEmpty()) && telephony != null) {
            country = telephony.getSimCountryIso();
        }
        if (country != null && !country.isEmpty()) {
            prefs.setCountryCode(country.toUpperCase(Locale.US));
            prefs.saveAll();
        }
    }

    public static String getUserCountry(AppPreferences prefs) {
        return prefs.getCountryCode();
    }

    static String getTier(AppPreferences prefs) {
        String country = prefs.getCountryCode();
        if (country != null) {
            for (String c : prefs.getFirstTier()) {
                if (c.equalsIgnoreCase(country)) return "1";
            }
            for (String c : prefs.getSecondTier()) {
                if (c.equalsIgnoreCase(country)) return "2";
            }
        }
        return "3";
    }

    /**
     * True when the user's tier is not among the given (excluded) tiers.
     */
    public static boolean isCountryInTiers(AppPreferences prefs, List<String> excludedTiers) {
        return !excludedTiers.contains(getTier(prefs));
    }

    public static boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(Application.getAppContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setLocationPending(boolean pending) {
        locationPending = pending;
    }

    public static void requestLocationPermission(Activity activity) {
        if (locationPending && !hasLocationPermission()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Returns true when the result is not this class's, so the activity hands it on.
     */
    public static boolean handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_REQUEST_CODE) {
            return true;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initLocation(activity);
        }
        return false;
    }

    /**
     * Stores the last known location at once and the next fix when it comes; without the
     * permission the request is left pending for the main screen.
     */
    @SuppressLint("MissingPermission")
    public static void initLocation(Activity activity) {
        if (!hasLocationPermission()) {
            locationPending = true;
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        storeLocation(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        stopLocation(activity);
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                storeLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
    }

    public static void stopLocation(Activity activity) {
        if (listener != null) {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(listener);
            listener = null;
        }
    }

    private static void storeLocation(Location location) {
        if (location == null) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(Application.getAppContext());
        prefs.setLastKnownLocation(location);
        prefs.recordLocationUpdateToday();
        prefs.saveAll();
    }
}
