/*
 * Shows one article in an Android activity. It loads the ArticleDetail named by the intent from
 * the local database and renders its HTML body in a WebView. Around the body it places a main
 * video player, a column of related videos, related news, comments, and several ad and
 * recommendation slots. Playback is split between three players: one CustomPlayerWebView for the
 * main video, one shared CustomPlayerWebView for related videos whose URL contains
 * NotificationExtras.DAILYMOTION_URL, and one shared YouTubePlayerView for the rest. Each player
 * view is moved between generated slots whose ids are fixed base numbers plus the video index.
 * Scroll, touch, player events and rotation feed a small set of shared flags that decide which
 * player plays, is muted, or fills R.id.youtube_container.
 */
package com.pelrolor.ui.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelrolor.R;
import com.dailymotion.android.player.sdk.PlayerWebView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pelrolor.MorandiniApplication;
import com.pelrolor.global.AppLogger;
import com.pelrolor.global.AppUtils;
import com.pelrolor.global.ConsentManager;
import com.pelrolor.global.NotificationExtras;
import com.pelrolor.model.ArticleDetail;
import com.pelrolor.model.Detail;
import com.pelrolor.model.ResponseComments;
import com.pelrolor.ui.view.CustomButton;
import com.pelrolor.ui.view.CustomLayout;
import com.pelrolor.ui.view.CustomPlayerWebView;
import com.pelrolor.ui.view.CustomTextView;
import com.pelrolor.ui.view.MyScrollView;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.MNGBannerListener;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGFrame;
import com.taboola.android.js.OnRenderListener;
import com.taboola.android.js.TaboolaJs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.adapter.ArticlePagerAdapter;
import app.adapter.CommentListAdapter;
import app.adapter.RelatedArticlesAdapter;

import listener.ArticleScreen;
import listener.CommentActionListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click, refresh, comment-action and YouTube initialization listener, so
 * it passes itself in setClickListeners, bindArticleViews, setupMedia and the adapters it builds.
 */
