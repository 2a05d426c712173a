/*
 * Retrieves the real-time people-counter data for one device through the REST API without blocking
 * the main thread. getRealTimeData formats the device id into the URL and runs an AsyncTask. The
 * background step calls the service with the current Basic auth string and parses the reply into a
 * PeopleCounterHistoryTO. onPostExecute then reports success with that object, or failure when it
 * is null. Tasks are tracked in a set so that cancelTasks can cancel everything this instance
 * started.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.PeopleCounterHistoryTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.RestClientManager;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.parsers.PeopleCounterWSParsers;
import com.tellelin.android.network.rest.responses.listeners.GetPeopleCounterRealTimeWSListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PeopleCounterWSAsyncTasks {

    static final String TAG = PeopleCounterWSAsyncTasks.class.getSimpleName();

    private RestClientManager restClientManager;

    UserManager userManager;

    /**
     * Collects each task started here, including ones already finished, until cancelTasks clears
     * it.
     */
    private Set<AsyncTask> tasks;

    public PeopleCounterWSAsyncTasks(Context context) {
        restClientManager = RestClientManager.getInstance(context);
        userManager = UserManager.getInstance(context);
        this.tasks = new HashSet<>() ;
    }

    /************************************************************************************************/
    /********************************** ASYNC TASKS *************************************************/
    /************************************************************************************************/

    /*********************************************** GET REAL TIME DATA *******************************/

    public void getRealTimeData(long deviceId, final GetPeopleCounterRealTimeWSListener listener) {
        Log.v(TAG, "getRealTimeData");

        // For deviceId 3, the request goes to the server URL followed by
        // /vms-api/app/v1/peoplecounter/realtime/3.
        String urlStr = String.format(restClientManager.getServerURL() + "/vms-api/app/v1/peoplecounter/realtime/%s", deviceId);
        Log.v(TAG, "url for getting real time data : " + urlStr);
        final HttpUrl url = HttpUrl.parse(urlStr);

        AsyncTask<Void, Void, PeopleCounterHistoryTO> asyncTask = new AsyncTask<Void, Void, PeopleCounterHistoryTO>() {

            @Override
            protected PeopleCounterHistoryTO doInBackground(Void... params) {
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    // The real-time reply is parsed with the history parser into the same
                    // PeopleCounterHistoryTO type the listener receives.
                    return PeopleCounterWSParsers.parsePeopleCounterHistoryResponse(jsonData);
                } catch (VPRestCallException e) {
                    Log.e(TAG, "Error data will be parsed", e);
                    // The error body is handed to parseError, but the method still returns null,
                    // which leads to the failure callback.
                    ErrorParsers.parseError(e.getJsonData());
                } catch (IOException e) {
                    Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(PeopleCounterHistoryTO gaugeTO) {
                super.onPostExecute(gaugeTO);
                // Null means a caught exception or a parser that yielded null. Either way
                // onGetRealTimeDataFailure is called with no detail.
                if (gaugeTO != null) {
                    Log.v(TAG, "Get real time data successfully");
                    listener.onGetRealTimeDataSuccesfully(gaugeTO);
                } else {
                    Log.v(TAG, "Real time data couldn't be retrieved");
                    listener.onGetRealTimeDataFailure();
                }
            }
        };
        asyncTask.execute();
        tasks.add(asyncTask);
    }

    public void cancelTasks() {
        if (tasks != null) {
            for (AsyncTask task : tasks) {
                task.cancel(true);
            }
            // Clearing drops the references after cancelling, so a later cancelTasks only touches
            // tasks started after this one.
            tasks.clear();
        }
    }
}
