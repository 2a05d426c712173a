/*
 * Builds one Volley request queue and one bitmap cache for the app and hands out image loaders
 * that work over both. Each loader is an AuthImageLoader, which overrides request creation so that
 * every image request carries the current user's Basic auth and decodes bitmaps as RGB_565. The
 * short-timeout variant gives each request a single 2-second try. Loaders from createImageLoader
 * also pass each result or error to caller listeners, after the loader's own handling. Because all
 * loaders share the cache, a bitmap cached by one can be returned by any other for the same cache
 * key.
 */
package com.tellelin.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.tellelin.android.login.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton providing Volley image loaders that share one bitmap cache and send the current
 * user's Basic auth with every image request.
 */
public class NetworkImageManager {

    /**
     * LruCache is built with this size and no sizeOf override, so it counts entries: it holds at
     * most 100 bitmaps whatever their byte size.
     */
    private static final int NB_IMAGES_IN_CACHE = 100;

    /**
     * Timeout of the loader with a short timeout, which does not retry.
     */
    private static final int SHORT_TIMEOUT_MS = 2000;

    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static NetworkImageManager mInstance;

    private final RequestQueue mRequestQueue;
    private final UserManager userManager;
    private final ImageLoader.ImageCache mImageCache;
    private final ImageLoader mImageLoader;
    private final ImageLoader mImageLoaderWithTimeout;

    private NetworkImageManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        userManager = UserManager.getInstance(context);
        mImageCache = new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(NB_IMAGES_IN_CACHE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        };
        // The queue and cache must already be assigned at this point, because the AuthImageLoader
        // constructor passes them to ImageLoader. The two shared loaders differ only in retry
        // policy and have no extra listeners.
        mImageLoader = new AuthImageLoader(false, null, null);
        mImageLoaderWithTimeout = new AuthImageLoader(true, null, null);
    }

    public static NetworkImageManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is used so that the queue and UserManager built from it
            // never hold on to an Activity.
            mInstance = new NetworkImageManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public ImageLoader getImageLoaderWithTimeout() {
        return mImageLoaderWithTimeout;
    }

    /**
     * @return a loader that also hands each loaded bitmap or error to the given listeners.
     */
    public ImageLoader createImageLoader(Response.Listener<Bitmap> onSuccess, Response.ErrorListener onFailure) {
        // Each call makes a new loader over the shared queue and cache. ImageLoader calls
        // makeImageRequest only on a cache miss with no request in flight for the key, so a cache
        // hit never reaches these listeners.
        return new AuthImageLoader(false, onSuccess, onFailure);
    }

    /**
     * Image loader whose requests carry the Authorization header of the current user.
     */
    private class AuthImageLoader extends ImageLoader {
        private final boolean withShortTimeout;
        private final Response.Listener<Bitmap> onSuccess;
        private final Response.ErrorListener onFailure;

        AuthImageLoader(boolean withShortTimeout, Response.Listener<Bitmap> onSuccess,
                        Response.ErrorListener onFailure) {
            super(mRequestQueue, mImageCache);
            this.withShortTimeout = withShortTimeout;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        @Override
        protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                                   ImageView.ScaleType scaleType, final String cacheKey) {
            // onGetImageSuccess and onGetImageError are the base-class hooks that fill the cache
            // and deliver to the waiting containers. Because they run first, the bitmap is already
            // cached when onSuccess is called. RGB_565 uses 2 bytes per pixel and has no alpha.
            Request<Bitmap> request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    onGetImageSuccess(cacheKey, response);
                    if (onSuccess != null) {
                        onSuccess.onResponse(response);
                    }
                }
            }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onGetImageError(cacheKey, error);
                    if (onFailure != null) {
                        onFailure.onErrorResponse(error);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Volley asks for headers when the request is sent, so the auth string comes
                    // from the user who is current at that time. A null string sends the request
                    // without Authorization.
                    Map<String, String> headers = new HashMap<>();
                    String auth = userManager.getCurrentBasicAuthString();
                    if (auth != null) {
                        headers.put("Authorization", auth);
                    }
                    return headers;
                }
            };
            if (withShortTimeout) {
                // With 0 retries there is one attempt of 2000 ms, and the backoff multiplier has
                // no effect. The other loaders keep Volley's default policy.
                request.setRetryPolicy(new DefaultRetryPolicy(SHORT_TIMEOUT_MS, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            }
            return request;
        }
    }
}
