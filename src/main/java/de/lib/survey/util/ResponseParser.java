package de.lib.survey.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import de.a.survey.request.Campaign;
import de.a.survey.request.SurveyConfig;
import de.a.survey.request.SurveyData;

/**
 * Liest die Kampagnenantwort des Servers:
 * {"blocked":false, "participantIdentifier":"..", "sampleIdentifier":"..", "surveyInvitationId":"..",
 *  "campaign":{"id":1, "name":"..", "survey":{"url":"..", "enabled":true, "invitation":{"surveyId":"..",
 *  "timestamp":0, "startUrl":"..", "title":"..", "description":"..", "logoUrl":"..", "buttonText":"..",
 *  "doNotParticipateLabel":"..", "neverParticipateLabel":"..", "language":"de"}}}}
 * The identifiers are stored for the measure points. No campaign, or a disabled survey, gives null.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    public static Campaign parse(Context context, String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        PreferenceStore.put(context, "is_blocked", json.optBoolean("blocked", false));
        storeIdentifier(context, json, "participantIdentifier");
        storeIdentifier(context, json, "sampleIdentifier");
        storeIdentifier(context, json, "surveyInvitationId");

        JSONObject campaignJson = json.optJSONObject("campaign");
        if (campaignJson == null) {
            return null;
        }
        JSONObject surveyJson = campaignJson.getJSONObject("survey");
        if (!surveyJson.optBoolean("enabled", false)) {
            return null;
        }
        JSONObject invitationJson = surveyJson.getJSONObject("invitation");

        SurveyData data = SurveyData.create();
        data.setSurveyId(invitationJson.getString("surveyId"));
        data.setTimestamp(invitationJson.optLong("timestamp"));
        data.setStartUrl(invitationJson.optString("startUrl"));
        data.setTitle(invitationJson.optString("title"));
        data.setDescription(invitationJson.optString("description"));
        data.setLogoUrl(invitationJson.optString("logoUrl"));
        data.setButtonText(invitationJson.optString("buttonText"));
        data.setDoNotParticipateLabel(invitationJson.optString("doNotParticipateLabel"));
        data.setNeverParticipateLabel(invitationJson.optString("neverParticipateLabel"));
        data.setLanguage(invitationJson.optString("language"));

        SurveyConfig config = SurveyConfig.create();
        config.setUrl(surveyJson.optString("url"));
        config.setEnabled(true);
        config.setDetails(data);

        Campaign campaign = Campaign.create();
        campaign.setCampaignId(campaignJson.optLong("id"));
        campaign.setName(campaignJson.optString("name"));
        campaign.setSurvey(config);
        return campaign;
    }

    private static void storeIdentifier(Context context, JSONObject json, String key) {
        if (json.has(key)) {
            PreferenceStore.put(context, key, json.optString(key));
        }
    }
}
