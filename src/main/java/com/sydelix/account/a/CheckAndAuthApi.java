/*
 * Sends the check-and-auth call as an HTTP GET to the secure web URL, passing the request's signed
 * query string and reading the JSON reply into an AuthResult through ExtendedAccountParser.
 */
package com.sydelix.account.a;

import com.sydelix.account.b.AuthResult;
import com.sydelix.account.b.SdkChkAndAuthRequest;
import com.sydelix.account.c.ExtendedAccountParser;
import com.sydelix.account.d.AccountException;
import com.ralnevan.android.core.CnEnvironment;

import java.io.IOException;

public final class CheckAndAuthApi {

  private RalnevanHttpClient httpClient = new RalnevanHttpClient();

  public final AuthResult checkAndAuth(SdkChkAndAuthRequest request) throws AccountException, IOException {
    return (AuthResult) httpClient.httpGet(CnEnvironment.sslWebUrl + "/_sdk_weak_chk_and_auth", new ExtendedAccountParser(), request.getUrl());
  }

}
