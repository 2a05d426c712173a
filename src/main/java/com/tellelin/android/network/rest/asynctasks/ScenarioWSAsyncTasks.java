/*
 * Lists the scenarios that can be activated, and switches single scenarios on or off, through the
 * REST API. Each public request method builds a URL from the RestClientManager server address and
 * starts its own AsyncTask. The task authenticates with the current user's Basic auth string,
 * parses the JSON reply and calls the listener on the main thread. The activate and deactivate
 * replies are parsed as one ScenarioTO. The listener is then told the scenario's resulting state,
 * keyed by the scenarioPrefKey the caller passed in, so the caller can match the answer to its own
 * preference entry. All started tasks share one set, which cancelTasks cancels and empties.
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
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.parsers.ScenarioWSParsers;
import com.tellelin.android.network.rest.responses.listeners.GetActivableScenariosWSListener;
import com.tellelin.android.network.rest.responses.listeners.ToggleScenarioWSListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScenarioWSAsyncTasks {

    static final String TAG = ScenarioWSAsyncTasks.class.getSimpleName();

    private RestClientManager restClientManager;

    UserManager userManager;

    /**
     * Shared by all three request methods. A task stays here after it completes and leaves only
     * when cancelTasks clears the set.
     */
    private Set<AsyncTask> tasks;

    public ScenarioWSAsyncTasks(Context context) {
        restClientManager = RestClientManager.getInstance(context);
        userManager = UserManager.getInstance(context);
        this.tasks = new HashSet<>();
    }

    /************************************************************************************************/
    /********************************** ASYNC TASKS *************************************************/
    /************************************************************************************************/

    /*********************************************** GET ACTIVABLE SCENARIOS *************************/

    public void getActivableScenarios(final GetActivableScenariosWSListener listener) {
        Log.v(TAG, "getActivableScenarios");

        // This endpoint takes no id, so the URL is plain concatenation with no formatting step.
        String urlStr = restClientManager.getServerURL() + "/vms-api/v1/scenarios/activables";
        Log.v(TAG, "url for getting activable scenarios : " + urlStr);
        final HttpUrl url = HttpUrl.parse(urlStr);

        AsyncTask<Void, Void, List<ScenarioTO>> asyncTask = new AsyncTask<Void, Void, List<ScenarioTO>>() {

            @Override
            protected List<ScenarioTO> doInBackground(Void... params) {
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    // The list endpoint uses the list parser, while activation and deactivation
                    // below use the single-scenario parser.
                    return ScenarioWSParsers.parseListScenarioTOResponse(jsonData);
                } catch (VPRestCallException e) {
                    Log.e(TAG, "Error data will be parsed", e);
                    ErrorParsers.parseError(e.getJsonData());
                } catch (IOException e) {
                    Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<ScenarioTO> list) {
                super.onPostExecute(list);
                // A null list means an exception was caught or the parser returned null. An empty
                // list is still passed to the success callback.
                if (list != null) {
                    Log.v(TAG, "Get activable scenarios successfully");
                    listener.onGetActivableScenariosSuccesfully(list);
                } else {
                    Log.v(TAG, "Activable scenarios couldn't be retrieved");
                    listener.onGetActivableScenariosFailure();
                }
            }
        };
        asyncTask.execute();
        tasks.add(asyncTask);
    }

    /*********************************************** ACTIVATE SCENARIO *********************************/

    public void activateScenario(long scenarioId, final String scenarioPrefKey, final ToggleScenarioWSListener listener) {
        Log.v(TAG, "activateScenario with id : " + scenarioId);

        // For scenarioId 15, the URL is the server URL followed by
        // /vms-api/v1/scenarios/15/activate.
        String urlStr = String.format(restClientManager.getServerURL() + "/vms-api/v1/scenarios/%s/activate", scenarioId);
        Log.v(TAG, "url to activate scenario : " + urlStr);
        final HttpUrl url = HttpUrl.parse(urlStr);

        AsyncTask<Void, Void, ScenarioTO> asyncTask = new AsyncTask<Void, Void, ScenarioTO>() {

            @Override
            protected ScenarioTO doInBackground(Void... params) {
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    return ScenarioWSParsers.parseScenarioTOResponse(jsonData);
                } catch (VPRestCallException e) {
                    Log.e(TAG, "Error data will be parsed", e);
                    // On a service error the body is parsed, but the task still returns null, so
                    // the listener receives onActivateFailure.
                    ErrorParsers.parseError(e.getJsonData());
                } catch (IOException e) {
                    Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ScenarioTO scenarioTO) {
                super.onPostExecute(scenarioTO);
                if (scenarioTO != null) {
                    Log.v(TAG, "Activate scenarios successfully");
                    // The callback follows the state the server returns, not the request made. If
                    // the returned scenario is still inactive, onScenariosDeactivedSuccessfully
                    // fires with the same key.
                    if (scenarioTO.isActive()) {
                        listener.onScenariosActivedSuccessfully(scenarioPrefKey);
                    } else {
                        listener.onScenariosDeactivedSuccessfully(scenarioPrefKey);
                    }
                } else {
                    Log.v(TAG, "Couldn't activate scenarios");
                    // This failure callback is separate from onDeactivateFailure, so the listener
                    // can tell which request failed for the key.
                    listener.onActivateFailure(scenarioPrefKey);
                }
            }
        };
        asyncTask.execute();
        tasks.add(asyncTask);
    }


    /*********************************************** DEACTIVATE SCENARIO *********************************/

    public void deactivateScenario(long scenarioId, final String scenarioPrefKey, final ToggleScenarioWSListener listener) {
        Log.v(TAG, "deactivateScenario with id : " + scenarioId);

        // For scenarioId 15, the URL is the server URL followed by
        // /vms-api/v1/scenarios/15/deactivate.
        String urlStr = String.format(restClientManager.getServerURL() + "/vms-api/v1/scenarios/%s/deactivate", scenarioId);
        Log.v(TAG, "url to deactivate scenario : " + urlStr);
        final HttpUrl url = HttpUrl.parse(urlStr);

        AsyncTask<Void, Void, ScenarioTO> asyncTask = new AsyncTask<Void, Void, ScenarioTO>() {

            @Override
            protected ScenarioTO doInBackground(Void... params) {
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    // Deactivation also answers with the scenario, parsed the same way as
                    // activation.
                    return ScenarioWSParsers.parseScenarioTOResponse(jsonData);
                } catch (VPRestCallException e) {
                    Log.e(TAG, "Error data will be parsed", e);
                    ErrorParsers.parseError(e.getJsonData());
                } catch (IOException e) {
                    Log.e(TAG, "Could not call the WS : " + e.getMessage(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ScenarioTO scenarioTO) {
                super.onPostExecute(scenarioTO);
                if (scenarioTO != null) {
                    Log.v(TAG, "Deactivate scenarios successfully");
                    // Here too the reported state decides the callback. If a deactivate request
                    // returns a scenario that is still active, onScenariosActivedSuccessfully is
                    // called.
                    if(scenarioTO.isActive()) {
                        listener.onScenariosActivedSuccessfully(scenarioPrefKey);
                    } else {
                        listener.onScenariosDeactivedSuccessfully(scenarioPrefKey);
                    }
                } else {
                    Log.v(TAG, "Couldn't deactivate scenarios");
                    // Reported through onDeactivateFailure, keyed by the caller's preference key.
                    listener.onDeactivateFailure(scenarioPrefKey);
                }
            }
        };
        asyncTask.execute();
        tasks.add(asyncTask);
    }

    public void cancelTasks() {
        if (tasks != null) {
            for (AsyncTask task : tasks) {
                // A cancelled task runs onCancelled instead of onPostExecute, so pending activate
                // or deactivate calls give the listener no outcome for their keys.
                task.cancel(true);
            }
            tasks.clear();
        }
    }
}
