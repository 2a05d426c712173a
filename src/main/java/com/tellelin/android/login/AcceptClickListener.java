/*
 * Forwards the agreement dialog's accept button to the fragment's host listener, passing the
 * fragment so the host can dismiss it.
 */
package com.tellelin.android.login;

import android.content.DialogInterface;

class AcceptClickListener implements DialogInterface.OnClickListener {

    final AgreementFragment fragment;

    AcceptClickListener(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.mListener.onAgreementAccepted(fragment);
    }
}
