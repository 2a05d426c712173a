/*
 * Fetches the scenarios a given customer can activate from the server's REST API, off the main
 * thread, and reports the outcome to a listener. getActivableScenarios builds the request URL from
 * the server address that RestClientManager supplies and the customer id. It then starts an
 * AsyncTask whose background step calls the service with the current user's Basic auth string and
 * parses the JSON reply. The task's main-thread step picks the success or failure callback. Every
 * task started here is kept in a set, so cancelTasks can stop them all at once.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.ScenarioTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.RestClientManager;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.CustomerWSParsers;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.responses.listeners.GetActivableScenariosWSListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomerWSAsyncTasks {

    static final String TAG = CustomerWSAsyncTasks.class.getSimpleName();

    private RestClientManager restClientManager;

    UserManager userManager;

    /**
     * Holds every task started by this instance. Finished tasks stay in it; the set is only
     * emptied by cancelTasks.
     */
    private Set<AsyncTask> tasks;

    public CustomerWSAsyncTasks(Context context) {
        restClientManager = RestClientManager.getInstance(context);
        userManager = UserManager.getInstance(context);
        this.tasks = new HashSet<>();
    }

    /************************************************************************************************/
    /********************************** ASYNC TASKS *************************************************/
    /************************************************************************************************/

    /*********************************************** GET ACTIVABLE SCENARIOS *************************/

    public void getActivableScenarios(long customerId, final GetActivableScenariosWSListener listener) {
        Log.v(TAG, "getActivableScenarios for customer id : " + customerId);

        // The id fills the %s, so customer id 42 gives the server URL followed by
        // /vms-api/v1/customers/42/activables-scenarios.
        String urlStr = String.format(restClientManager.getServerURL() + "/vms-api/v1/customers/%s/activables-scenarios", customerId);

        Log.v(TAG, "url for getting activable scenarios : " + urlStr);
        final HttpUrl url = HttpUrl.parse(urlStr);

        AsyncTask<Void, Void, List<ScenarioTO>> asyncTask = new AsyncTask<Void, Void, List<ScenarioTO>>() {

            @Override
            protected List<ScenarioTO> doInBackground(Void... params) {
                try {
                    // The auth string is read when the background step runs, not when
                    // getActivableScenarios was called.
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    return CustomerWSParsers.parseGetActivableScenariosResponse(jsonData);
                } catch (VPRestCallException e) {
                    // A service error still ends in the null return below, so the listener gets
                    // the failure callback. The value parseError returns is not used here.
                    Log.e(TAG, "Error data will be parsed", e);
                    ErrorParsers.parseError(e.getJsonData());
                } catch (IOException e) {
                    Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<ScenarioTO> scenarios) {
                super.onPostExecute(scenarios);
                // Null covers both caught exceptions and a parser that returns null. An empty list
                // is not null and counts as success.
                if (scenarios != null) {
                    Log.v(TAG, "Get activable scenarios successfully");
                    listener.onGetActivableScenariosSuccesfully(scenarios);
                } else {
                    Log.v(TAG, "Activable scenarios couldn't be retrieved");
                    listener.onGetActivableScenariosFailure();
                }
            }
        };
        asyncTask.execute();
        tasks.add(asyncTask);
    }

    public void cancelTasks() {
        if (tasks != null) {
            for (AsyncTask task : tasks) {
                // cancel(true) may interrupt a call that is still running. A cancelled AsyncTask
                // runs onCancelled instead of onPostExecute, so the listener then gets neither
                // callback.
                task.cancel(true);
            }
            tasks.clear();
        }
    }
}
