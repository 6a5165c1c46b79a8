package com.sydelix.account.b;

/**
 * {A token with its user id and nickname, stored as a ';' delimited string.}
 *
 */
public final class SessionToken {

  private String token = null;
  private String userId = null;
  private String nickname = null;

  public SessionToken() {
  }

  public SessionToken(String token, String userId, String nickname) {
    this.token = token;
    this.userId = userId;
    this.nickname = nickname;
  }

  /**
   * {Retrieve the token value}
   */
  public final String getToken() {
    return token;
  }

  /**
   * {Retrieve the user Id}
   */
  public final String getUserId() {
    return userId;
  }

  /**
   * {Parse a SessionToken from a ';' delimited string.}
   */
  public final void parse(final String tokenString) {
    if (tokenString != null) {
      String tokenArray[] = tokenString.split(";", -1);
      if (tokenArray.length == 3) {
        token = tokenArray[0];
        userId = tokenArray[1];
        nickname = tokenArray[2];
      }
    }
  }

  /**
   * {Generate a ';' delimited string from the values in the object.}
   *
   * @return a ';' delimited string.
   */
  @Override
  public final String toString() {
    StringBuffer buffer = new StringBuffer();
    if (token != null) {
      buffer.append(token);
    }
    buffer.append(";");
    if (userId != null) {
      buffer.append(userId);
    }
    buffer.append(";");
    if (nickname != null) {
      buffer.append(nickname);
    }
    return buffer.toString();
  }
}
