package de.a.survey;

/**
 * Beschreibt den aktuellen Status der Teilnahmeeinladung an der Onlineumfrage
 */
public enum InvitationStatus {

    SHOW,
    DOES_NOT_PARTICIPATE,
    PARTICIPATE,
    /**
     * SurveyRequest.fromInvitation has no type code for OPT_OUT, so it stays 0.
     */
    OPT_OUT

}
