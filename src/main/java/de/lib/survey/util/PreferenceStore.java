/*
 * Reads and writes survey-library values in one private SharedPreferences file, which each call
 * fetches by name from the given context. Writes use commit, so the value is on disk when put or
 * clear returns, and the calling thread blocks until then. Missing keys read as null, false or 0.
 */
package de.lib.survey.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Schlüssel-Wert-Speicher der Umfragebibliothek (appIdentifier, sampleIdentifier,
 * surveyInvitationId, participantIdentifier, is_blocked, Sitzungsbeginn).
 */
public final class PreferenceStore {

    private static final String PREFS_NAME = "interrogare_survey_lib";

    private PreferenceStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static long getLong(Context context, String key) {
        // A missing key and a stored zero both read as 0; SessionChecker treats 0 as no session
        // start.
        return prefs(context).getLong(key, 0);
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
