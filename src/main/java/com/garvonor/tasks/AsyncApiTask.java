package com.garvonor.tasks;

import android.os.AsyncTask;

import com.garvonor.data.ApiClient;
import com.garvonor.data.ApiException;

/**
 * Sends one usage event (login, share, video read...) to the counter service off the main
 * thread. The values fill the event type's URL template in ApiClient.sendTrackingEvent. A failed
 * send is only logged.
 */
public class AsyncApiTask extends AsyncTask<String, Void, Boolean> {

    private final ApiClient apiClient;
    private final int eventType;

    public AsyncApiTask(ApiClient apiClient, int eventType) {
        this.apiClient = apiClient;
        this.eventType = eventType;
    }

    @Override
    protected Boolean doInBackground(String... values) {
        try {
            apiClient.sendTrackingEvent(eventType, values);
            return true;
        } catch (ApiException e) {
            e.printStackTrace();
            return false;
        }
    }
}
