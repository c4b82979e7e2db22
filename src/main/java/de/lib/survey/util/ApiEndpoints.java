package de.lib.survey.util;

import android.content.Context;
import android.net.Uri;

import de.lib.survey.R;

/**
 * Adressen des Umfrage-Servers. Die Basisadresse ist die String-Ressource irl_base_url; init liest sie.
 */
public final class ApiEndpoints {

    private static String baseUrl;

    private ApiEndpoints() {
    }

    public static void init(Context context) {
        baseUrl = context.getString(R.string.irl_base_url);
    }

    /** POST target of the measure points (form-urlencoded). */
    public static String getMeasurePointUrl() {
        return baseUrl + "/measurepoint";
    }

    /** GET target of the campaign, for this app and, once known, this participant. */
    public static String getCampaignUrl(String appIdentifier, String participantIdentifier) {
        Uri.Builder builder = Uri.parse(baseUrl + "/campaign").buildUpon()
                .appendQueryParameter("appIdentifier", appIdentifier);
        if (participantIdentifier != null) {
            builder.appendQueryParameter("participantIdentifier", participantIdentifier);
        }
        return builder.build().toString();
    }
}
