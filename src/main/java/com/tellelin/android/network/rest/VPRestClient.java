package com.tellelin.android.network.rest;

import android.support.annotation.Nullable;
import android.util.Log;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tellelin.android.exceptions.VPRestCallException;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

public class VPRestClient {

    public static final String TAG = VPRestClient.class.getSimpleName();

    /**
     * Calls the REST API.
     * @param url The REST API url.
     * @param basicAuthentication The basicAuthentication header.
     * @return A {@link String} containing the response.
     * @throws VPRestCallException If the call ends with an error code.
     * @throws IOException If the call cannot be executed.
     */
    public static String callRestWS(HttpUrl url, @Nullable String basicAuthentication) throws
            VPRestCallException,
            IOException {
        // The full URL is logged at verbose level.
        Log.v(TAG, "Calling the REST API with url : " + url);
        // HttpUrl.parse gives null for a malformed url, such as one without a logged-in user.
        if (url == null) {
            throw new IOException("Malformed url");
        }
        Request request = new Request.Builder()
                .url(url)
                .build();

        // A new client is built for each call, so no connection pool or settings are shared
        // between calls.
        OkHttpClient client = getClient(basicAuthentication);
        Response response = client.newCall(request).execute();

        // Any non-2xx status is an error; the body is read once here and carried in the exception
        // for the caller to parse.
        if (!response.isSuccessful()) {
            Log.e(TAG, "REST call respond with error code : " + response.code());
            throw new VPRestCallException(response.body().string());
        }
        Log.v(TAG, "REST call successfully ended");
        // The body can be read only once, so the caller gets the only copy.
        return response.body().string();
    }

    /**
     * Returns the Okhttp client with the specified basic authentication.
     * @param basicAuthentication The basic authentication. Can be null (no authentication).
     * @return The okHttp client.
     */
    private static OkHttpClient getClient(@Nullable final String basicAuthentication) {
        OkHttpClient client = new OkHttpClient();

        // With a null header the client never retries on 401 or 407; the failure comes back as a
        // non-successful response.
        if(basicAuthentication != null) {
            // The header is sent only on the retry after a challenge, never on the first request.
            client.setAuthenticator(new Authenticator() {
                @Override
                public Request authenticate(Proxy proxy, com.squareup.okhttp.Response response) {
                    // Credentials already refused: the 401 response is returned as it is.
                    if (basicAuthentication.equals(response.request().header("Authorization"))) {
                        return null;
                    }
                    return response.request().newBuilder()
                            .header("Authorization", basicAuthentication)
                            .build();
                }

                @Override
                public Request authenticateProxy(Proxy proxy, com.squareup.okhttp.Response response) {
                    return response.request().newBuilder()
                            .header("Authorization", basicAuthentication)
                            .build();
                }
            });
        }

        client.setConnectTimeout(10, TimeUnit.SECONDS);

        return client;
    }
}
