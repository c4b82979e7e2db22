/*
 * Mutable holder for a survey's URL, its enabled flag and its detail data, built with create() and
 * then filled through setters.
 */
package de.a.survey.request;

/**
 * Survey Konfiguration mit URL, Aktivierungsstatus und Umfragedaten.
 */
public class SurveyConfig {

    private String url = "";
    private boolean enabled;
    /**
     * details stays null until setDetails runs, so callers of getDetails must handle null.
     */
    private SurveyData details;


    private SurveyConfig() {
        super();
    }

    public static SurveyConfig create() {
        return new SurveyConfig();
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SurveyData getDetails() {
        return details;
    }

    public void setDetails(SurveyData details) {
        this.details = details;
    }
}
