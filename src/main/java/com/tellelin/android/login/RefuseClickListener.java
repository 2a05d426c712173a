/*
 * Forwards the agreement dialog's refuse button to the fragment's host listener, passing the
 * fragment so the host can dismiss it.
 */
package com.tellelin.android.login;

import android.content.DialogInterface;

class RefuseClickListener implements DialogInterface.OnClickListener {

    final AgreementFragment fragment;

    RefuseClickListener(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.mListener.onAgreementRefused(fragment);
    }
}
