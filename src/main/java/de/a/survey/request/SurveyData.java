/*
 * Serializable holder for the texts and links of one survey invitation: id, timestamp, start URL,
 * description, logo URL, button text, title, language and the two decline labels. Instances come
 * only from create(), which returns an object with default values that callers fill through the
 * setters.
 */
package de.a.survey.request;

import java.io.Serializable;

/**
 * Das Survey (Umfrage) Objekt der Kampagnenkonfiguration gibt die Umfragedaten an.
 */
public class SurveyData implements Serializable {

    /**
     * Each of these string fields starts as an empty string, so its getter returns "" rather than
     * null before a setter runs.
     */
    private String surveyId = "";
    /**
     * timestamp defaults to 0 and has a setter but no getter here.
     */
    private long timestamp;
    private String startUrl = "";
    private String description = "";
    private String logoUrl = "";
    private String buttonText = "";
    /**
     * title has no initializer, so getTitle returns null until setTitle is called, unlike the
     * other texts.
     */
    private String title;
    private String language = "";
    private String doNotParticipateLabel = "";
    private String neverParticipateLabel = "";

    /**
     * The private constructor leaves create() as the only way to obtain an instance.
     */
    private SurveyData() {
        super();
    }

    /**
     * Factory-Methode zum Erzeugen eines leeren Umfrage-Objektes
     *
     * @return neues Umfrage-Objekt
     */
    public static SurveyData create() {
        return new SurveyData();
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public String getStartUrl() {
        return startUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setDoNotParticipateLabel(String doNotParticipateLabel) {
        this.doNotParticipateLabel = doNotParticipateLabel;
    }

    public String getDoNotParticipateLabel() {
        return doNotParticipateLabel;
    }

    public void setNeverParticipateLabel(String neverParticipateLabel) {
        this.neverParticipateLabel = neverParticipateLabel;
    }

    public String getNeverParticipateLabel() {
        return neverParticipateLabel;
    }
}
