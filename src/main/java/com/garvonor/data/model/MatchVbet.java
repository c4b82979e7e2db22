/*
 * A Match that also carries the "betting_result" string from the same JSON object.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class MatchVbet extends Match {

    @SerializedName("betting_result")
    private String bettingResult;

    public String getBettingResult () {
        return this.bettingResult;
    }
}
