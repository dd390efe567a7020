/*
 * Keeps one shared set of login, password, token and stay-connected flag in a static instance that
 * callers read through getInstance. The two-argument constructor replaces that shared instance,
 * while the no-argument one does not. resetIdentification swaps in a fresh empty object, which
 * drops any stored credentials and token.
 */
package com.pelrolor.model;

import android.text.TextUtils;

public class Identification {
  private static Identification INSTANCE = null;
  private String mLogin = null;
  private String mPassword = null;
  private String mToken = null;
  private boolean mStayConnected = false;

  public Identification() {

  }

  public Identification(String login, String password) {
    mLogin = login;
    mPassword = password;
    // Registering here means later getInstance calls return these credentials rather than lazily
    // creating an empty object.
    INSTANCE = this;
  }

  public static Identification getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new Identification();
    }
    return INSTANCE;
  }

  /**
   * Re-set Identification to login state
   * 
   * @return the new empty instance
   */
  public static Identification resetIdentification() {
    INSTANCE = new Identification();
    return INSTANCE;
  }

  public String getLogin() {
    return mLogin;
  }

  public void setLogin(String mLogin) {
    this.mLogin = mLogin;
  }

  public String getPassword() {
    return mPassword;
  }

  public void setPassword(String mPassword) {
    this.mPassword = mPassword;
  }

  public String getToken() {
    return mToken;
  }

  /**
   * True only when the token is neither null nor of zero length, as judged by TextUtils.isEmpty.
   */
  public boolean isTokenOk() {
    return !TextUtils.isEmpty(mToken);
  }

  public void setToken(String mToken) {
    this.mToken = mToken;
  }

  public boolean isStayConnected() {
    return mStayConnected;
  }

  public void setStayConnected(boolean mIsConnected) {
    this.mStayConnected = mIsConnected;
  }

}
