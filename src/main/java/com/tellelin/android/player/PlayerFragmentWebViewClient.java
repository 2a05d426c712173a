/*
 * A WebViewClient for the people-counting web page that answers HTTP authentication with the
 * current user's credentials, logs HTTP errors, and hands load errors to the PeopleCounterManager
 * after default handling. It reads the log tag and user manager from the fragment.
 */
package com.tellelin.android.player;

import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelin.android.player.peopleCounter.PeopleCounterManager;

/**
 * Catch des méthodes de la WebView. Permet de répondre à l'authentification HTTP
 * et de capter d'éventuelles erreurs en provenance du coté webapp du comptage.
 * **/
class PlayerFragmentWebViewClient extends WebViewClient {
    private final PlayerFragment fragment;
    private final PeopleCounterManager peopleCounterManager;

    PlayerFragmentWebViewClient(PlayerFragment fragment, PeopleCounterManager peopleCounterManager) {
        super();
        this.fragment = fragment;
        this.peopleCounterManager = peopleCounterManager;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Log.v(fragment.TAG_LOGS, "onReceivedHttpError");
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        Log.v(fragment.TAG_LOGS, "onReceivedHttpAuthRequest");
        // Credentials are read from the current user at each challenge, so they follow whoever is
        // signed in at that moment.
        handler.proceed(fragment.userManager.getCurrentUser().getUser(),
                fragment.userManager.getCurrentUser().getPassword());
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.e(fragment.TAG_LOGS, "onReceivedError");
        super.onReceivedError(view, request, error);
        // The manager is told only after the default error handling has run.
        peopleCounterManager.manageWebappError();
    }
}