public class DetailsActivity extends BaseYoutubeActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, ArticleScreen, CommentActionListener,
        YouTubePlayer.OnInitializedListener {

    public static final String TAG = DetailsActivity.class.getSimpleName();

    /**
     * Parent LinearLayout that setupRelatedVideos fills with one generated RelativeLayout slot per
     * related video. applySpecialEdition also recolors it, so bindViews must run before both.
     */
    private LinearLayout relatedContainer;

    /**
     * Plays the first related video of a video article. It is created in setupPlayer with id
     * mainPlayerId and added to playerContainer only in setupMedia's video branch. It moves into
     * R.id.youtube_container for fullscreen and is destroyed in onDestroy.
     */
    private CustomPlayerWebView mainPlayer;

    /**
     * One player shared by every related-video slot whose URL contains
     * NotificationExtras.DAILYMOTION_URL. selectRelatedVideo detaches it from the old slot before
     * it is added under the new index.
     */
    private CustomPlayerWebView relatedPlayer;

    /**
     * Set only from onInitializationSuccess, so it stays null until the asynchronous initialize in
     * setupMedia completes. The cue and playback helpers check it for null first.
     */
    private YouTubePlayer youTubePlayer;

    /**
     * Inflated once in setupMedia without a parent and shared by all non-Dailymotion related
     * slots, the same way relatedPlayer is shared.
     */
    private YouTubePlayerView youTubePlayerView;

    /**
     * True only between a successful initialize call in setupMedia and the first initialization
     * callback, and both callbacks set it back to false. While it is true, onBackPressed does not
     * finish the activity.
     */
    private boolean youTubeReady;

    /**
     * Mirrors the YouTube player's own fullscreen callback, so onBackPressed can leave fullscreen
     * before leaving the screen.
     */
    private boolean youTubeFullscreen;

    /**
     * Created in readIntentArticle and refilled by the layout-param helpers before they size
     * players. setupRelatedVideos, sizePlayerContainer and returnToInline read its widthPixels.
     */
    private DisplayMetrics displayMetrics;

    private RecyclerView recyclerView;

    /**
     * Loaded from the database in readIntentArticle and replaced by onArticleResponse after a
     * refresh. Nearly every method dereferences it, so the intent must name an article the
     * database holds.
     */
    private ArticleDetail article;

    private TextView categoryText;

    private CustomTextView titleText;

    private WebView contentWebView;

    private SwipeRefreshLayout swipeRefresh;

    private ImageView previewImage;

    private View previewOverlay;

    private AudioManager audioManager;

    /**
     * Holds only the most recent Retrofit call, article or comments. The callbacks clear it only
     * when it still points at their own call, and onDestroy cancels whatever it holds.
     */
    private Call request;

    /**
     * Set to 1 when the main player pauses while at least 30% visible, and cleared by the next
     * play event, which also unmutes. While it is 1, the scroll listener keeps the main player
     * paused.
     */
    private int resumeFlag = 0;

    /**
     * delayHandler delays the first YouTube cue; fullscreenHandler delays giving rotation back
     * after fullscreen ends. Both are created lazily and cleared by cancelHandlers.
     */
    private Handler fullscreenHandler, delayHandler;

    /**
     * Becomes 1 when the database's special-edition news has this article's id. buildArticleHtml
     * and the comment adapters read it, so applySpecialEdition must run before bindArticleViews
     * and loadComments.
     */
    private int specialEdition = 0;

    /**
     * Inline home of the main player. sizePlayerContainer sets its width to the display width and
     * its height to 0.432 of that width.
     */
    private ViewGroup playerContainer;

    private MyScrollView scrollView;

    /**
     * True while the main player sits in R.id.youtube_container. The player's fullscreen event
     * toggles it, rotation to landscape can set it, and back clears it.
     */
    private boolean fullscreenMode = false;

    /**
     * The same role for relatedPlayer: true while it is shown in R.id.youtube_container instead of
     * in its slot.
     */
    private boolean inlineFullscreen = false;

    private SolteBexFactory adsFactory;

    private View shareButton;

    /**
     * Index into article.getRelatedVideos() of the slot that currently holds a related player, or
     * -1 when none does. Every id lookup adds it to one of the base numbers below.
     */
    private int selectedIndex = -1;

    /**
     * Set to 1 after the user paused a related player while it was on screen. updatePlaybackState
     * then leaves play and pause alone until the next play event resets it to 0.
     */
    private int wasPaused = 0;

    /**
     * While true, a start event from the related player mutes it, so automatic playback is silent.
     * The first play after a user pause sets it to false, and so does setupMedia for video
     * articles.
     */
    private boolean autoStart = true;

    private WebView taboolaWebView;

    /**
     * 0 while the main player is shown. 1 after showPlayOverlay has covered the main player with
     * the preview image because a related video was chosen in a video article. Rotation and scroll
     * handling both branch on it.
     */
    private int previewState = 0;

    /**
     * Becomes 1 when the user taps the preview to restart the main video. Until then every start
     * event mutes the main player.
     */
    private int userStarted = 0;

    /**
     * Views built for related video i get these ids. For example, index 2 gives container 2002,
     * preview 102, play overlay 402 and player 802. Every findViewById by index relies on these
     * sums.
     */
    private int layoutIdBase      = 2000;   // + index → RelativeLayout container

    private int previewIdBase     = 100;    // + index → preview ImageView

    private int playIdBase        = 400;    // + index → play overlay

    private int playerIdBase      = 800;    // + index → player view

    /**
     * Id given to mainPlayer. showPlayOverlay finds the main player view itself through it.
     */
    private int mainPlayerId      = 100800;

    /**
     * Top system-bar inset in pixels, taken from onApplyWindowInsets. updateUnmuteButton converts
     * it to dp to set the unmute button's top offset.
     */
    private int statusBarTop = 0;

    private boolean mainVideoLoaded = false;

    /**
     * Registered with TaboolaJs for the recommendation web view. Both callbacks ignore the render
     * result.
     */
    OnRenderListener renderListener = new OnRenderListener() {
        @Override
        public void onRenderSuccessful(WebView webView, String s, int i) {
        }

        @Override
        public void onRenderFailed(WebView webView, String s, String s1) {
        }
    };

    /**
     * Fullscreen params for landscape: the width comes from fullWidthPlayerParams, and an edge
     * rule comes from the display rotation. ROTATION_90 aligns left, ROTATION_270 aligns right,
     * and any other rotation adds no horizontal rule.
     */
    private RelativeLayout.LayoutParams rotatedPlayerParams() {
        RelativeLayout.LayoutParams lp = fullWidthPlayerParams();
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (rotation == Surface.ROTATION_270) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        return lp;
    }

    /**
     * Fullscreen params for portrait, pinned to the top of R.id.youtube_container. With soft keys
     * the height is a pixel value from freshly read display metrics; otherwise both sides match
     * the parent.
     */
    private RelativeLayout.LayoutParams fullPlayerParams() {
        RelativeLayout.LayoutParams lp;
        if (CustomLayout.hasSoftKeys()) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = 0;
            int height = displayMetrics.heightPixels + width;
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return lp;
    }

    /**
     * Moves the selection to slot i. If a slot was already selected, its play icon and preview
     * image are shown again and the player it held is detached. The caller then adds the right
     * player to the new slot.
     */
    private void selectRelatedVideo(int i) {
        if (selectedIndex !=-1) {
            int pi = playIdBase + selectedIndex;
            findViewById(pi).setVisibility(View.VISIBLE);

            // Show overlay preview
            int ii = previewIdBase + selectedIndex;
            findViewById(ii).setVisibility(View.VISIBLE);

            // The URL tested is the old slot's, because the player to detach is the one that was
            // in that slot.
            if (article.getRelatedVideos() != null && article.getRelatedVideos().size() > 0 && article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL))
                detachFromParent(relatedPlayer);
            else
                detachFromParent(youTubePlayerView);
            selectedIndex =i;
        } else
            selectedIndex = i;
    }

    /**
     * Overwrites request with the article call. articleCallback stops the refresh spinner and
     * hands the result to onArticleResponse.
     */
    private void refreshArticle() {
        request = getApiService().getArticle(article.getNid());
        request.enqueue(articleCallback());
    }

    /**
     * Used for non-video articles. It puts a player into slot 0 straight away so the first related
     * video is ready without a tap. It mutes that player and the music stream, so automatic
     * playback makes no sound.
     */
    private void startFirstRelatedVideo(){
        if (article.getRelatedVideos()!=null && article.getRelatedVideos().size() > 0) {
            selectedIndex = 0;

            // Determine player type and inject the corresponding view
            if (article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                try {
                    // The player takes id playerIdBase + 0 = 800, so updatePlaybackState can find
                    // it by index.
                    relatedPlayer.setId(playerIdBase + selectedIndex);
                    ((RelativeLayout) findViewById(layoutIdBase + selectedIndex)).addView(relatedPlayer);

                    loadVideo(relatedPlayer,article.getRelatedVideos().get(selectedIndex).getId());

                    relatedPlayer.mute();

                    // This mutes the whole STREAM_MUSIC stream, not just this player.
                    // onPlayerEvent, the fullscreen moves, a tap on a slot and the volume keys
                    // unmute it again.
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        try {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        } catch (Exception e) {
                            AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    AppLogger.log(TAG, "Exception in loading video" + e.getMessage());
                }
            } else {
                youTubePlayerView.setId(playerIdBase + selectedIndex);
                ((RelativeLayout) findViewById(layoutIdBase + selectedIndex)).addView(youTubePlayerView);

                // The cue waits 1500 ms so the asynchronous initialize from setupMedia can deliver
                // youTubePlayer; if it has not, cueYouTubeVideo does nothing. The runnable reads
                // selectedIndex when it runs, so a tap on another slot within 1500 ms changes
                // which video is cued.
                delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            try {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                            } catch (Exception e) {
                                AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                            }
                        }
                        try {
                            cueYouTubeVideo(article.getRelatedVideos().get(selectedIndex).getId());
                        }catch (Exception ex){
                            AppLogger.logError(TAG, ex.toString());
                        }

                    }
                }, 1500);
            }

            // Hide overlay
            findViewById(playIdBase + selectedIndex).setVisibility(View.GONE);
            findViewById(previewIdBase + selectedIndex).setVisibility(View.GONE);
        }

    }

    /**
     * Drops every pending runnable, including the delayed YouTube cue and the orientation resets,
     * so none of them runs against the players that onDestroy releases next.
     */
    private void cancelHandlers(){
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (fullscreenHandler != null) {
            fullscreenHandler.removeCallbacksAndMessages(null);
            fullscreenHandler = null;
        }
    }

    /**
     * Wraps the article HTML in inline CSS and a body style, with the font size taken from the
     * config manager in px. The color is the resource color with alpha masked off, printed as
     * lowercase hex without zero padding: 0xFF1A2B3C gives 1a2b3c, and 0xFF00AB12 gives ab12.
     */
    @NonNull
    private String buildArticleHtml() {
        String styleCss =
                "<style> a{color: #BC1327} @font-face { font-family:'HelveticaNeue'; src: url('HelveticaNeue.ttf');} </style> "
                        + "<style>img{display: inline;height: auto;max-width: 100%;}</style>"
                        + "<script async=\"\" src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>";

        // For the special edition the title turns white here. bindArticleViews applies
        // titleColor() just before it calls this method, so this later color wins.
        int contentColor;
        if (specialEdition == 1) {
            contentColor = ContextCompat.getColor(this, R.color.colorAccent);
            titleText.setTextColor(Color.WHITE);
        } else {
            contentColor = ContextCompat.getColor(this, R.color.contentText);
        }
        return styleCss + "<body style='margin:0;padding:0;width:100%;color: "
                + Integer.toHexString(contentColor & 0x00ffffff)
                + ";font-size:" + getConfigManager().getFontSize() + "px;'>"
                + "<font face='HelveticaNeue'>" + article.getContent() + "</font>"
                + "</body>";
    }

    /**
     * Detaches the main player from its current parent without destroying it, so setupMedia can
     * add it to playerContainer again.
     */
    private void removeMainPlayer(){
        if (mainPlayer != null) {
            ViewGroup vg = (ViewGroup) (mainPlayer.getParent());
            if (vg != null) {
                vg.removeView(mainPlayer);
            }
        }
    }

    private void cancelRequest(){
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    /**
     * Null-safe removal of a view from its parent. Every re-parenting calls it first, because
     * addView throws IllegalStateException for a view that still has a parent.
     */
    private void detachFromParent(View v) {
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
    }

    /**
     * Creates relatedPlayer and one clickable slot per related video, each with a preview image
     * and a centered play icon. On a 1080 px phone the slot and player height is (int)(1080 ×
     * 0.556) = 600. On a 1600 px tablet the slot is 1600 − 335 = 1265 wide and 1600 / 2 + 25 = 825
     * high.
     */
    private void setupRelatedVideos(){
        RelativeLayout.LayoutParams parentParams;
        if (AppUtils.isTablet(this)) {
            parentParams = new RelativeLayout.LayoutParams(displayMetrics.widthPixels - 335, displayMetrics.widthPixels / 2 + 25);
            parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            parentParams = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) (displayMetrics.widthPixels * 0.556));
            parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        // Shared player and preview ImageView params
        RelativeLayout.LayoutParams playerParams;

        relatedPlayer = new CustomPlayerWebView(this);

        if (AppUtils.isTablet(this)) {
            playerParams = new RelativeLayout.LayoutParams(MATCH_PARENT, displayMetrics.widthPixels / 2 + 25);
        } else {
            playerParams = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) (displayMetrics.widthPixels * 0.556));
        }
        relatedPlayer.setLayoutParams(playerParams);
        // The same LayoutParams instance also sizes every preview image below. Later
        // setLayoutParams calls with new objects, as in returnToInline, leave the others
        // unchanged.
        youTubePlayerView.setLayoutParams(playerParams); //share the same set.
        relatedPlayer.setEventListener(playerEventBridge());

        // Video articles already show the first video in the main player
        int startIndex = article.isVideo() ? 1 : 0;

        // With startIndex 1, no slot is created for index 0, so no view carries the index-0 ids in
        // a video article.
        if (article.getRelatedVideos() != null) {
            for (int i = startIndex; i < article.getRelatedVideos().size(); i++) {

                RelativeLayout parentLayout = new RelativeLayout(this);
                // The tag stores the index, and the click handler reads it from the clicked view
                // rather than from the loop variable.
                parentLayout.setTag(i);
                parentLayout.setId(layoutIdBase + i);
                parentLayout.setPadding(0,25,0,25);
                parentLayout.setLayoutParams(parentParams);

                ImageView previewImage = new ImageView(this);
                previewImage.setLayoutParams(playerParams);
                previewImage.setId(previewIdBase + i);

                if (article.getRelatedVideos().get(i).getPreview() != null) {
                    // A preview URL equal to the bare scheme string is treated like a missing
                    // preview and gets the placeholder drawable.
                    if (!article.getRelatedVideos().get(i).getPreview().getUrl().equals("https://")) {
                        getPicasso().load(article.getRelatedVideos().get(i).getPreview().getUrl())
                                .placeholder(R.drawable.background_rect)
                                .fit()
                                .centerCrop()
                                .into(previewImage);
                    } else {
                        getPicasso().load(R.drawable.background_rect)
                                .fit()
                                .centerCrop()
                                .into(previewImage);
                    }
                } else {
                    getPicasso().load(R.drawable.background_rect)
                            .fit()
                            .centerCrop()
                            .into(previewImage);
                }

                RelativeLayout.LayoutParams playPositionParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                playPositionParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                ImageView playImage = new ImageView(this);
                playImage.setLayoutParams(playPositionParams);
                playImage.setImageResource(R.drawable.ic_play_overlay);
                playImage.setId(playIdBase + i);

                parentLayout.addView(previewImage);
                parentLayout.addView(playImage);

                // The slot must already be in the hierarchy for the findViewById below to find it
                // by id.
                relatedContainer.addView(parentLayout);

                ((RelativeLayout) findViewById(layoutIdBase + i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectRelatedVideo frees the previous slot and stores this index in
                        // selectedIndex before the player is placed.
                        final int videoIndex = (int) view.getTag();
                        selectRelatedVideo(videoIndex);

                        // In a video article, choosing a related video covers and pauses the main
                        // player through showPlayOverlay.
                        if (article.isVideo()) {
                            showPlayOverlay();
                        }

                        // Determine player type and inject the corresponding view
                        if (article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                            try {
                                relatedPlayer.setId(playerIdBase + selectedIndex);

                                // A tap counts as a user choice, so the player is loaded unmuted.
                                // The music stream is unmuted too in case startFirstRelatedVideo
                                // muted it.
                                loadVideo(relatedPlayer,article.getRelatedVideos().get(selectedIndex).getId());

                                relatedPlayer.unmute();

                                if (audioManager != null) {
                                    try {
                                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                    } catch (Exception e) {
                                        AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                                    }
                                }
                                ((RelativeLayout) findViewById(layoutIdBase + selectedIndex)).addView(relatedPlayer);
                            } catch (Exception e) {
                                AppLogger.log(TAG, "Exception in loading video" + e.getMessage());
                            }
                        } else {
                            // The view is added before the cue. loadYouTubeVideo only cues, so
                            // playback waits for updatePlaybackState or the user.
                            youTubePlayerView.setId(playerIdBase + videoIndex);
                            ((RelativeLayout) findViewById(layoutIdBase + selectedIndex)).addView(youTubePlayerView);

                            try {
                                loadYouTubeVideo(article.getRelatedVideos().get(selectedIndex).getId());
                            }catch (Exception ex){
                                AppLogger.logError(TAG, ex.toString());
                            }

                            if (audioManager != null) {
                                try {
                                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                } catch (Exception e) {
                                    AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                                }
                            }
                        }

                        // Hide overlay after selection
                        findViewById(playIdBase + selectedIndex).setVisibility(View.GONE);
                        findViewById(previewIdBase + selectedIndex).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Cues without playing and installs a fullscreen listener. The listener records the state for
     * onBackPressed and unmutes the music stream on entering fullscreen. Does nothing while
     * youTubePlayer is still null.
     */
    private void cueYouTubeVideo(String id){
        if (youTubePlayer != null) {
            youTubePlayer.cueVideo(id);
            youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullScreen) {
                    youTubeFullscreen = isFullScreen;

                    if (isFullScreen && audioManager != null) {
                        // Allow audio in fullscreen YouTube
                        try {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        } catch (Exception e) {
                            AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Landscape handling for related videos. A related player already in inline fullscreen is
     * moved again so the params fit the new rotation. One that is on screen goes fullscreen, and
     * one scrolled away forces portrait. YouTube slots use the player's own fullscreen and unmute
     * the stream. Nothing happens while selectedIndex is -1.
     */
    private void handleVideoRotation(){
        if (article.getRelatedVideos() != null && selectedIndex != -1 && article.getRelatedVideos().get(selectedIndex) != null && article.getRelatedVideos().get(selectedIndex).getUrl() != null) {
            if (article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                if (inlineFullscreen) {
                    moveToFullscreen(relatedPlayer);
                } else {
                    CustomPlayerWebView player = findViewById(playerIdBase + selectedIndex);
                    if (isViewVisible(player)) {
                        inlineFullscreen = true;
                        relatedPlayer.setFullscreenButton(true);
                        moveToFullscreen(relatedPlayer);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } else {
                if (youTubePlayer != null)
                    youTubePlayer.setFullscreen(true);

                if (audioManager != null) {
                    try {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    } catch (Exception e) {
                        AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Undoes the registerWebView done in loadTaboola. It is skipped when loadTaboola never
     * assigned the web view.
     */
    private void unregisterTaboola(){
        if (taboolaWebView != null) {
            TaboolaJs.getInstance().unregisterWebView(taboolaWebView);
        }
    }

    /**
     * Portrait handling for related videos. A related player in inline fullscreen is re-added to
     * R.id.youtube_container with portrait params, so it stays fullscreen after the turn. A
     * YouTube slot leaves its own fullscreen.
     */
    private void restoreInlinePlayer(){
        if (article.getRelatedVideos() != null && article.getRelatedVideos().size() > 0 && article.getRelatedVideos().get(selectedIndex) != null && article.getRelatedVideos().get(selectedIndex).getUrl() != null) {
            if (article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                if (inlineFullscreen) {
                    detachFromParent(relatedPlayer);
                    relatedPlayer.setLayoutParams(fullPlayerParams());
                    ((RelativeLayout) findViewById(R.id.youtube_container)).addView(relatedPlayer);
                }
            } else if (youTubePlayer != null) {
                youTubePlayer.setFullscreen(false);
            }
        }
    }

    /**
     * Clears the event listener first so no callback reaches the activity during teardown. It then
     * detaches, destroys and nulls the player.
     */
    private void releaseMainPlayer(){
        if (mainPlayer != null) {
            mainPlayer.setEventListener(null);
            removeMainPlayer();
            mainPlayer.destroy();
            mainPlayer = null;
        }
    }

    /**
     * Shows the article's first principal image in the preview view. With no images, the view
     * keeps what the layout gives it.
     */
    private void loadPreviewImage(){
        if (!article.getImages().isEmpty())
            getPicasso().load(article.getImages().get(0).getImagePrincipal())
                    .placeholder(R.drawable.background_rect)
                    .fit()
                    .centerCrop()
                    .into(previewImage);
    }

    /**
     * With soft keys the width is the current display width in pixels and the height matches the
     * parent; otherwise both match the parent.
     */
    private RelativeLayout.LayoutParams fullWidthPlayerParams() {
        RelativeLayout.LayoutParams lp;
        if (CustomLayout.hasSoftKeys()) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = 0;
            lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels + width,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        return lp;
    }

    /**
     * Pauses the main player before opening CommentActivity with the article id and its comment
     * count.
     */
    private void openComments() {
        if (mainPlayer != null) {
            mainPlayer.onPause();
        }

        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("ARTICLE_ID", article.getNid());
        intent.putExtra("KEY_ARTICLE_NB_COMMENT", (article.getCommentsCount()));
        startActivity(intent);
    }

    /**
     * Applies the same soft-key rule as fullPlayerParams to the ConstraintLayout root container.
     */
    private ConstraintLayout.LayoutParams containerParams() {
        if (CustomLayout.hasSoftKeys()) {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int padding = 0;
            int height = displayMetrics.heightPixels + padding;
            return new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            return new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Hides the share button until onResume shows it again, pauses the main player, then opens
     * ShareActivity with the title and canonical URL.
     */
    private void openShare() {
        shareButton.setVisibility(View.GONE);
        if (mainPlayer != null) {
            mainPlayer.onPause();
        }
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("ARTICLE_TITLE", article.getTitle());
        intent.putExtra("ARTICLE_URL", article.getCanonicalUrl());
        // The image is passed only when the article has one, as loadPreviewImage checks.
        if (!article.getImages().isEmpty())
            intent.putExtra("ARTICLE_IMAGE", article.getImages().get(0).getImagePrincipal());
        startActivity(intent);
    }

    /**
     * Updates playback state and orientation based on which video
     * player is currently visible within the ScrollView.
     */
    private void updatePlaybackState() {
        // wasPaused == 1 means the user paused a visible related player, so automatic play and
        // pause are skipped. The orientation part below still runs.
        if (wasPaused != 1) {
            // The size check guards the get below. Both callers in setupScrollListeners have
            // already ruled out a null list.
            if (article.getRelatedVideos().size() > 0 && selectedIndex!= -1) {
                if (article.getRelatedVideos().get(selectedIndex).getUrl().contains("dailymotion")) {
                    if (isViewVisible(findViewById(playerIdBase + selectedIndex))) {
                        if (findViewById(playerIdBase + selectedIndex) != null) {
                            ((CustomPlayerWebView) findViewById(playerIdBase + selectedIndex)).play();
                        }
                    } else {
                        if (findViewById(playerIdBase + selectedIndex) != null) {
                            ((CustomPlayerWebView) findViewById(playerIdBase + selectedIndex)).pause();
                        }
                    }
                } else {
                    // If the YouTube player is in an unusable state, play and pause throw
                    // IllegalStateException. It is logged and ignored, so scrolling continues.
                    if (isViewVisible(youTubePlayerView)) {
                        if (youTubePlayer != null) {
                            try {
                                youTubePlayer.play();
                            } catch (IllegalStateException e) {
                                Log.e("IllegalStateException", e.toString());
                            }
                        }
                    } else {
                        if (youTubePlayer != null) {
                            try {
                                youTubePlayer.pause();
                            } catch (IllegalStateException e) {
                                Log.e("IllegalStateException", e.toString());
                            }
                        }
                    }
                }
            }
        }

        // Rotation is left to the user only while the selected player is on screen, and forced to
        // portrait otherwise. Turning the device therefore only enlarges a visible video.
        if(selectedIndex!= -1) {
            if (article.getRelatedVideos().get(selectedIndex).getUrl().contains("dailymotion")) {
                if (isViewVisible(findViewById(playerIdBase + selectedIndex))) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                if (isViewVisible(youTubePlayerView)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Acts only while previewState is 0 and sets it to 1. It hides and pauses the main player view
     * and shows the article image over it. Tapping the image reloads the first related video into
     * the main player, unmutes and plays it, and releases the selected related slot.
     */
    private void showPlayOverlay(){
        if (previewState == 0) {
            previewState = 1;
            View overlay = findViewById(mainPlayerId);
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
            }

            if (!article.getImages().isEmpty())
                getPicasso().load(article.getImages().get(0).getImagePrincipal())
                        .placeholder(R.drawable.background_rect)
                        .fit()
                        .centerCrop()
                        .into(previewImage);

            previewOverlay.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            mainPlayer.pause();
            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previewState = 0;
                    userStarted = 1;
                    if (overlay != null)
                        overlay.setVisibility(View.VISIBLE);

                    try {
                        loadVideo(mainPlayer,article.getRelatedVideos().get(0).getId());
                        mainPlayer.unmute();
                        mainPlayer.play();
                        previewOverlay.setVisibility(View.GONE);
                        previewImage.setVisibility(View.GONE);
                        // Selecting the same index restores that slot's overlay and detaches its
                        // player. The selection is then cleared to -1.
                        selectRelatedVideo(selectedIndex);
                        selectedIndex = -1;
                    } catch (Exception par) {
                        AppLogger.log(TAG, "Exception in loading video " + par.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Moves the main player into R.id.youtube_container with landscape or portrait fullscreen
     * params, and unmutes both the player and the music stream. Callers set fullscreenMode first;
     * the button state follows it.
     */
    private void enterFullscreen() {
        mainPlayer.setFullscreenButton(fullscreenMode);
        detachFromParent(mainPlayer);

        // Allow audio in fullscreen
        if (audioManager != null) {
            try {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception e) {
                AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
            }
        }

        mainPlayer.unmute();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainPlayer.setLayoutParams(rotatedPlayerParams());
        } else {
            mainPlayer.setLayoutParams(fullPlayerParams());
        }

        ((RelativeLayout) findViewById(R.id.youtube_container)).addView(mainPlayer);
        ((RelativeLayout) findViewById(R.id.youtube_container)).setVisibility(View.VISIBLE);
    }

    /**
     * Puts relatedPlayer back into slot selectedIndex at inline size, e.g. (int)(1080 × 0.432) =
     * 466 px high on a 1080 px phone. It hides R.id.youtube_container and forces portrait if still
     * in landscape. After 1500 ms, rotation returns to the user setting so the forced portrait
     * does not stick.
     */
    private void returnToInline() {
        detachFromParent(relatedPlayer);

        ((RelativeLayout) findViewById(R.id.youtube_container)).setVisibility(View.GONE);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams playerParams;
        if (AppUtils.isTablet(this)) {
            playerParams = new RelativeLayout.LayoutParams(MATCH_PARENT, displayMetrics.widthPixels / 2);
        } else {
            playerParams = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) (displayMetrics.widthPixels * 0.432));
        }
        playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        relatedPlayer.setLayoutParams(playerParams);
        ((RelativeLayout) findViewById(layoutIdBase + selectedIndex)).addView(relatedPlayer);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Give the orientation back to the user after a delay
        if (fullscreenHandler == null) {
            fullscreenHandler = new Handler();
        }
        fullscreenHandler.postDelayed(() -> lockLandscapeDelayed(), 1500);
    }

    /**
     * The related-player counterpart of enterFullscreen. It leaves the fullscreen button alone;
     * callers set it themselves.
     */
    private void moveToFullscreen(CustomPlayerWebView player) {
        detachFromParent(player);

        if (audioManager != null) {
            try {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception e) {
                AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
            }
        }

        player.unmute();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            player.setLayoutParams(rotatedPlayerParams());
        } else {
            player.setLayoutParams(fullPlayerParams());
        }

        ((RelativeLayout) findViewById(R.id.youtube_container)).addView(player);
        ((RelativeLayout) findViewById(R.id.youtube_container)).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the main player from R.id.youtube_container to playerContainer, sized to that
     * container's current height. It forces portrait if needed and returns rotation to the user
     * after 1500 ms. The root container's params are reset in a posted runnable, so they apply on
     * a later main-thread pass.
     */
    private void showMainPlayerFullscreen() {
        if (mainPlayer != null) {
            mainPlayer.setFullscreenButton(fullscreenMode);
            detachFromParent(mainPlayer);

            ((RelativeLayout) findViewById(R.id.youtube_container)).setVisibility(View.GONE);
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(MATCH_PARENT, playerContainer.getHeight());
            playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            mainPlayer.setLayoutParams(playerParams);
            playerContainer.addView(mainPlayer);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Give the orientation back to the user after a delay
            if (fullscreenHandler == null) {
                fullscreenHandler = new Handler();
            }
            DetailsActivity activity = this;
            fullscreenHandler.postDelayed(() -> activity.lockLandscape(), 1500);
            findViewById(R.id.container).post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.container).setLayoutParams(containerParams());
                }
            });
        }
    }

    /**
     * Hides the list and spinner and shows the retry button. Its click goes through onClick back
     * to loadComments.
     */
    private void showNoComments() {
        findViewById(R.id.recycler_view).setVisibility(View.GONE);
        findViewById(R.id.loading_container).setVisibility(View.GONE);
        findViewById(R.id.snack_retry_btn).setVisibility(View.VISIBLE);
    }

    /**
     * Initializes the shared YouTube view, then lays out players from the article. A video article
     * whose first URL contains NotificationExtras.DAILYMOTION_URL gets the main player inline,
     * loaded on the first insets dispatch. A non-video article gets a slot per video and starts
     * slot 0. A video article builds slots from index 1, only with two or more videos. A null list
     * shows the article image; an empty list shows neither.
     */
    private void setupMedia() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // R.id.layout supplies only the layout params. With attachToRoot false the view has no
        // parent until a slot adds it.
        youTubePlayerView = (YouTubePlayerView) inflater.inflate(R.layout.youtube_view, (ViewGroup) findViewById(R.id.layout), false);
        try {
            // initialize reports back asynchronously to onInitializationSuccess or
            // onInitializationFailure on this activity. An IllegalStateException here leaves
            // youTubeReady false.
            youTubePlayerView.initialize(getString(R.string.youtube_api), this);
            youTubeReady = true;
        } catch (IllegalStateException e) {
            youTubeReady = false;
            AppLogger.log(TAG, e.getMessage());
        }

        if (article.getRelatedVideos() != null) {
            if (article.getRelatedVideos().size() > 0) {
                if (article.isVideo()) {
                    AppUtils.trackScreen(this, "/Video/" + article.getTitle());
                    // Use CustomPlayerWebView for video content
                    if (article.getRelatedVideos().get(0).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                        try {
                            playerContainer.addView(mainPlayer);
                            DetailsActivity activity = this;
                            // The inset listener calls onApplyWindowInsets, which records the top
                            // inset and triggers the one-time load of the main video.
                            ViewCompat.setOnApplyWindowInsetsListener(mainPlayer, (view, insets) -> activity.onApplyWindowInsets(view, insets));
                            // Rotation is left to the user so that turning the device can take the
                            // main video fullscreen in onConfigurationChanged.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                            mainPlayer.setEventListener(playerEventListener());

                            MyScrollView sv = findViewById(R.id.scrollView);
                            // Only this branch registers the scroll listener, which plays or
                            // pauses the main player as it scrolls in and out of view.
                            sv.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener());

                        } catch (Exception par) {
                            AppLogger.log(TAG, "Exception in loading video " + par.getMessage());
                        }
                    }

                } else {
                    AppUtils.trackScreen(this, "/Article/" + article.getTitle());
                    loadPreviewImage();
                }
                if (article.isVideo()) {
                    // With autoStart false, start events from relatedPlayer no longer mute it in
                    // video articles.
                    autoStart = false;
                    if (article.getRelatedVideos().size() > 1) {
                        setupRelatedVideos();
                    }
                } else {
                    if (article.getRelatedVideos().size() > 0) {
                        setupRelatedVideos();
                        startFirstRelatedVideo();
                    }
                }

            }
        } else {
            loadPreviewImage();
        }
    }

    /**
     * Builds the ad parameters map for the player: the GDPR consent string and,
     * when known, the advertising id, URL-encoded under the ads_params key.
     */
    private Map<String, Object> buildAdParams(String tcString) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            // With consent string T and advertising id G, the raw text is
            // gdpr_consent=T&ads_device_id=G. URLEncoder turns it into
            // gdpr_consent%3DT%26ads_device_id%3DG, stored as a single value under ads_params.
            String adParams = "gdpr_consent=" + tcString;

            String gaid = MorandiniApplication.getInstance().getAdId();
            if (!TextUtils.isEmpty(gaid)) {
                adParams += "&ads_device_id=" + gaid;
            }

            String adParamsUrl = URLEncoder.encode(adParams, "UTF-8");
            AppLogger.log(TAG, "url= " + adParamsUrl);
            params.put("ads_params", adParamsUrl);
        } catch (UnsupportedEncodingException e) {
            AppLogger.log(TAG, e.toString());
        }
        return params;
    }

    /**
     * Hides the scrollbars, enables JavaScript and installs a chrome client that keeps the default
     * alert handling.
     */
    private void configureTaboolaWebView(){
        taboolaWebView.setVerticalScrollBarEnabled(false);
        taboolaWebView.setHorizontalScrollBarEnabled(false);
        taboolaWebView.getSettings().setJavaScriptEnabled(true);

        taboolaWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Actions other than move, such as taps, are not consumed, so links inside the widget
        // still respond.
        taboolaWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow move events so the web view itself does not scroll
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    private void loadTaboola(){
        taboolaWebView = findViewById(R.id.taboola_webView);
        configureTaboolaWebView();

        TaboolaJs.getInstance().registerWebView(taboolaWebView);
        TaboolaJs.getInstance().setOnRenderListener(taboolaWebView, renderListener);

        String contentaBoolaData = AppUtils.readAsset(DetailsActivity.this, "content_html.html");
        taboolaWebView.loadDataWithBaseURL("file:///android_asset/www/", contentaBoolaData, "text/html", "UTF-8", "");
    }

    /**
     * Shows the side ad web view only when the network is available, loading a tablet or phone
     * page chosen by R.bool.is_tablet. Without a network the view is hidden.
     */
    private void loadSideAd(){
        WebView sideAd = findViewById(R.id.ad_side);
        if (isNetworkAvailable()) {
            sideAd.setVisibility(View.VISIBLE);
            String src;
            if (getResources().getBoolean(R.bool.is_tablet))
                src = "https://creative.mng-ads.com/direct/40/40-2.html";
            else
                src = "https://creative.mng-ads.com/direct/42/42-2.html";
            sideAd.loadUrl(src);
            configureAdWebView(sideAd);
        } else {
            sideAd.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the stored special-edition news id with this article's nid. On a match,
     * specialEdition becomes 1 and the main containers switch to the dark palette.
     */
    private void applySpecialEdition(){
        // Special edition styling
        if (MorandiniApplication.getInstance().getDataBaseManager().getSpecialEditionNews() != null &&
                MorandiniApplication.getInstance().getDataBaseManager().getSpecialEditionNews().getId().equals(article.getNid())) {
            specialEdition = 1;
            findViewById(R.id.container).setBackgroundColor(ContextCompat.getColor(this, R.color.darkGray));
            findViewById(R.id.relmain).setBackgroundColor(ContextCompat.getColor(this, R.color.darkGray));
            findViewById(R.id.ll_related_morandini).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            findViewById(R.id.webTV).setBackgroundColor(ContextCompat.getColor(this, R.color.darkGray));
            relatedContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.darkGray));
            ((TextView) findViewById(R.id.nr_content)).setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    /**
     * Requests a banner for placement /<ad path>/banner, in leaderboard size on tablets and banner
     * size on phones. A loaded view is appended to R.id.ll_banner_ad; a failure leaves the
     * container empty.
     */
    private void loadBannerAd(){
        final LinearLayout bannerContainer = findViewById(R.id.ll_banner_ad);
        adsFactory = new SolteBexFactory(this);
        adsFactory.setPlacementId(String.format("/%s/banner", AppUtils.getAdPath(DetailsActivity.this)));
        MNGFrame size;
        if (getResources().getBoolean(R.bool.is_tablet))
            size = MNGAdSize.MNG_DYNAMIC_LEADERBOARD;
        else
            size = MNGAdSize.MNG_DYNAMIC_BANNER;
        adsFactory.loadBanner(size);
        adsFactory.setBannerListener(new MNGBannerListener() {
            @Override
            public void bannerDidFail(Exception e) {
            }

            @Override
            public void bannerDidLoad(View view, int i) {
                bannerContainer.addView(view);
            }

            @Override
            public void bannerResize(MNGFrame mngFrame) {

            }
        });
    }

    /**
     * Shows the spinner and an empty adapter at once, then overwrites request with the comments
     * call. commentsCallback swaps in the real list or shows the retry state.
     */
    private void loadComments() {

        findViewById(R.id.loading_container).setVisibility(View.VISIBLE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Set adapter to comments
        recyclerView.setAdapter(new CommentListAdapter(new ArrayList<>(), this, this, specialEdition));
        request = getApiService().getComments(article.getNid());
        request.enqueue(commentsCallback());
    }

    /**
     * Fills the header and body from article. It runs in onCreate and again after each successful
     * refresh, so each run resets the listeners and reloads the body web view.
     */
    private void bindArticleViews(){
        if (article != null)
            titleText.setText(article.getTitle());
        int color = titleColor();
        titleText.setTextColor(color);

        TextView nbrCommentsText = findViewById(R.id.tv_comment_number);
        TextView nbrCommentsText_ABS = findViewById(R.id.tv_comment_number_ABS);
        TextView nrhit = findViewById(R.id.nr_hit);
        TextView txtHour = findViewById(R.id.hour);
        SwipeRefreshLayout swr = findViewById(R.id.swr_fs);
        TextView date = findViewById(R.id.tv_date);

        // The second line holds the first three letters of the uppercased day name, so a day
        // formatted as Monday shows MON under the date.
        date.setText(AppUtils.formatDate(article.getPublicationDate()) + "\n" + AppUtils.formatDayName(article.getPublicationDate()).toUpperCase().substring(0, 3));
        nrhit.setText(article.getViewsCount());
        nbrCommentsText.setText(article.getCommentsCount());
        nbrCommentsText_ABS.setText(article.getCommentsCount());
        txtHour.setText(AppUtils.formatTime(article.getPublicationDate()));

        swr.setColorSchemeResources(R.color.swipeRefresh);
        swr.setOnRefreshListener(this);


        categoryText.setText(article.getCategory());
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swallow move events so the web view itself does not scroll
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.loadDataWithBaseURL("file:///android_asset/www/", buildArticleHtml(), "text/html; charset=utf-8", "UTF-8", null);
        contentWebView.setWebChromeClient(new WebChromeClient());
        // Installed after the load call, it handles link clicks in the body and keeps every one of
        // them inside the app.
        contentWebView.setWebViewClient(webViewClient());
    }

    /**
     * Loads the article named by the details_id extra from the local database. It also prepares
     * audioManager and displayMetrics, which the player code reads later.
     */
    private void readIntentArticle() {
        String id = getIntent().getStringExtra("details_id");
        article = getDatabaseManager().getArticleDetail(id);

        // default text size
        if (getConfigManager().getFontSize() == 0) {
            getConfigManager().setFontSize(13);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * All four buttons route to onClick, which switches on the view id.
     */
    private void setClickListeners(){
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_comment_add).setOnClickListener(this);
        findViewById(R.id.imageViewShare).setOnClickListener(this);
        findViewById(R.id.snack_retry_btn).setOnClickListener(this);
    }

    /**
     * Same rule as loadSideAd, for the lower ad slot.
     */
    private void loadLowerAd(){
        WebView adWebView = findViewById(R.id.ad_lower);
        if (isNetworkAvailable()) {
            adWebView.setVisibility(View.VISIBLE);
            String src;
            if (getResources().getBoolean(R.bool.is_tablet))
                src = "https://creative.mng-ads.com/direct/39/39-2.html";
            else
                src = "https://creative.mng-ads.com/direct/41/41-2.html";
            adWebView.loadUrl(src);
            configureAdWebView(adWebView);
        } else {
            adWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the related-news block when the list is empty. Tablets use a horizontal RecyclerView;
     * phones use a ViewPager with 40 dp side padding and a third of that between pages. If 40 dp
     * is 120 px, the gap is 40 px. setClipToPadding(false) lets the neighbouring pages show in the
     * padding.
     */
    private void setupRelatedNews(){
        if (article.getRelatedNews().size() == 0) {
            findViewById(R.id.ll_related_morandini).setVisibility(View.GONE);
        } else {
            int pageMargin = (int) AppUtils.dpToPx(40, this);
            if (AppUtils.isTablet(getBaseContext())) {
                RecyclerView relatedList = findViewById(R.id.related_list);
                RecyclerView.LayoutManager rManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
                relatedList.setLayoutManager(rManager);
                RelatedArticlesAdapter mAdapter = new RelatedArticlesAdapter(this, article.getRelatedNews(), this);
                relatedList.setAdapter(mAdapter);
                relatedList.setPadding(pageMargin, 0, pageMargin, 0);
                relatedList.setVisibility(View.VISIBLE);
            } else {
                ViewPager relatedViewPager = findViewById(R.id.view_pager);
                ArticlePagerAdapter adapter = new ArticlePagerAdapter(this, article.getRelatedNews(), this);
                relatedViewPager.setClipToPadding(false);
                relatedViewPager.setPageMargin(pageMargin / 3);
                relatedViewPager.setPadding(pageMargin, 0, pageMargin, 0);
                relatedViewPager.setAdapter(adapter);
                relatedViewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets up a touch listener and a {@link MyScrollView.OnScrollStoppedListener}
     * on the ScrollView to toggle the share and back buttons and sync playback state
     * with visible video players.
     */
    private void setupScrollListeners(){
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                findViewById(R.id.imageViewShare).setVisibility(View.GONE);
                findViewById(R.id.back).setVisibility(View.GONE);
                if (article.getRelatedVideos() != null && article.getRelatedVideos().size() > 0)
                    updatePlaybackState();
                // On finger lift the scroll view's scroller task starts, which leads to
                // onScrollStopped and brings the buttons back.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    scrollView.startScrollerTask();
                }
                // Returning false leaves the touch to the ScrollView, so it still scrolls.
                return false;
            }
        });
        scrollView.setOnScrollStoppedListener(new MyScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // In fullscreen the back button also stays hidden, because the touch handler above
                // already hid it.
                if (fullscreenMode) {
                    findViewById(R.id.imageViewShare).setVisibility(View.GONE);

                } else {
                    findViewById(R.id.back).setVisibility(View.VISIBLE);
                    findViewById(R.id.imageViewShare).setVisibility(View.VISIBLE);

                    if (article.getRelatedVideos()!=null && article.getRelatedVideos().size()>0)
                        updatePlaybackState();

                }
            }
        });

        if (fullscreenMode)
            findViewById(R.id.imageViewShare).setVisibility(View.GONE);
    }

    /**
     * Uses the same configured size as the title and body HTML, so the default of 13 from
     * readIntentArticle applies here too.
     */
    private void applyTextSizes(){
        // Set text sizes from configuration
        titleText.setTextSize(getConfigManager().getFontSize());
        ((CustomButton) findViewById(R.id.snack_retry_btn)).setTextSize(getConfigManager().getFontSize());
        ((CustomTextView) findViewById(R.id.tv_comment_number_ABS)).setTextSize(getConfigManager().getFontSize());
        ((CustomTextView) findViewById(R.id.tv_comment_label)).setTextSize(getConfigManager().getFontSize());
        ((CustomTextView) findViewById(R.id.tv_comment_add)).setTextSize(getConfigManager().getFontSize());
    }

    /**
     * A 1080 px wide display gives a 1080 × 466 container, since (int)(1080 × 0.432) = 466.
     * showMainPlayerFullscreen later sizes the main player to this height.
     */
    private void sizePlayerContainer(){
        ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
        int width = displayMetrics.widthPixels;
        params.height = (int) (width * 0.432);
        params.width = width;
        playerContainer.setLayoutParams(params);
    }

    /**
     * Creates the main player on first use, and only when the article has a related-video list. On
     * a later call it just detaches the existing player, and setupMedia decides whether it goes
     * back into playerContainer.
     */
    private void setupPlayer(){
        if (article != null && !isFinishing()) {
            // Configure main player for video content
            if (mainPlayer == null && article.getRelatedVideos() != null) {
                mainPlayer = new CustomPlayerWebView(DetailsActivity.this);
                mainPlayer.setId(mainPlayerId);
                mainPlayer.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (mainPlayer != null) {
                removeMainPlayer();
            }
            setupMedia();
        }
    }

    private void bindViews() {
        // Content draws behind the system bars, so window insets reach the views and
        // onApplyWindowInsets can record the top bar height.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        swipeRefresh = findViewById(R.id.swr_fs);
        scrollView = findViewById(R.id.scrollView);
        recyclerView = findViewById(R.id.recycler_view);
        playerContainer = findViewById(R.id.player_container);
        shareButton = findViewById(R.id.imageViewShare);
        titleText = findViewById(R.id.tv_title);
        categoryText = findViewById(R.id.tv_category);
        contentWebView = findViewById(R.id.webTV);

        previewImage = findViewById(R.id.preview_image);
        previewOverlay = findViewById(R.id.preview_overlay);

        relatedContainer = findViewById(R.id.dynamic_view_container);
    }

    /**
     * Ad pages run JavaScript and always bypass the cache, so every load fetches a fresh page.
     */
    private void configureAdWebView(WebView adWebView) {
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.setWebChromeClient(new WebChromeClient());
        adWebView.setVerticalScrollBarEnabled(false);
        adWebView.setHorizontalScrollBarEnabled(false);
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Requires at least 30% of the main player on screen. A 466 px player needs 140 visible
     * pixels, since 466 × 0.30 = 139.8. Returns false when the player is absent or wholly off
     * screen.
     */
    private boolean isMainPlayerMostlyVisible() {
        Rect scrollBounds = new Rect();
        if (mainPlayer == null) {
            return false;
        }
        if (mainPlayer.getGlobalVisibleRect(scrollBounds)) {
            return scrollBounds.height() >= mainPlayer.getHeight() * 0.30f;
        }
        return false;
    }

    /**
     * Any visible part counts. Rotation uses this looser test, while playback uses the 30% rule.
     */
    private boolean isMainPlayerVisible() {
        Rect scrollBounds = new Rect();
        if (mainPlayer == null) {
            return false;
        }
        return mainPlayer.getGlobalVisibleRect(scrollBounds);
    }

    /**
     * getGlobalVisibleRect overwrites the hit rectangle just filled, so the result is simply
     * whether any part of view is on screen.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (view.getGlobalVisibleRect(scrollBounds)) {
            return true;
        }
        return false;
    }

    /**
     * Handles relatedPlayer events. Each test is a substring match and all four run in turn, so
     * one event can enter several branches. A play after a user pause unmutes; a start while
     * autoStart is set mutes. A fullscreen request toggles inlineFullscreen and moves the player.
     * A pause while the selected player is on screen sets wasPaused.
     */
    private void onPlayerEvent(String event_type, HashMap data) {

        if (event_type.contains("play")) {
            if(wasPaused == 1){
                wasPaused = 0;
                autoStart = false;
                if (article.getRelatedVideos() != null && article.getRelatedVideos().size() > 0 && article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                    if (relatedPlayer != null)
                        relatedPlayer.unmute();
                    if (audioManager != null) {
                        try {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        } catch (Exception e) {
                            AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                        }
                    }
                }else
                {
                    if (audioManager != null) {
                        try {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        } catch (Exception e) {
                            AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                        }
                    }
                }
            }
        }
        if (event_type.contains("start")) {
            if (autoStart) {
                if (article.getRelatedVideos() != null && article.getRelatedVideos().size() > 0 && article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                    if (relatedPlayer != null)
                        relatedPlayer.mute();
                }
            }
        }
        // inlineFullscreen is flipped before the player moves, so onBackPressed and rotation
        // already see the new state.
        if (event_type.contains("fullscreen_toggle_requested")) {
            if (relatedPlayer != null) {
                inlineFullscreen = !inlineFullscreen;
                relatedPlayer.setFullscreenButton(inlineFullscreen);
                if (inlineFullscreen) {
                    // Expand to Fullscreen
                    if(article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL))
                        moveToFullscreen(relatedPlayer);
                } else {
                 if (article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                        relatedPlayer.setFullscreenButton(inlineFullscreen);
                        returnToInline();
                    }
                }
            }
        }

        if(event_type.contains("pause")) {
            if (selectedIndex != -1) {
                if (article.getRelatedVideos() != null && article.getRelatedVideos().size() > 0 && article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL)) {
                    if (relatedPlayer != null) {
                        if (isViewVisible(relatedPlayer))
                            wasPaused = 1;
                    }
                } else {
                    if (isViewVisible(youTubePlayerView))
                        wasPaused = 1;
                }
            }
        }
    }

    /**
     * Stores the top system-bar inset for the unmute button, then loads the main video. Only the
     * first inset dispatch loads it; later ones update the inset only. Returning CONSUMED stops
     * the insets from reaching child views.
     */
    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat compat) {
        // systemBars covers both the status and navigation bars; only the top inset is kept.
        Insets insetsCompat = compat.getInsets(WindowInsetsCompat.Type.systemBars());
        statusBarTop = insetsCompat.top;
        if (!mainVideoLoaded) {
            mainVideoLoaded = true;
            loadVideo(mainPlayer,article.getRelatedVideos().get(0).getId());
        }
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Reads the IAB TCF consent string from the default shared preferences. When present, the
     * video loads with the ad params from buildAdParams; otherwise it loads with no extra
     * parameters.
     */
    private void loadVideo(CustomPlayerWebView player, String videoId) {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tcString = prefs.getString("IABTCF_TCString", "");
        if (!TextUtils.isEmpty(tcString))
            player.load(videoId, buildAdParams(tcString));
        else
            player.load(videoId);
    }

    /**
     * Cues the video and installs a state listener that only logs errors. The other state
     * callbacks are empty.
     */
    private void loadYouTubeVideo(String videoId){
        if (youTubePlayer != null) {
            youTubePlayer.cueVideo(videoId);
            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason r) {
                    Log.e("errorReason", r.toString());
                }

                @Override
                public void onLoaded(String url) {

                }

                @Override
                public void onVideoStarted() {

                }

                @Override
                public void onVideoEnded() {

                }
            });
        }
    }

    /**
     * Only status 200 replaces the empty adapter set in loadComments; any other status shows the
     * retry state.
     */
    private void onCommentsResponse(Response<ResponseComments> response) {
        if (response.code() == 200) {
            findViewById(R.id.loading_container).setVisibility(View.GONE);
            RecyclerView.Adapter adapter = new CommentListAdapter(response.body().getComments(), this, this, specialEdition);
            recyclerView.setAdapter(adapter);

        } else {
            showNoComments();
        }
    }

    /**
     * On a non-200 response, or one without an article, the current article stays shown.
     */
    private void onArticleResponse(Response<Detail> response) {
        // On error keep the current article and show a message
        Detail body = response.body();
        if (response.code() != 200 || body == null || body.getArticleDetail() == null) {
            showSnackbar(R.string.retry_error);
        } else {
            article = body.getArticleDetail();
            bindArticleViews();
            // Runs after the views are rebound, so a failed save does not affect what is shown.
            saveDetailInBackground(article);
        }
    }

    /**
     * Stores the player for the cue and playback helpers. Resetting youTubeReady to false lets
     * back finish the activity again.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        youTubeReady = false;
    }


    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        youTubeReady = false;
    }

    /**
     * Logged-in users open CommentActivity with the author and comment id filled in; other users
     * are sent to LoginActivity.
     */
    @Override
    public void onReplyClicked(String author, int commentId) {
        if (getConfigManager().isLoggedIn()) {
            Intent intent = new Intent(DetailsActivity.this, CommentActivity.class);
            intent.putExtra("KEY_ADD_COMMENT_AUTH", author);
            intent.putExtra("KEY_ADD_COMMENT_ID", commentId+"");
            intent.putExtra("ARTICLE_ID", article.getNid());
            intent.putExtra("KEY_ARTICLE_NB_COMMENT", (article.getCommentsCount()));
            startActivity(intent);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    /**
     * Starts ReportActivity with request code 909, the code onActivityResult matches to show the
     * report outcome.
     */
    @Override
    public void onReportClicked(int commentId) {
        if (getConfigManager().isLoggedIn()) {
            Intent intent = new Intent(DetailsActivity.this, ReportActivity.class);
            intent.putExtra("KEY_COMMENT_ID", String.valueOf(commentId));
            startActivityForResult(intent,909);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result carries a string resource id under report_result_string_res, shown as a
        // snackbar. report_result_default is used only when the stored value cannot be read as an
        // int.
        if(requestCode == 909 && resultCode == RESULT_OK && data.hasExtra("report_result_string_res")){
            showSnackbar(data.getIntExtra("report_result_string_res", R.string.report_result_default));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first leaves whichever fullscreen is active, in the order main player, related player,
     * YouTube. Only when none is active does it close the screen, and not while youTubeReady is
     * true.
     */
    @Override
    public void onBackPressed() {

        // The flag is cleared before the call, so it already matches the inline layout that
        // showMainPlayerFullscreen restores.
        if (fullscreenMode) {
            fullscreenMode = false;
            showMainPlayerFullscreen();
        } else if (inlineFullscreen) {
            inlineFullscreen = false;

            if(article.getRelatedVideos().get(selectedIndex).getUrl().contains(NotificationExtras.DAILYMOTION_URL))
                returnToInline();

        } else if (youTubeFullscreen) {
            youTubePlayer.setFullscreen(false);
        } else {
            if (!youTubeReady) {
                super.onBackPressed();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.imageViewShare:
                openShare();
                break;
            case R.id.tv_comment_add:
                openComments();
                break;
            case R.id.snack_retry_btn:
                if (isNetworkAvailable()) {
                    loadComments();
                } else {
                    showNoNetworkError();
                }
                break;
            default:

                break;
        }
    }

    /**
     * Handles rotation itself. In landscape, a video article with the main player active goes
     * fullscreen if it is already fullscreen, partly on screen, or set to play when ready;
     * otherwise portrait is forced. Other cases go to handleVideoRotation. In portrait, the main
     * player either refits its fullscreen or returns inline, and related players go through
     * restoreInlinePlayer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (article.isVideo()) {
                if (previewState == 0) {
                    // Entering fullscreen again while already in it re-adds the player with params
                    // for the new rotation.
                    if(fullscreenMode){
                        fullscreenMode = true;
                        enterFullscreen();
                    }
                    else{
                        if(isMainPlayerVisible()){
                            fullscreenMode = true;
                            enterFullscreen();
                        }
                        else{
                            if(mainPlayer != null && mainPlayer.getPlayWhenReady()) {
                                fullscreenMode = true;
                                enterFullscreen();
                            }
                            else
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                    }
                } else {
                    handleVideoRotation();
                }
            } else {
                handleVideoRotation();
            }
        } else {
            if (article.isVideo()) {
                if (previewState == 0) {
                    if(fullscreenMode){
                        fullscreenMode = true;
                        enterFullscreen();
                    }
                    else
                        showMainPlayerFullscreen();
                } else {
                    restoreInlinePlayer();
                }
            } else {
                restoreInlinePlayer();
            }

        }
    }


    /**
     * Order matters. readIntentArticle supplies article and displayMetrics, and bindViews supplies
     * the view fields. applySpecialEdition sets the flag that bindArticleViews and loadComments
     * read. setupPlayer needs playerContainer and displayMetrics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        ConsentManager consentManager = new ConsentManager();
        // Consent is requested before any player or ad is set up.
        consentManager.requestConsent(this, null, 0L);

        readIntentArticle();
        bindViews();
        applySpecialEdition();
        setClickListeners();
        bindArticleViews();
        setupPlayer();
        loadComments();
        setupRelatedNews();
        loadTaboola();
        loadBannerAd();
        applyTextSizes();
        sizePlayerContainer();
        setupScrollListeners();
        loadLowerAd();
        loadSideAd();
    }

    /**
     * Timers and the pending call are cancelled before the players are released, so no delayed
     * runnable or network callback reaches a released player.
     */
    @Override
    protected void onDestroy() {
        cancelHandlers();
        cancelRequest();
        releaseMainPlayer();
        unregisterTaboola();

        // Release YouTube player
        if (youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }

        if (relatedPlayer != null) {
            relatedPlayer.release();
            relatedPlayer = null;
        }

        if (mainPlayer != null) {
            mainPlayer.release();
            mainPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * Both volume keys unmute the main player, the related player and the music stream. Returning
     * super's result keeps the normal volume key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mainPlayer != null)
                    mainPlayer.unmute();
                if (relatedPlayer != null)
                    relatedPlayer.unmute();
                if (audioManager != null) {
                    try {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    } catch (Exception e) {
                        AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mainPlayer != null)
                    mainPlayer.unmute();
                if (relatedPlayer != null)
                    relatedPlayer.unmute();
                if (audioManager != null) {
                    try {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    } catch (Exception e) {
                        AppLogger.log(TAG, "mAudioManager setStreamMute exception " + e.getMessage());
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards the pause to the main player only; the related and YouTube players get no call
     * here.
     */
    @Override
    protected void onPause() {
        if (mainPlayer != null)
            mainPlayer.onPause();

        super.onPause();
    }

    /**
     * Without a network the spinner stops at once, because no callback will come to stop it.
     */
    @Override
    public void onRefresh() {
        if (isNetworkAvailable()) {
            refreshArticle();
        } else {
            swipeRefresh.setRefreshing(false);
            showNoNetworkError();
        }
    }

    /**
     * The share button that openShare hid reappears on return, except in fullscreen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!fullscreenMode)
            shareButton.setVisibility(View.VISIBLE);

        if (mainPlayer != null)
            mainPlayer.onResume();
    }

    /**
     * Injects a script that repositions the player's tap-to-unmute button. Below a background
     * width of 92 CSS px, the button goes to 85% from the left with a 300 ms transition; otherwise
     * to 70%. Its top becomes statusBarTop in dp. In the format string, %% gives a literal percent
     * sign and %d takes the dp value. If either element is missing, nothing changes.
     */
    private void updateUnmuteButton(CustomPlayerWebView playerWebView){
        String script = String.format(
                "(function() {"
                        + "var element = document.querySelector('.tap_to_unmute_background');"
                        + "var button = document.querySelector('.tap_to_unmute_button');"
                        + "if (element && button) {"
                        + "var newWidth = element.offsetWidth;"
                        + "console.log('newWidth: ' + newWidth);"
                        + "if (newWidth < 92) {"
                        + "console.log('run the collapsed script');"
                        + "button.style.transition = '300ms linear';"
                        + "button.style.position = 'absolute';"
                        + "button.style.left = '85%%';"
                        + "} else {"
                        + "console.log('run the expanded script');"
                        + "button.style.transition = '';"
                        + "button.style.position = 'absolute';"
                        + "button.style.left = '70%%';"
                        + "}"
                        + "button.style.top = '%dpx';"
                        + "} else {"
                        + "return 'no unmute button detected';"
                        + "}"
                        + "})();",
                (int) AppUtils.pxToDp(
                        statusBarTop,
                        this
                )
        );

        playerWebView.evaluateJavascript(script, null);
    }

    /**
     * Both outcomes stop the spinner and restore the back and share buttons to match
     * fullscreenMode, since the scroll touch handler may have hidden them.
     */
    private Callback<Detail> articleCallback() {
        return new Callback<Detail>() {
            @Override
            public void onFailure(Call<Detail> call, Throwable t) {
                swipeRefresh.setRefreshing(false);

                if (fullscreenMode) {
                    findViewById(R.id.imageViewShare).setVisibility(View.GONE);
                    findViewById(R.id.back).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.back).setVisibility(View.VISIBLE);
                    findViewById(R.id.imageViewShare).setVisibility(View.VISIBLE);
                }
                handleFetchFailure(call, t);

                // request is cleared only when it still refers to this call, so a newer comments
                // or article call is not forgotten.
                if (request == call) {
                    request = null;
                }
            }

            @Override
            public void onResponse(Call<Detail> call, Response<Detail> response) {
                swipeRefresh.setRefreshing(false);

                if (fullscreenMode) {
                    findViewById(R.id.imageViewShare).setVisibility(View.GONE);
                    findViewById(R.id.back).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.back).setVisibility(View.VISIBLE);
                    findViewById(R.id.imageViewShare).setVisibility(View.VISIBLE);
                }
                onArticleResponse(response);

                if (request == call) {
                    request = null;
                }
            }

        };
    }

    @NonNull
    private Callback<ResponseComments> commentsCallback() {
        return new Callback<ResponseComments>() {
            @Override
            public void onResponse(Call<ResponseComments> call, Response<ResponseComments> response) {
                onCommentsResponse(response);
                if (request == call) {
                    request = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseComments> call, Throwable t) {
                // A failure shows the same retry state as a non-200 response.
                showNoComments();
            }
        };
    }

    /**
     * Adapts the main player's events into a callback that syncs
     * our local state when playback, pause, fullscreen, or other events fire.
     */
    @NonNull
    private PlayerWebView.EventListener playerEventListener() {
        return new PlayerWebView.EventListener() {
            @Override
            public void onEvent(String event, HashMap<String, String> data) {
                if (event.contains("play")) {
                    // A play while under 30% of the player is visible is paused at once, so
                    // playback only runs where the user can see it.
                    if (!(isMainPlayerMostlyVisible())) {
                        mainPlayer.pause();
                    }
                    // A resumeFlag left by an earlier visible pause marks this play as a user
                    // resume, so the player is unmuted.
                    if (resumeFlag == 1) {
                        resumeFlag = 0;
                        mainPlayer.unmute();
                    }
                }
                if (event.contains("start")) {
                    // Until the user restarts from the preview, each start is muted.
                    if (userStarted != 1)
                        mainPlayer.mute();
                }
                if (event.contains("fullscreen_toggle_requested")) {
                    fullscreenMode = !fullscreenMode;
                    if (fullscreenMode) {
                        enterFullscreen();
                    } else {
                        showMainPlayerFullscreen();
                    }
                }
                if (event.contains("pause")) {
                    if (isMainPlayerMostlyVisible()) {
                        resumeFlag = 1;
                    }
                }
                // Runs after every main-player event, so the button position follows layout
                // changes such as entering fullscreen.
                updateUnmuteButton(mainPlayer);
            }
        };
    }

    /**
     * Bridges the player event callback to the main event handler.
     */
    @NonNull
    private PlayerWebView.EventListener playerEventBridge() {
        return (event, data) -> onPlayerEvent(event, data);
    }

    /**
     * Watches for ScrollView scroll changes and plays or pauses
     * the main player according to its visibility.
     */
    @NonNull
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener() {
        return new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mainPlayer != null) {
                    // resumeFlag 1 keeps the player paused while scrolling, and previewState 1
                    // stops it from replaying under the preview cover.
                    if (resumeFlag == 0) {
                        if (isMainPlayerMostlyVisible()) {
                            if (previewState == 0) {
                                mainPlayer.play();
                            }
                        } else {
                            mainPlayer.pause();
                        }
                    } else {
                        mainPlayer.pause();
                    }
                }
            }
        };
    }

    /**
     * Handles in-app navigation for article links within the WebView content.
     */
    @NonNull
    private WebViewClient webViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every case stops the body web view from navigating. URLs
                // containing article open the id from AppUtils.extractParam in the app, and an
                // empty id is ignored. Other URLs go to AppUtils.openUrl.
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("article")) {
                        String articleId = AppUtils.extractParam(url, "article");
                        if (!TextUtils.isEmpty(articleId)) {
                            openArticleById(articleId, null, false);
                        }
                    } else {
                        AppUtils.openUrl(url, DetailsActivity.this);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Returns rotation to the user setting when the delayed runnable from returnToInline fires.
     */
    private void lockLandscapeDelayed() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Returns rotation to the user setting when the delayed runnable from showMainPlayerFullscreen
     * fires.
     */
    private void lockLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Uses the accent color for special-edition articles and dark gray otherwise. It reads the
     * article's own flag rather than the specialEdition field.
     */
    public int titleColor() {
        return ContextCompat.getColor(this, article.isSpecialEdition() ? R.color.colorAccent : R.color.darkGray);
    }

}
