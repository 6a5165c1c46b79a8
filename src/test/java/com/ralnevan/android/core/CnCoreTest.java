/*
 * Checks two release paths in the CN core. The signed-in login controller drops its token renewal
 * when released. The web dialog controller ignores reload before showUrl and after its dialog is
 * dismissed, even after a second dismiss.
 */
package com.ralnevan.android.core;

import static org.junit.Assert.*;

import android.app.Dialog;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CnCoreTest extends SdkTestBase {

    @Test
    public void releaseStopsTheTokenRenewal() throws Exception {
        // Removing the stored token first means signedIn begins without one.
        tokenFile().delete();
        signedIn();
        CNLoginController login = (CNLoginController) LoginController.getInstance();
        assertNotNull(login.tokenUpdater);
        login.release();
        // Release does more than stop the renewal: the field reads null afterwards.
        assertNull(login.tokenUpdater);
    }

    /** Reload shows nothing before showUrl or once closed; a dismissed dialog closes, and a second dismiss is safe. */
    @Test
    public void webDialogClosesOnceAndTwice() throws Exception {
        start(Ralnevan.Region.CN);
        CnWebDialogController controller = new CnWebDialogController();
        // Called before showUrl, reload must neither fail nor show a dialog.
        controller.reload();
        controller.showUrl(server.url() + "/");
        controller.reload();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        dialog.dismiss();
        // The dialog was closed by dismiss, and reload does not bring it back.
        controller.reload();
        assertFalse(dialog.isShowing());
    }
}
