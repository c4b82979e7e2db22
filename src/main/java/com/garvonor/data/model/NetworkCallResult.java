/*
 * Records one network request: initNetworkCall stamps the start time, network type and URL. Then
 * setResponseFields or setError stamps the end time along with the outcome. getResponseTime turns
 * the two stamps into a duration. setDataFromNetworkResultObj copies the outcome and end time from
 * another result into this one and keeps this one's start time, network type and URL.
 */
package com.garvonor.data.model;

import com.garvonor.app.Application;

public class NetworkCallResult {
    private int responseCode;
    private String responseMsg;
    private Exception error;
    private String jsonString;
    private long startTime;
    private long endTime;
    private String networkType;
    private String requestedUrl;
    private String eventName;

    public NetworkCallResult(String eventName) {
        this.eventName = eventName;
    }
    public boolean hasError() {
        return error != null;
    }
    public Exception getError() {
        return error;
    }
    public String getJsonString() {
        return jsonString;
    }
    public void setResponseFields(int responseCode, String responseMsg, String jsonString) {
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;
        this.jsonString = jsonString;
        this.endTime = System.currentTimeMillis();
    }
    public void setError(Exception e) {
        this.error = e;
        this.endTime = System.currentTimeMillis();
    }

    public void setDataFromNetworkResultObj(NetworkCallResult networkResultObj) {
        // Copies either the error or the response fields, never both, so fields from a previous
        // outcome on this object can remain. The end time is copied in both cases.
        if (networkResultObj.hasError()) {
            this.error = networkResultObj.getError();
        } else {
            this.responseCode = networkResultObj.getResponseCode();
            this.responseMsg = networkResultObj.getResponseMsg();
            this.jsonString = networkResultObj.getJsonString();
        }

        this.endTime = networkResultObj.getEndTime();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEventName() {
        return eventName;
    }

    public void initNetworkCall(String requestedUrl) {
        this.startTime = System.currentTimeMillis();
        // Falls back to "NO NETWORK" when the team manager reports no network type.
        this.networkType = Application.getTeamManager().getNetworkType();

        if (this.networkType == null) {
            this.networkType = "NO NETWORK";
        }

        this.requestedUrl = requestedUrl;
    }

    public long getStartTime() {
        return this.startTime;
    }

    /**
     * Milliseconds from start to end, capped at Integer.MAX_VALUE: start 1000 and end 1250 give
     * 250. Before initNetworkCall the start is 0, so any end stamp gives a huge value that the cap
     * clamps. An end of 0 with a set start gives a negative result.
     */
    public int getResponseTime(){
        return endTime - startTime < Integer.MAX_VALUE ? (int)(endTime - startTime) : Integer.MAX_VALUE;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getRequestedUrl() {
        return requestedUrl;
    }

    public void setRequestedUrl(String requestedUrl) {
        this.requestedUrl = requestedUrl;
    }
}
