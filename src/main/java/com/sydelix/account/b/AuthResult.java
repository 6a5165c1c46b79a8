/*
 * Holds the fields of a check-and-auth reply on top of the account fields inherited from
 * BaseResponse. Apart from credentialsInfo and appInfo, each field here has only a setter, so a
 * parser can fill it but this class cannot read it back.
 */
package com.sydelix.account.b;

public final class AuthResult extends BaseResponse {

  private String credentialsInfo;

  private String appInfo;

  /**
   * uid and username are separate from the inherited userId and nickname; setting one pair leaves
   * the other unset.
   */
  private String uid;

  private String username;

  private String sessionKey;
  private String oauthToken;
  private String oauthTokenSecret;
  private String oauthExpiresIn;

  public final void setCredentialsInfo(String credentialsInfo) {
    this.credentialsInfo = credentialsInfo;
  }

  public final String getCredentialsInfo() {
    return this.credentialsInfo;
  }

  public final void setAppInfo(String appInfo) {
    this.appInfo = appInfo;
  }

  public final String getAppInfo() {
    return this.appInfo;
  }

  public final void setUid(String uid) {
    this.uid = uid;
  }

  public final void setUsername(String username) {
    this.username = username;
  }

  public final void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  public final void setOauthToken(String oauthToken) {
    this.oauthToken = oauthToken;
  }

  public final void setOauthTokenSecret(String oauthTokenSecret) {
    this.oauthTokenSecret = oauthTokenSecret;
  }

  public final void setOauthExpiresIn(String oauthExpiresIn) {
    this.oauthExpiresIn = oauthExpiresIn;
  }
}
