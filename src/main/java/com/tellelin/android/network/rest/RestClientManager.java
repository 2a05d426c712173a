/*
 * Keeps one shared instance per process that builds a Volley request queue, passes image-loader
 * requests to NetworkImageManager, reports the current user's server address and creates OkHttp
 * clients that answer authentication challenges with the current user's basic credentials. The
 * constructor builds the queue before getInstance attaches the image and user managers, so
 * getServerURL, getClient and the image-loader methods need getInstance to have finished.
 */
package com.tellelin.android.network.rest;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.tellelin.android.data.UserDTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkImageManager;
import com.tellelin.android.network.TLSSocketFactory;

import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

/**
 * This singleton class provides a Volley RequestQueue
 */
public class RestClientManager {

    private static final String TAG = RestClientManager.class.getSimpleName();

    private static RestClientManager mInstance;

    private RequestQueue mRequestQueue;

    private Context mContext;

    private NetworkImageManager networkImageManager;

    UserManager userManager;

    private static final int NB_THUMBNAIL_IN_CACHE = 100;

    /**
     * Only getInstance calls this; mRequestQueue is still null here, so getRequestQueue builds the
     * queue.
     */
    private RestClientManager(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
    }

    public static RestClientManager getInstance(Context context) {
        // init
        if (mInstance == null) {
            // Later calls return this first instance and ignore their context argument.
            mInstance = new RestClientManager(context);
            mInstance.networkImageManager = NetworkImageManager.getInstance(context);
            mInstance.userManager = UserManager.getInstance(context);
        }

        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HurlStack stack = null;
            // Below KitKat the stack gets a TLSSocketFactory, meant for TLS 1.2 as the log message
            // says; if the factory cannot be built, the stack stays null and
            // Volley.newRequestQueue picks its own default stack.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    stack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException | NoSuchAlgorithmException e) {
                    Log.e(TAG, "Could not create HttpStack for TLS 1.2", e);
                }
            } else {
                stack = new HurlStack();
            }
            // The queue is built from the application context rather than from the context passed
            // in.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), stack);
        }

        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return networkImageManager.getImageLoader();
    }

    public ImageLoader getImageLoaderWithTimeout() {
        return networkImageManager.getImageLoaderWithTimeout();
    }

    public ImageLoader getImageLoader(Response.Listener<Bitmap> onSuccess, Response.ErrorListener onFailure) {
        return networkImageManager.createImageLoader(onSuccess, onFailure);
    }

    /**
     * Returns an empty string when no user is logged in; callers append a path, so
     * "/vms-api/v1/cameras/" has no scheme, HttpUrl.parse returns null, and
     * VPRestClient.callRestWS turns that into an IOException.
     */
    public String getServerURL() {
        String res = "";
        UserDTO user = userManager.getCurrentUser();
	    if(user != null) {
            res = user.getServer();
	    }
        return res;
    }

    /**
     * Builds a new client on each call; on a challenge, the authenticator resends the request with
     * the basic credentials read from UserManager at that moment.
     */
    public OkHttpClient getClient() {
        OkHttpClient client = new OkHttpClient();

        client.setAuthenticator(new Authenticator() {
            @Override
            public Request authenticate(Proxy proxy, com.squareup.okhttp.Response response) {
                return response.request().newBuilder()
                        .header("Authorization", userManager.getCurrentBasicAuthString())
                        .build();
            }

            @Override
            public Request authenticateProxy(Proxy proxy, com.squareup.okhttp.Response response) {
                return response.request().newBuilder()
                        .header("Authorization", userManager.getCurrentBasicAuthString())
                        .build();
            }
        });

        client.setConnectTimeout(10, TimeUnit.SECONDS);

        return client;
    }


    public void closeRestConnections() {
    }
}
