/*
 * Base activity that supplies one progress dialog for dialog ids 1 to 4. When the launching intent
 * sets isShowPrompt, it also turns the back key into a confirmation that closes the whole app.
 */
package com.sydelix.account.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralnevan.android.core.CnEnvironment;

public class BaseActivity extends Activity {

    protected ProgressDialog progressDialog;
    protected boolean promptOnExit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle or a missing key leaves promptOnExit false.
        if (bundle != null ? bundle.getBoolean("isShowPrompt") : false) {
            promptOnExit = true;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        // Removing the dialog once it is prepared drops it from the managed set, so the next
        // showDialog for the same id builds a new one through onCreateDialog.
        removeDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 1:
                // All four ids get the same indeterminate, cancelable dialog with a sign-in
                // message; any other id returns null, so no dialog is shown for it.
                createProgressDialog();
                return progressDialog;
            case 2:
                createProgressDialog();
                return progressDialog;
            case 3:
                createProgressDialog();
                return progressDialog;
            case 4:
                createProgressDialog();
                return progressDialog;
            default:
                return null;
        }
    }

    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("登录中...");
        progressDialog.setCancelable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and back without the prompt flag, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && promptOnExit) {
            new AlertDialog.Builder(this)
                    .setTitle("关闭梦宝谷游戏中心？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming finishes this activity, then the activity held in
                            // CnEnvironment if one is set, and System.exit(0) then ends the whole
                            // process.
                            finish();
                            if (CnEnvironment.activity != null) {
                                CnEnvironment.activity.finish();
                            }
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

            // super is skipped for this key, so the activity is not closed until the dialog is
            // confirmed.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
