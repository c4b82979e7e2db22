package de.a.survey.request;

/**
 * Kampagne mit Name, ID und Umfragekonfiguration.
 */
public class Campaign {

    private long campaignId;
    private String name = "";
    /**
     * Null until setSurvey is called.
     */
    private SurveyConfig survey;

    private Campaign() {
        super();
    }

    /**
     * Creates a campaign instance with empty default values.
     */
    public static Campaign create() {
        // The new instance has an empty name, campaignId 0 and survey null.
        return new Campaign();
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public SurveyConfig getSurvey() {
        return survey;
    }

    public void setSurvey(SurveyConfig survey) {
        this.survey = survey;
    }
}
