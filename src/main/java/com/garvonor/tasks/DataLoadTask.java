package com.garvonor.tasks;

import android.os.AsyncTask;

import com.garvonor.app.Application;
import com.garvonor.data.ApiException;

/**
 * Refreshes the league and cup catalogue from the network (GarvonorClient.refreshLeagues, which
 * also keeps the backup copy). The result handed to onPostExecute is a Boolean: true when the
 * refresh succeeded.
 */
public class DataLoadTask extends AsyncTask<Void, Void, Object> {

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Application.getTeamManager().refreshLeagues();
            return Boolean.TRUE;
        } catch (ApiException e) {
            return Boolean.FALSE;
        }
    }
}
