package com.tellelin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows at once a dialog with a message and an OK button.
 */
public class OkAlert {

    /**
     * @param context        the activity showing the dialog; nothing is shown without one.
     * @param messageId      the string resource of the message.
     * @param finishActivity true to finish the activity when OK is pressed, for screens that
     *                       cannot work without what the message reports.
     */
    public OkAlert(final Context context, int messageId, final boolean finishActivity) {
        // Without a context no dialog can be built, so the constructor returns and nothing is
        // shown.
        if (context == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishing needs an Activity; with any other context, OK only dismisses
                        // the dialog even when finishActivity is set.
                        if (finishActivity && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
