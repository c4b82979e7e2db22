/*
 * Gson model that reads the ISO country code from a nested "country" object. getCountryCode throws
 * NullPointerException when that object is absent.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class LocationData {
    @SerializedName("country")
    private Country country;

    public String getCountryCode() {
        return country.isoCountryCode;
    }

    public class Country {
        @SerializedName("iso_code")
        String isoCountryCode;
    }

}
