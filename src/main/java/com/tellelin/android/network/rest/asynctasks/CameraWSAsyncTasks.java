/*
 * Runs the camera REST calls on background threads and hands each result to a listener on the main
 * thread. Each request method builds its URL from the current user's server address and starts an
 * AsyncTask. The task's doInBackground calls VPRestClient.callRestWS with the current basic
 * credentials and parses the JSON with CameraWSParsers. Its onPostExecute then calls either the
 * listener's success method or its failure method. Started tasks are kept in one set so that
 * cancelTasks can cancel them together.
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.HttpUrl;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.exceptions.VPRestCallException;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.RestClientManager;
import com.tellelin.android.network.rest.VPRestClient;
import com.tellelin.android.network.rest.parsers.CameraWSParsers;
import com.tellelin.android.network.rest.parsers.ErrorParsers;
import com.tellelin.android.network.rest.responses.listeners.ActivateOutputWSListener;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListListener;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListener;
import com.tellelin.android.network.rest.responses.listeners.OutputURLWSListener;
import com.tellelin.android.network.rest.responses.listeners.OverlayWSListener;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class uses AsyncTask to call the camera web services.
 */
public class CameraWSAsyncTasks {

    static final String TAG = CameraWSAsyncTasks.class.getSimpleName();
    private RestClientManager restClientManager;
    UserManager userManager;

    /**
     * Holds every task started by this object until cancelTasks runs; finished tasks are not
     * removed, so the set grows with each request until then.
     */
    private Set<AsyncTask> tasks;

    public CameraWSAsyncTasks(Context context) {
        // RestClientManager is used here only for the server address; the credentials come from
        // UserManager directly.
        this.restClientManager = RestClientManager.getInstance(context);
        this.userManager = UserManager.getInstance(context);
        tasks = new HashSet<>();
    }

    /**
     * Creates an AsyncTask allowing the WS to be executed to get the user's cameras.
     *
     * @param getCameraListListener The listener used for transmitting the result.
     */
    public void getCameraList(final GetCameraListListener getCameraListListener) {
        Log.v(TAG, "getCameraList");

        // The server address is read now, on the calling thread, while the credentials are read
        // later inside doInBackground; with no logged-in user the URL cannot be parsed and the
        // call ends in onCameraListRetrievedFailure.
        String serverURL = restClientManager.getServerURL() + "/vms-api/v1/cameras/";
        Log.v(TAG, "url for getting camera list : " + serverURL);
        // HttpUrl.parse returns null for a string without an http or https scheme; callRestWS then
        // throws IOException, which is caught below.
        final HttpUrl url = HttpUrl.parse(serverURL);

        AsyncTask<Void, Void, List<CameraTO>> getCameraListAsyncTask = new AsyncTask<Void,
                Void,
                List<CameraTO>>() {
            @Override
            protected List<CameraTO> doInBackground(Void... params) {
                List<CameraTO> cameraList;

                try {
                    // When the credentials are null, callRestWS installs no authenticator and the
                    // request goes out without one.
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    cameraList = CameraWSParsers.parseGetCameraListResponse(jsonData);

                } catch (VPRestCallException vpre) {
                    Log.e(TAG, "Error data will be parsed", vpre);
                    ErrorParsers.parseError(vpre.getJsonData());
                    return null;
                } catch (IOException ioe) {
                    Log.e(TAG, "Could not call the WS : " + ioe.getMessage(), ioe);
                    return null;
                }

                return cameraList;
            }

            @Override
            protected void onPostExecute(List<CameraTO> cameraList) {
                super.onPostExecute(cameraList);
                if (cameraList != null) {
                    Log.v(TAG, "Camera list retrieved successfully");
                    getCameraListListener.onCameraListRetrievedSuccessfully(cameraList);
                } else {
                    Log.v(TAG, "Camera list couldn't be retrieved");
                    getCameraListListener.onCameraListRetrievedFailure();
                }
            }
        };
        // AsyncTask needs execute to be called on the main thread, so each request method here
        // must be called from it too; a task can run only once, which is why every call builds a
        // new one.
        getCameraListAsyncTask.execute();
        tasks.add(getCameraListAsyncTask);
    }

