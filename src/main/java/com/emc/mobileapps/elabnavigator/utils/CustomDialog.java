/*
 * Shows an alert with a single Try Again button, which closes the dialog and then calls the
 * caller's listener so the caller can retry its own work.
 */
package com.emc.mobileapps.elabnavigator.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with a "Try Again" button.
 */
public class CustomDialog {

    public interface CustomDialogListener {
        void onTryAgainClick();
    }

    public void showQueryDialog(Context context, String message, final CustomDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A null listener is allowed; the button then only closes the dialog.
                        if (listener != null) {
                            listener.onTryAgainClick();
                        }
                    }
                })
                .show();
    }
}
