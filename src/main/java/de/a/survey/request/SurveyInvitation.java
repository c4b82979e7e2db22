/*
 * Holds one invitation's status and identifiers, backed partly by PreferenceStore. The setters for
 * sample and app identifier also write to the preferences. The identifier getters read the
 * preferences when their field is null, and getTimestamp uses the current time when the field is
 * 0. fromRequest rebuilds an invitation from a stored SurveyRequest's JSON post params, as the
 * inverse of SurveyRequest.fromInvitation.
 */
package de.a.survey.request;

import android.content.Context;

import org.json.JSONObject;

import de.a.survey.InvitationStatus;
import de.lib.survey.util.Logger;
import de.lib.survey.util.PreferenceStore;

/**
 * Kapselt den Einladungsstatus zur Onlineumfrage sowie weitere damit assoziierte Parameter
 */
public final class SurveyInvitation {

    private static final String logTag = SurveyInvitation.class.getCanonicalName();
    private InvitationStatus status;
    private String sampleIdentifier;
    private String appIdentifier;
    private String surveyInvitationId;
    private long timestamp;
    /**
     * Every PreferenceStore read and write in the getters and setters uses this context.
     */
    private Context context;


    private SurveyInvitation(InvitationStatus status, Context context) {
        super();
        this.status = status;
        this.context = context;
    }

    /**
     * Erzeugt eine Einladung mit dem gegebenen Status.
     */
    public static SurveyInvitation create(InvitationStatus status, Context context) {
        return new SurveyInvitation(status, context);
    }

    /**
     * Erzeugt {@link SurveyInvitation} auf Grundlage einer gegebenen Anfrage
     *
     * @param context          Anwendungskontext
     * @param originalRequest Anfrage, von der die Einladung ursprünglich abgeleitet wurde
     * @return initialisierte Einladung
     */
    public static SurveyInvitation fromRequest(Context context, SurveyRequest originalRequest) {

        try {
            // A malformed JSON string or a missing key (type, appIdentifier, sampleIdentifier,
            // surveyInvitationId) throws JSONException. A null request throws as well. Either way
            // the error is logged at info level and the method returns null.
            JSONObject params = new JSONObject(originalRequest.getPostParams());
            int type = params.getInt("type");
            InvitationStatus status = null;

            // Maps the numeric codes written by SurveyRequest.fromInvitation back to statuses, for
            // example type 3 gives PARTICIPATE. Any other value, such as 0, leaves status null
            // without an error.
            switch (type) {
                case 1:
                    status = InvitationStatus.SHOW;
                    break;
                case 2:
                    status = InvitationStatus.DOES_NOT_PARTICIPATE;
                    break;
                case 3:
                    status = InvitationStatus.PARTICIPATE;
                    break;
                case 4:
                    status = InvitationStatus.OPT_OUT;
                    break;
            }

            SurveyInvitation invitation = SurveyInvitation.create(status, context);
            // These setters also write the app and sample identifiers into PreferenceStore, so
            // restoring a stored request overwrites the current preference values.
            invitation.setAppIdentifier(params.getString("appIdentifier"));
            invitation.setSampleIdentifier(params.getString("sampleIdentifier"));
            invitation.setSurveyInvitationId(params.getString("surveyInvitationId"));
            // Keeps the stored request's time. If that time is 0, getTimestamp later uses the
            // current time instead.
            invitation.setTimestamp(originalRequest.getTimestamp());

            return invitation;
        } catch (Exception e) {

            Logger.info(logTag, e.getMessage());
        }

        return null;
    }

    /**
     * @return Einladungsstatus
     */
    public InvitationStatus getStatus() {

        return status;
    }

    /**
     * Writes to PreferenceStore and to the field, so the getter returns the new value.
     */
    public void setSampleIdentifier(String sampleIdentifier) {

        PreferenceStore.put(context, "sampleIdentifier", sampleIdentifier);
        this.sampleIdentifier = sampleIdentifier;
    }

    public String getSampleIdentifier() {

        // Only a null field triggers a preference read. The result is then cached in the field, so
        // later preference changes are not seen by this instance.
        if(this.sampleIdentifier == null) {
            this.sampleIdentifier = PreferenceStore.get(context, "sampleIdentifier");
        }

        return this.sampleIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {

        PreferenceStore.put(context, "appIdentifier", appIdentifier);
        this.appIdentifier = appIdentifier;
    }

    public String getAppIdentifier() {

        if(this.appIdentifier == null) {
            this.appIdentifier = PreferenceStore.get(context, "appIdentifier");
        }

        return this.appIdentifier;
    }

    public long getTimestamp() {

        // 0 means unset. The first call stores the current time, and later calls return that same
        // value.
        if(this.timestamp == 0) {

            this.timestamp = System.currentTimeMillis();
        }

        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {

        this.timestamp = timestamp;
    }

    public void setSurveyInvitationId(String surveyInvitationId) {

        // Unlike the identifier setters above, this one only sets the field and writes nothing to
        // the preferences.
        this.surveyInvitationId = surveyInvitationId;
    }

    public String getSurveyInvitationId() {

        if(this.surveyInvitationId == null) {
            // When the field is null, this reads the surveyInvitationId preference, a key this
            // class does not write.
            this.surveyInvitationId = PreferenceStore.get(context, "surveyInvitationId");
        }

        return this.surveyInvitationId;
    }
}
