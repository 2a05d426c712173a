package com.tellelin.android.login;

import android.app.DialogFragment;

/**
 * <p>
 * A interface to listen actions from user agreements dialog
 * </p>
 */
public interface UserAgreementsListener {
    void onAgreementAccepted(DialogFragment agreementDialog);

    void onAgreementRefused(DialogFragment agreementDialog);
}
