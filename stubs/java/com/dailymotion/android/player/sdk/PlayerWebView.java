// Stand-in for the Dailymotion player SDK (com.dailymotion.dailymotion-sdk-android, not served): a WebView that
// opens the Dailymotion embed page of a video and keeps the player state the app reads.
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class PlayerWebView extends WebView {

  public interface EventListener {
    void onEvent(String event, HashMap<String, String> data);
  }

  private EventListener eventListener;
  private boolean initialized;
  private boolean playWhenReady = true;
  private boolean muted;
  private boolean fullscreenButton;

  public PlayerWebView(Context context) {
    super(context);
  }

  public PlayerWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PlayerWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void initialize(String baseUrl, Map<String, String> queryParameters, Map<String, String> httpHeaders) {
    initialized = true;
    getSettings().setJavaScriptEnabled(true);
  }

  public void setEventListener(EventListener listener) {
    eventListener = listener;
  }

  public void load(String videoId) {
    load(videoId, null);
  }

  public void load(String videoId, Map<String, ?> params) {
    if (!initialized) {
      initialize("https://www.dailymotion.com/embed/", null, null);
    }
    Uri.Builder url = Uri.parse("https://www.dailymotion.com/embed/video/" + videoId).buildUpon()
      .appendQueryParameter("autoplay", playWhenReady ? "1" : "0")
      .appendQueryParameter("mute", muted ? "1" : "0");
    if (params != null) {
      for (Map.Entry<String, ?> param : params.entrySet()) {
        url.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
      }
    }
    loadUrl(url.build().toString());
  }

  /**
   * Only sets the flag that the next load sends as autoplay, whereas the SDK's play tells the
   * running player to play.
   */
  public void play() {
    playWhenReady = true;
  }

  public void pause() {
    playWhenReady = false;
  }

  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  /**
   * Mute and unmute likewise change only the next load's mute parameter, not a video already
   * playing.
   */
  public void mute() {
    muted = true;
  }

  public void unmute() {
    muted = false;
  }

  public void setFullscreenButton(boolean fullscreen) {
    fullscreenButton = fullscreen;
  }

  public void release() {
    loadUrl("about:blank");
  }
}
