// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served): the base activity of screens holding a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
