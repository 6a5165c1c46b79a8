package com.sydelix.account;

import static org.junit.Assert.*;

import com.sydelix.account.b.AuthResult;
import com.sydelix.account.c.ExtendedAccountParser;

import org.json.JSONObject;
import org.junit.Test;

public class AccountParserTest {

    @Test
    public void checkAndAuthReplyReachesTheGettersTheSignInReads() throws Exception {
        AuthResult r = (AuthResult) new ExtendedAccountParser().parse(new JSONObject(
                "{sdk_chk_type:'login_complete',token:'tk',user_id:'42',user_name:'Ann',chg_flg:'0',"
                + "view_url:'/v',btn_url:'/b',credentialsInfo:'ci',app_info:'ai'}"));
        assertEquals("login_complete", r.getStatus());
        assertEquals("tk", r.getSessionId());
        assertEquals("42", r.getUserId());
        assertEquals("Ann", r.getAccountId());
        assertFalse(r.getAccountKey());
        assertEquals("/v", r.getLoginUrl());
        assertEquals("/b", r.getQrCodeUrl());
        assertEquals("ci", r.getAccessToken());
        assertEquals("ai", r.getRefreshToken());
    }
}
