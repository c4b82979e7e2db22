/*
 * Turns the campaign JSON into a Campaign holding a SurveyConfig and SurveyData, and stores side
 * values in PreferenceStore on the way. The stores happen before the survey check, so a reply
 * without an enabled survey still updates the blocked flag and the identifiers.
 */
package de.lib.survey.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import de.a.survey.request.Campaign;
import de.a.survey.request.SurveyConfig;
import de.a.survey.request.SurveyData;

/**
 * Liest die Kampagnenantwort des Servers:
 * {"campaignId":42, "name":"..", "isBlocked":false, "participantIdentifier":"..", "sampleIdentifier":"..",
 *  "surveyInvitationId":"..", "survey":{"url":"..", "enabled":true, "details":{"surveyId":"..", "timestamp":0,
 *  "startUrl":"..", "title":"..", "description":"..", "logoUrl":"..", "buttonText":"..",
 *  "doNotParticipateLabel":"..", "neverParticipateLabel":"..", "language":"de"}}}
 * The identifiers are stored for the measure points. No survey, or a disabled one, gives null.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    public static Campaign parse(Context context, String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // A missing isBlocked field writes false, which clears any earlier block.
        PreferenceStore.put(context, "is_blocked", json.optBoolean("isBlocked", false));
        // Identifiers absent from the reply keep the values stored from earlier replies.
        storeIdentifier(context, json, "participantIdentifier");
        storeIdentifier(context, json, "sampleIdentifier");
        storeIdentifier(context, json, "surveyInvitationId");

        JSONObject surveyJson = json.optJSONObject("survey");
        // A missing survey object, a missing enabled field and enabled false all end here with
        // null.
        if (surveyJson == null || !surveyJson.optBoolean("enabled", false)) {
            return null;
        }
        // details and its surveyId are required: getJSONObject and getString throw JSONException
        // when either is missing. The other fields use opt readers and fall back to "" or 0.
        JSONObject invitationJson = surveyJson.getJSONObject("details");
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
        // Always true here, since a disabled survey has already returned null above.
        config.setEnabled(true);
        config.setDetails(data);

        Campaign campaign = Campaign.create();
        campaign.setCampaignId(json.optLong("campaignId"));
        campaign.setName(json.optString("name"));
        campaign.setSurvey(config);
        return campaign;
    }

    private static void storeIdentifier(Context context, JSONObject json, String key) {
        if (json.has(key)) {
            PreferenceStore.put(context, key, json.optString(key));
        }
    }
}
