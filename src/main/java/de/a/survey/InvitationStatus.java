package de.a.survey;

/**
 * Beschreibt den aktuellen Status der Teilnahmeeinladung an der Onlineumfrage
 */
public enum InvitationStatus {

    SHOW,
    DOES_NOT_PARTICIPATE,
    PARTICIPATE,
    OPT_OUT

}
