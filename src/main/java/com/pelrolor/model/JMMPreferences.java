/*
 * Key names for a preferences file holding login, password, token and remember-me entries.
 */
package com.pelrolor.model;

/**
 * Preferences helper
 * 
 * 
 */
public class JMMPreferences {
  public static String PREF_NAME = "pelrolor.fr preferences";
  public static String PREF_KEY_LOGIN = "login";
  public static String PREF_KEY_PASSWORD = "password";
  public static String PREF_KEY_TOKEN = "token";
  public static String PREF_KEY_REMEMBER_ME = "remember_me";
}
