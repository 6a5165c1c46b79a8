/*
 * Base reply type with account and session fields that parsers fill through setters. Only status
 * starts non-null, at "1", so a fresh object counts as enabled. isEnabled and isNameChanged derive
 * flags from the status and chgFlg strings.
 */
package com.sydelix.account.b;

public class BaseResponse implements Response {

  private String accountId = null;
  private String email = null;
  private String mobile = null;
  private String nickname = null;
  private String avatarUrl = null;
  private String locale = null;
  /**
   * Defaulting to "1" keeps isEnabled true when a reply never sets a status.
   */
  private String status = "1";
  private String region = null;

  private String sessionId = null;
  private String userId = null;
  private String loginId = null;
  /**
   * loginId and loginPw have setters only in this class; nothing here reads them back.
   */
  private String loginPw = null;
  private String chgFlg = null;
  private String viewUrl = null;
  private String btnUrl = null;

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
    // Only a status that trims to "0" disables: " 0 " gives false, while null, "1" or "2" give
    // true.
    return status == null || !"0".equals(status.trim());
  }

  public final void setStatus(String status) {
    this.status = status;
  }


  /** The check type of a check-and-auth reply (sdk_chk_type). */
  public final String getStatus() {
    return status;
  }

  public final String getUserId() {
    return userId;
  }

  public final void setUserId(String userId) {
    this.userId = userId;
  }

  public final void setLoginId(String loginId) {
    this.loginId = loginId;
  }

  public final void setLoginPw(String loginPw) {
    this.loginPw = loginPw;
  }

  public final void setChgFlg(String chgFlg) {
    this.chgFlg = chgFlg;
  }

  /** False for chg_flg "0", when the sign-in toast prompts the player to change the account's name; true hides that prompt. */
  public final boolean isNameChanged() {
    // A null chgFlg counts as changed, and no trim is applied, so " 0" also gives true.
    return !"0".equals(chgFlg);
  }

  public final void setViewUrl(String viewUrl) {
    this.viewUrl = viewUrl;
  }

  public final String getViewUrl() {
    return viewUrl;
  }

  public final void setBtnUrl(String btnUrl) {
    this.btnUrl = btnUrl;
  }

  public final String getBtnUrl() {
    return btnUrl;
  }
}
