/*
 * Stores session and preference values in the newsapp_flag SharedPreferences file: a token, a
 * session type, a user name, a text size and a TV refresh timestamp. Login state depends only on
 * the token being non-empty. Writes go through apply(), which updates the in-memory values at once
 * and persists them in the background, so a read right after a save sees the new value.
 */
package com.pelrolor.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SessionManager {

    private SharedPreferences preferences;

    public SessionManager(Context context) { preferences = context.getSharedPreferences("newsapp_flag", 0); }

    /**
     * Clears every key, including the token, so isLoggedIn becomes false. The size must be read
     * before clear, or the default 13 would be written back instead.
     */
    public void logout() {
        // Save text size value before reset preferences
        int textSizeValue = getFontSize();
        preferences.edit().clear().apply();
        // Save previous text size value
        setFontSize(textSizeValue);
    }

    public void setFontSize(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("TEXT_SIZE_VALUE", value);
        editor.apply();
    }

    public void saveToken(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", value);
        editor.apply();
    }


    public void saveRememberMe(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Type_session", value);
        editor.apply();
    }

    public void saveEmail(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_name", value);
        editor.apply();
    }


    /**
     * Stores the current wall-clock time in milliseconds; getTvProgramCachingTime returns -1 until
     * this is first called.
     */
    public void saveTvProgramCachingTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("tv_refresh", System.currentTimeMillis());
        editor.apply();
    }

    public int getFontSize() {
        return preferences.getInt("TEXT_SIZE_VALUE", 13);
    }

    public String getToken() { return preferences.getString("token", ""); }

    public String getSessionId() { return getToken(); }

    public int getTextSize() { return getFontSize(); }

    public long getTvProgramCachingTime() { return preferences.getLong("tv_refresh", -1); }

    public String getSessionType() {
        return preferences.getString("Type_session", "");
    }

   public String getUserName() {
        return preferences.getString("user_name", "");
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }
}
