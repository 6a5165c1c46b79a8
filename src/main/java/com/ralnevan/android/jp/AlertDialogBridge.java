/*
 * Shows alert dialogs for the confirm controller, using a dialog subclass that can swallow key
 * events before normal dispatch. showConfirm offers one positive button, while showChoiceDialog
 * adds a negative button and sends the negative click, a cancel and a search-key release to the
 * callback's onCancel. Both build their dialog with the context from the SdkContext singleton.
 */
package com.ralnevan.android.jp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.utils.Log2;

public final class AlertDialogBridge extends ConfirmDialogController {
    @Override
    public final void showConfirm(String title, String message, String positiveString, final ConfirmDialogController.SimpleCallback callback) {
        KeyInterceptDialog alert = new KeyInterceptDialog(SdkContext.getInstance().getContext());
        alert.setTitle(title);
        alert.setMessage(message);
        // Only the positive button reports to the callback here; no cancel listener is set, so
        // closing the dialog another way calls nothing on it.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, positiveString,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                });
        alert.show();
    }
    
    @Override
    public final void showChoiceDialog(String title, String message, String positiveString, String negativeString, final ConfirmDialogController.ChoiceCallback callback) {
        KeyInterceptDialog alert = new KeyInterceptDialog(SdkContext.getInstance().getContext());
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, positiveString, 
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Log2.info("OnClickListener", "positive");
                    callback.onConfirm();
                }
            });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, negativeString,
            new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Log2.info("OnClickListener", "negative");
                    callback.onCancel();
                }
            });
        // Fires when the dialog is cancelled, such as by the back key, so that exit reports
        // onCancel just like the negative button.
        alert.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    Log2.info("OnCancelListener", "onCancel");
                    callback.onCancel();
                }
            });
        alert.setOnKeyListener(
            new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Releasing the search key cancels and closes the dialog
                    if ((keyCode == KeyEvent.KEYCODE_SEARCH) 
                        && (event.getAction() == KeyEvent.ACTION_UP)) {
                        callback.onCancel();
                        // Dismissing rather than cancelling keeps the cancel listener from firing,
                        // so onCancel is reported once.
                        dialog.dismiss();
                        // Consuming the release stops further handling; every other key returns
                        // false and gets default dialog handling.
                        return true;
                    }

                    return false;
                }
            });
        alert.show();
    }
    
    /**
     * Non-static inner class, so each instance holds a reference to the enclosing bridge.
     */
    public final class KeyInterceptDialog extends AlertDialog {
        public KeyInterceptDialog(Context context) {
            super(context);
        }
        
        @Override
        public final boolean dispatchKeyEvent(KeyEvent event) {
            // Flagged events report as handled and never reach the dialog's key listener or views.
            return Platform.shouldSuppressKeyEvent(event) ? true : super.dispatchKeyEvent(event);
        }
    }
}
