/*
 * Shows confirm and two-choice prompts as standard Android AlertDialogs built on the context held
 * by SdkContext, and turns the user's answer into calls on the given callback.
 */
package com.ralnevan.android.core;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.SdkContext;

/**
 * The AlertDialogPresenter class provides the default Confirm Dialog presentation
 * using a standard Android AlertDialog.
 */
public final class AlertDialogPresenter extends ConfirmDialogController {

    /**
     * Shows a single positive button, and pressing it calls onConfirm. No cancel listener is set,
     * so cancelling the dialog calls nothing.
     */
    @Override
    public final void showConfirm(String title, String message, String buttonLabel,
            final SimpleCallback callback) {

        // show() runs at once and this method returns without waiting for the user. The SdkContext
        // context must be one a dialog can be shown on.
        new AlertDialog.Builder(SdkContext.getInstance().getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    /**
     * Both ways of declining reach onCancel: pressing the negative button, or cancelling the
     * dialog, as with the back key.
     */
    @Override
    public final void showChoiceDialog(
            String title,
            String message,
            String positiveButtonLabel,
            String negativeButtonLabel,
            final ChoiceCallback callback) {

        new AlertDialog.Builder(SdkContext.getInstance().getContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
