/*
 * Holds the server's "current_utc_time" value as an unparsed string.
 */
package com.garvonor.data.model;

import com.google.gson.annotations.SerializedName;

public class TimeFromServer {
    @SerializedName("current_utc_time")
    String timeFromServer;

    public String getTimeFromServer() {
        return this.timeFromServer;
    }
}