    /**
     * Creates an AsyncTask allowing the WS to be executed to get the info of a camera.
     * @param cameraId The camera id.
     * @param getCameraListener The listener used for transmitting the result.
     */
    public void getCamera(final long cameraId, final GetCameraListener getCameraListener) {
        Log.v(TAG, "getCamera for camera id : " + cameraId);
        // The id is appended by concatenation, so cameraId 42 gives a URL ending in
        // /vms-api/v1/cameras/42.
        String serverURL = String.format(restClientManager.getServerURL() +"/vms-api/v1/cameras/"+cameraId);
        Log.v(TAG, "url for getting camera : " + serverURL);
        final HttpUrl url = HttpUrl.parse(serverURL);

        AsyncTask<Void, Void, CameraTO> getCameraAsyncTask = new AsyncTask<Void,
                Void,
                CameraTO>() {
            @Override
            protected CameraTO doInBackground(Void... params) {
                CameraTO camera;

                // Errors are handled as in getCameraList: null from any failure, or from the
                // parser, becomes onCameraRetrievedFailure.
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    camera = CameraWSParsers.parseGetCameraResponse(jsonData);

                } catch (VPRestCallException vpre) {
                    Log.e(TAG, "Error data will be parsed", vpre);
                    ErrorParsers.parseError(vpre.getJsonData());
                    return null;
                } catch (IOException ioe) {
                    Log.e(TAG, "Could not call the WS : " + ioe.getMessage(), ioe);
                    return null;
                }

                return camera;
            }

            @Override
            protected void onPostExecute(CameraTO camera) {
                super.onPostExecute(camera);
                if (camera != null) {
                    Log.v(TAG, "Camera " + cameraId + " retrieved successfully");
                    getCameraListener.onCameraRetrievedSuccessfully(camera);
                } else {
                    Log.v(TAG, "Camera "+cameraId+" couldn't be retrieved");
                    getCameraListener.onCameraRetrievedFailure();
                }
            }
        };
        getCameraAsyncTask.execute();
        tasks.add(getCameraAsyncTask);
    }

    /**
     * Creates an AsyncTask allowing the Web Service to be executed to activate a camera output.
     *
     * @param cameraId The ID of the camera which will be activated.
     * @param activateOutputListener The listener used for transmitting the result.
     */
    public void activateCameraOutput(long cameraId, final ActivateOutputWSListener activateOutputListener) {
        Log.v(TAG, "activateCameraOutput for camera id : " + cameraId);
        // %s prints the long in decimal, so cameraId 7 gives a URL ending in
        // /cameras/activate-output/7.
        String serverURL = String.format(restClientManager.getServerURL() +"/vms-api/v1/cameras/activate-output/%s", cameraId);
        Log.v(TAG, "url for activating output : " + serverURL);
        final HttpUrl url = HttpUrl.parse(serverURL);

        AsyncTask<Void, Void, Boolean> activateCameraOutputAsyncTask = new AsyncTask<Void,
                Void,
                Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                // Both catch blocks fall through to return false, so only a parsed true result is
                // reported as success.
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    return CameraWSParsers.parseActivateOutputResponse(jsonData);
                } catch (VPRestCallException vpre) {
                    Log.e(TAG, "Error data will be parsed", vpre);
                    ErrorParsers.parseError(vpre.getJsonData());
                } catch (IOException ioe) {
                    Log.e(TAG, "Could not call the WS : " + ioe.getMessage(), ioe);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The Boolean is unboxed here; a refused activation and an error both arrive as
                // false and lead to onOutputActivatedFailure.
                if (result) {
                    Log.v(TAG, "Output activated successfully");
                    activateOutputListener.onOutputActivatedSuccesfully();
                } else {
                    Log.v(TAG, "Output couldn't be activated");
                    activateOutputListener.onOutputActivatedFailure();
                }
            }
        };
        activateCameraOutputAsyncTask.execute();
        tasks.add(activateCameraOutputAsyncTask);
    }

    /**
     * Creates an AsyncTask allowing the Web Service be executed to get the Audio output URL.
     *
     * @param cameraId The ID of the camera which the URL is requested.
     * @param getAudioOutputURLListener The listener used for transmitting the result.
     */
    public void getAudioOutputURL(long cameraId, final OutputURLWSListener getAudioOutputURLListener) {
        Log.v(TAG, "getAudioOutputURL for camera id : " + cameraId);
        // cameraId 7 gives a URL ending in /cameras/audio/7/output/url.
        String serverURL = String.format(restClientManager.getServerURL() +"/vms-api/v1/cameras/audio/%s/output/url", cameraId);
        Log.v(TAG, "url for getting the audio output url : " + serverURL);
        final HttpUrl url = HttpUrl.parse(serverURL);

        AsyncTask<Void, Void, String> getAudioOutputURLAsyncTask = new AsyncTask<Void,
                Void,
                String>() {
            @Override
            protected String doInBackground(Void... params) {

                // The parsed URL is returned from inside the try; the catch blocks fall through to
                // null, which onPostExecute turns into the failure callback.
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    return CameraWSParsers.parseGetAudioOutputURLResponse(jsonData);
                } catch (VPRestCallException vpre) {
                    Log.e(TAG, "Error data will be parsed", vpre);
                    ErrorParsers.parseError(vpre.getJsonData());
                } catch (IOException ioe) {
                    Log.e(TAG, "Could not call the WS : " + ioe.getMessage(), ioe);
                }

                return null;
            }

            @Override
            protected void onPostExecute(String outputUrl) {
                super.onPostExecute(outputUrl);
                if (outputUrl != null) {
                    Log.v(TAG, "Audio output url retrieved successfully");
                    getAudioOutputURLListener.onAudioOutputURLRetrievedSuccesfully(outputUrl);
                } else {
                    Log.v(TAG, "Audio output url couldn't be retrieved");
                    getAudioOutputURLListener.onAudioOutputURLRetrievedFailure();
                }
            }
        };
        getAudioOutputURLAsyncTask.execute();
        tasks.add(getAudioOutputURLAsyncTask);
    }

    /**
     * Creates an AsyncTask allowing the Web Service to get an Overlay with its ID.
     *
     * @param overlayId The overlayId.
     * @param getOverlayListener The listener used for transmitting the result.
     */
    public void getOverlayById(long overlayId, final OverlayWSListener getOverlayListener) {
        Log.v(TAG, "getOverlayById for overlay id : " + overlayId);
        // overlayId 3 gives a URL ending in /cameras/overlay/3.
        String serverURL = String.format(restClientManager.getServerURL() +"/vms-api/v1/cameras/overlay/%s", overlayId);
        Log.v(TAG, "url for getting the overlay : " + serverURL);
        final HttpUrl url = HttpUrl.parse(serverURL);

        AsyncTask<Void, Void, OverlayTO> getOverlayAsyncTask = new AsyncTask<Void,
                Void,
                OverlayTO>() {
            @Override
            protected OverlayTO doInBackground(Void... params) {

                // Works like getAudioOutputURL: either the parsed overlay or null, and null means
                // failure.
                try {
                    String jsonData = VPRestClient.callRestWS(url, userManager.getCurrentBasicAuthString());
                    return CameraWSParsers.parseGetOverlayResponse(jsonData);
                } catch (VPRestCallException vpre) {
                    Log.e(TAG, "Error data will be parsed", vpre);
                    ErrorParsers.parseError(vpre.getJsonData());
                } catch (IOException ioe) {
                    Log.e(TAG, "Could not call the WS : " + ioe.getMessage(), ioe);
                }

                return null;
            }

            @Override
            protected void onPostExecute(OverlayTO overlay) {
                super.onPostExecute(overlay);
                if (overlay != null) {
                    Log.v(TAG, "Overlay retrieved successfully");
                    getOverlayListener.onGetOverlaySuccesfully(overlay);
                } else {
                    Log.v(TAG, "Overlay couldn't be retrieved");
                    getOverlayListener.onGetOverlayFailure();
                }
            }
        };
        getOverlayAsyncTask.execute();
        tasks.add(getOverlayAsyncTask);
    }

    /**
     * Cancel all AsyncTasks.
     */
    public void cancelTasks() {
        if (tasks != null) {
            for (AsyncTask currentTask : tasks) {
                // cancel(true) lets a running task's thread be interrupted; either way, a
                // cancelled task's onPostExecute is skipped, so its listener receives neither the
                // success nor the failure callback.
                currentTask.cancel(true);
            }
            // After clearing, a second call finds nothing to cancel until new requests are
            // started.
            tasks.clear();
        }
    }

}
