/*
 * Describes prediction entries: each Vbet pairs a prediction string and its match with the user's
 * all-time totals of predictions, hits and success rate.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Vbets {
    public ArrayList<Vbet> getVbets() {
        return null;
    }

    public class Vbet {
        @SerializedName("prediction")
        private String prediction;
        /**
         * Data keys are matched case-sensitively, so "User_vbets_statistics_all_time" and "Match"
         * must keep their capital letters.
         */
        @SerializedName("User_vbets_statistics_all_time")
        private UserVbetsStatsAllTime userVbetsStatsAllTime;
        @SerializedName("Match")
        private MatchVbet vbetMatch;

        public class UserVbetsStatsAllTime {
            @SerializedName("hits_count")
            private int hitsCount;
            @SerializedName("predictions_count")
            private int predictionsCount;
            /**
             * Read as a float as given; it is not derived here from hitsCount and
             * predictionsCount.
             */
            @SerializedName("success_rate")
            private float successRate;

            public UserVbetsStatsAllTime() {
            }

            public int getHitsCount() {
                return this.hitsCount;
            }

            public int getPredictionsCount() {
                return this.predictionsCount;
            }

            public float getSuccessRate() {
                return this.successRate;
            }
        }

        public Vbet() {
        }

        public String getPrediction() {
            return this.prediction;
        }

        public MatchVbet getVbetMatch() {
            return this.vbetMatch;
        }

        public UserVbetsStatsAllTime getUserVbetsStatsAllTime() {
            return this.userVbetsStatsAllTime;
        }
    }
}
