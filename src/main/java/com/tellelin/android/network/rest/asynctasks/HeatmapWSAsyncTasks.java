/*
 * Loads the heatmap intervals for one device from the REST API in the background and hands the
 * parsed HeatmapIntervalsTO, or a failure signal, to a listener. getIntervals puts the device id
 * into the request URL and starts an AsyncTask. The task's worker step performs the authenticated
 * call and parsing, and its main-thread step calls exactly one listener method. Started tasks are
 * collected so that cancelTasks can cancel every one of them together.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.HeatmapIntervalsTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.RestClientManager;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.parsers.HeatmapWSParsers;
import com.tellelin.android.network.rest.responses.listeners.GetHeatmapIntervalsWSListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class HeatmapWSAsyncTasks {

    static final String TAG = HeatmapWSAsyncTasks.class.getSimpleName();

    private RestClientManager restClientManager;

    UserManager userManager;

    /**
     * Accumulates each task getIntervals starts. Nothing removes a finished task until cancelTasks
     * clears the set.
     */
    private Set<AsyncTask> tasks;

    public HeatmapWSAsyncTasks(Context context) {
        restClientManager = RestClientManager.getInstance(context);
        userManager = UserManager.getInstance(context);
        this.tasks = new HashSet<>();
    }

    /************************************************************************************************/
    /********************************** ASYNC TASKS *************************************************/
    /************************************************************************************************/

    /*********************************************** GET HEATMAP INTERVALS *************************/

    public void getIntervals(long deviceId, final GetHeatmapIntervalsWSListener listener) {
        Log.v(TAG, "getIntervals");

        // With deviceId 7, the URL becomes the server URL plus
        // /vms-api/app/v1/heatmap/intervals/7.
        String urlStr = String.format(restClientManager.getServerURL() + "/vms-api/app/v1/heatmap/intervals/%s", deviceId);
        Log.v(TAG, "url for getting intervals : " + urlStr);
        final HttpUrl url = HttpUrl.parse(urlStr);

        AsyncTask<Void, Void, HeatmapIntervalsTO> asyncTask = new AsyncTask<Void, Void, HeatmapIntervalsTO>() {

            @Override
            protected HeatmapIntervalsTO doInBackground(Void... params) {
                try {
                    // Runs on a worker thread and uses the Basic auth string of the user current
                    // at that moment.
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    return HeatmapWSParsers.parseHeatmapIntervalsTOResponse(jsonData);
                } catch (VPRestCallException e) {
                    Log.e(TAG, "Error data will be parsed", e);
                    // After a service error the task falls through to return null, which
                    // onPostExecute treats as a failure. Nothing from parseError reaches the
                    // listener.
                    ErrorParsers.parseError(e.getJsonData());
                } catch (IOException e) {
                    Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(HeatmapIntervalsTO heatmapIntervalsTO) {
                super.onPostExecute(heatmapIntervalsTO);
                // Both caught exceptions and a null from the parser land in the failure branch, so
                // the listener learns nothing about the cause.
                if (heatmapIntervalsTO != null) {
                    Log.v(TAG, "Get heatmap intervals successfully");
                    listener.onGetHeatmapIntervalsSuccesfully(heatmapIntervalsTO);
                } else {
                    Log.v(TAG, "Heatmap intervals couldn't be retrieved");
                    listener.onGetHeatmapIntervalsFailure();
                }
            }
        };
        asyncTask.execute();
        tasks.add(asyncTask);
    }

    public void cancelTasks() {
        if (tasks != null) {
            for (AsyncTask task : tasks) {
                // Once cancelled, a task skips onPostExecute, so no listener callback fires for
                // it. Cancelling a task that has already finished has no effect.
                task.cancel(true);
            }
            tasks.clear();
        }
    }
}
