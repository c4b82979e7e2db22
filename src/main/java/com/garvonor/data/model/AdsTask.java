/*
 * Gson model of an ad campaign task: an id, a list of country targets and a default campaign read
 * from the JSON key assets. Each target has its own campaign data and date range. Campaign data
 * keeps its assets as a string map and exposes two entries by fixed keys.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class AdsTask {
    @SerializedName("ad_id")
    String taskId;

    @SerializedName("target")
    List<AdTarget> targetCountries;

    @SerializedName("assets")
    CampaignData defaultCampaignData;

    public String getTaskId() {
        return taskId;
    }

    public class AdTarget {
        @SerializedName("countries_included")
        List<String> countriesIncluded;

        @SerializedName("countries_excluded")
        List<String> countriesExcluded;

        @SerializedName("campaign_data")
        CampaignData campaignData;

        /**
         * Dates stay as raw strings, and nothing here parses or compares them.
         */
        @SerializedName("start_date")
        String startDate;

        @SerializedName("finish_date")
        String finishDate;

        public List<String> getCountriesIncluded() {
            return countriesIncluded;
        }

        public List<String> getCountriesExcluded() {
            return countriesExcluded;
        }

        public CampaignData getCampaignData() {
            return campaignData;
        }

        /**
         * Lets a target's campaign data be replaced after parsing.
         */
        public void setCampaignData(CampaignData campaignData) {
            this.campaignData = campaignData;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getFinishDate() {
            return finishDate;
        }
    }

    public class CampaignData {
        @SerializedName("campaign_name")
        String campaignName;

        /**
         * It has no SerializedName, so Gson fills it from a JSON key named assets inside the
         * campaign object.
         */
        HashMap<String, String> assets;

        private final String KEY_SPLASH_LOGO = "splash_screen_logo";
        private final String KEY_HIGH_LIGHTS_BG_URL = "high_lights_url";

        public String getCampaignName() {
            return campaignName;
        }

        public String getSplashUrl() {
            // Returns null when the map has no splash_screen_logo entry.
            return assets.get(KEY_SPLASH_LOGO);
        }


        public String getHighlightsBgUrl() {
            return assets.get(KEY_HIGH_LIGHTS_BG_URL);
        }

    }

    public List<AdTarget> getTargetCountries() {
        return targetCountries;
    }

    public CampaignData getDefaultCampaignData() {
        return defaultCampaignData;
    }
}
