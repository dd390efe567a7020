// Stand-in for the YouTube Android Player API (not served): the result of a failed player initialization.
package com.google.android.youtube.player;

/**
 * Only SERVICE_MISSING exists here, while the YouTube API's enum has more results.
 */
public enum YouTubeInitializationResult {
  SERVICE_MISSING
}
