/*
 * Represents one request queued for storage: a kind, a JSON string of post params, a timestamp and
 * the database row id. fromInvitation builds a MEASUREPOINT request from a SurveyInvitation, and
 * SurveyInvitation.fromRequest turns it back into one. SqliteRequestStore saves these fields and
 * reads them back.
 */
package de.a.survey.request;

import org.json.JSONObject;

import de.lib.survey.util.Logger;

/**
 * Modelliert eine Anfrage und stellt zu speichernde Eigenschaften zur Verfügung
 */
public class SurveyRequest {

    /**
     * SqliteRequestStore stores these as integers: MEASUREPOINT 0, OPTOUT 1, OPTIN 2.
     */
    public enum Kind {
        MEASUREPOINT, OPTOUT, OPTIN
    }

    /**
     * Stays 0 until the request is read back from the store, where it takes the _id column that
     * delete expects.
     */
    private long requestId;
    private Kind kind;
    /**
     * Starts empty, so the store saves "" if fromInvitation fails before setPostParams runs.
     * fromRequest then cannot parse that value and returns null.
     */
    private String postParams = "";
    private long timestamp;

    public SurveyRequest() {
    }

    /**
     * Factory-Methode zum Erzeugen einer Anfrage auf Grundlage einer gegebenen {@link SurveyInvitation}.
     *
     * @param invitation Grundlage für die erzeugte Anfrage
     * @return initialisierte Anfrage
     */
    public static SurveyRequest fromInvitation(SurveyInvitation invitation) {

        SurveyRequest campaignRequest = new SurveyRequest();
        // Every request built from an invitation is a MEASUREPOINT, whatever its status.
        campaignRequest.setKind(Kind.MEASUREPOINT);

        JSONObject jsonParams = new JSONObject();
        // Codes must match SurveyInvitation.fromRequest: SHOW 1, DOES_NOT_PARTICIPATE 2,
        // PARTICIPATE 3, OPT_OUT 4. A null status throws NullPointerException here, outside the
        // try.
        int type = 0;
        switch (invitation.getStatus()) {
            case SHOW:
                type = 1;
                break;
            case DOES_NOT_PARTICIPATE:
                type = 2;
                break;
            case PARTICIPATE:
                type = 3;
                break;
            case OPT_OUT:
                type = 4;
                break;
        }

        try {
            jsonParams.put("type", type);
            // These getters may read PreferenceStore when their fields are null. JSONObject.put
            // removes the key when the value is null, so fromRequest later fails on getString for
            // that key.
            jsonParams.put("sampleIdentifier", invitation.getSampleIdentifier());
            jsonParams.put("appIdentifier", invitation.getAppIdentifier());
            jsonParams.put("surveyInvitationId", invitation.getSurveyInvitationId());

            // invitation.getTimestamp replaces 0 with the current time, so once this line runs the
            // request has a non-zero timestamp.
            campaignRequest.setTimestamp(invitation.getTimestamp());
            campaignRequest.setPostParams(jsonParams.toString());

        } catch (Exception e) {
            // A failure is only logged. The request is still returned, possibly with empty
            // postParams and timestamp 0.
            Logger.error("LOCALREQUEST ERROR", e.getMessage());
        }

        return campaignRequest;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public Kind getKind() {
        return kind;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public String getPostParams() {
        return postParams;
    }

    public void setPostParams(String postParams) {
        this.postParams = postParams;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
