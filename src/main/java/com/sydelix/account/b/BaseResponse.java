package com.sydelix.account.b;

/**
 * Common account fields of a reply. Every field starts as null except status, which starts as "1",
 * so an object is enabled until a status is set.
 */
public class BaseResponse implements Response {

  private String accountId = null;
  private String email = null;
  private String mobile = null;
  private String nickname = null;
  private String avatarUrl = null;
  private String locale = null;
  private String status = "1";
  private String region = null;

  private String sessionId = null;

  public final String getRegion() {
    return region;
  }

  public final void setRegion(String region) {
    this.region = region;
  }


  public final String getSessionId() {
    return sessionId;
  }

  public final void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public final String getAccountId() {
    return accountId;
  }

  public final void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public final String getEmail() {
    return email;
  }

  public final void setEmail(String email) {
    this.email = email;
  }

  public final String getMobile() {
    return mobile;
  }

  public final void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public final String getNickname() {
    return nickname;
  }

  public final void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public final void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public final void setLocale(String locale) {
    this.locale = locale;
  }

  public final boolean isEnabled() {
    // Only a status that trims to exactly "0" disables the account; null, "1" or any other value
    // counts as enabled.
    return status == null || !"0".equals(status.trim());
  }

  public final void setStatus(String status) {
    this.status = status;
  }

}
