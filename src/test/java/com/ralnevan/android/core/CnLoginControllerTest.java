package com.ralnevan.android.core;

import static org.junit.Assert.*;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.SdkTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CnLoginControllerTest extends SdkTestBase {

    @Test
    public void releaseStopsTheTokenRenewal() throws Exception {
        tokenFile().delete();
        signedIn();
        CNLoginController login = (CNLoginController) LoginController.getInstance();
        assertNotNull(login.tokenUpdater);
        login.release();
        assertNull(login.tokenUpdater);
    }
}
