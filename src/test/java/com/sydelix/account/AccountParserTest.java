/*
 * Checks that ExtendedAccountParser turns a login_complete object with chg_flg "0" into an
 * AuthResult whose name counts as unchanged.
 */
package com.sydelix.account;

import static org.junit.Assert.*;

import com.sydelix.account.b.AuthResult;
import com.sydelix.account.c.ExtendedAccountParser;

import org.json.JSONObject;
import org.junit.Test;

public class AccountParserTest {

    /** The sign-in toast shows its modify prompt only for chg_flg "0"; no sign-in test sends that. */
    @Test
    public void nameChangeFlagZeroMeansTheNameIsNotChanged() throws Exception {
        // org.json's JSONObject accepts this literal's unquoted keys and single-quoted strings.
        AuthResult r = (AuthResult) new ExtendedAccountParser().parse(new JSONObject("{sdk_chk_type:'login_complete',chg_flg:'0'}"));
        assertFalse(r.isNameChanged());
    }
}
