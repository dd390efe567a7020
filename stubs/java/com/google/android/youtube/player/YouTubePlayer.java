// Stand-in for the YouTube Android Player API (not served): the player and its listener types, as the real API nests them.
package com.google.android.youtube.player;

public interface YouTubePlayer {

  void cueVideo(String videoId);

  void play();

  void pause();

  void release();

  void setFullscreen(boolean fullscreen);

  void setOnFullscreenListener(OnFullscreenListener listener);

  void setPlayerStateChangeListener(PlayerStateChangeListener listener);

  interface Provider {
    void initialize(String developerKey, OnInitializedListener listener);
  }

  interface OnInitializedListener {
    void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

    void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
  }

  interface OnFullscreenListener {
    void onFullscreen(boolean isFullscreen);
  }

  interface PlayerStateChangeListener {
    void onLoading();

    void onLoaded(String videoId);

    void onAdStarted();

    void onVideoStarted();

    void onVideoEnded();

    void onError(ErrorReason reason);
  }

  /**
   * Only UNKNOWN exists here, while the YouTube API names many more reasons.
   */
  enum ErrorReason {
    UNKNOWN
  }
}
