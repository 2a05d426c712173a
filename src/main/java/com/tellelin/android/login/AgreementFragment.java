/*
 * Builds an alert dialog that shows the user agreement, a local HTML asset in a WebView, with
 * accept and refuse buttons. Each button's listener calls mListener, the attached activity, so
 * that activity has to implement UserAgreementsListener. Since the activity is not given a cancel
 * callback, the button choice is the only answer it gets.
 */
package com.tellelin.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.responda113.android.R;

/**
 * A dialog with confirm (or not) buttons and the user agreement page
 */
public class AgreementFragment extends DialogFragment {

    /**
     * Stays null when the activity does not implement the interface, since the cast failure is
     * only printed.
     */
    UserAgreementsListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (UserAgreementsListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_user_agreement, null);
        WebView webView = (WebView) v.findViewById(R.id.agreement_webview);
        webView.loadUrl("file:///android_asset/"
                + getResources().getString(R.string.language_tag)
                + "_useragreement"
                + getResources().getString(R.string.tos_version) + ".html");
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setPositiveButton(R.string.agreement_accept, new AcceptClickListener(this));
        builder.setNegativeButton(R.string.agreement_refuse, new RefuseClickListener(this));

        builder.setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
