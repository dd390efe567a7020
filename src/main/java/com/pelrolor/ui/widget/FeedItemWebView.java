/*
 * Renders one feed item as HTML inside this WebView and turns clicks on special links in that HTML
 * into listener callbacks. buildUpperPart reads the item row from a cursor and builds the header,
 * stars, image and body. buildLowerPart appends the comments. Both parts are kept as strings so
 * rebuildDetail and setIsDualPane can reload the page without the cursors. The inner WebViewClient
 * routes the fixed pseudo-URLs, and XScrollDetector lets mostly horizontal drags pass to the
 * parent view.
 */
package com.pelrolor.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrolor.R;
import com.pelrolor.util.VideoUtils;
import com.cyvivik.feedget.rssplayer.util.StringUtils;
import com.cyvivik.feedget.utility.KTNetworkUtils;

import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class FeedItemWebView extends WebView {

    private static final String TAG = FeedItemWebView.class.getSimpleName();

    public static final boolean mDebugMode = false;
    private static final String IMAGE_NAME_STAR_UP = "star_up.png";
    private static final String IMAGE_NAME_STAR_DOWN = "star_down.png";

    private static final int NB_STAR = 5;
    private final boolean mIsLoading = true;
    private static final String DEFAULT_IMAGE_VIEW = "jmm_default_image.png";

    private static final String URL_COMMENT_LIST = "http://comment_list/";
    private static final String URL_REACT = "http://react/";
    private static final String URL_REPORT = "http://report/";

    private static final String ASSET = "file:///android_asset/";
    private static final String TXT_HTML = "text/html";

    private static final String URL_SLIDE_SHOW = "http://slide_show/";
    /**
     * Single buffer shared by every build method; each one clears it first, so its contents only
     * mean something during one call.
     */
    private final StringBuilder sb1 = new StringBuilder();
    private final Context mContext;
    private final GestureDetector mGestureDetector;
    private int mNbComment;
    private FeedItemWebViewClickListener mClickListener;
    private FeedItemWebViewListener mListener;


    /**
     * -1 means no override, so the counts read from the cursor are used instead.
     */
    private int mNbCommentUpdated = -1;
    private float mNoteUpdated = -1;

    public int getNbCommentUpdated() {
        return mNbCommentUpdated;
    }

    public void setNbCommentUpdated(int pNbCOmmentUpdated) {
        mNbCommentUpdated = pNbCOmmentUpdated;
    }

    public float getNoteUpdated() {
        return mNoteUpdated;
    }

    public void setNoteUpdated(float pNoteUpdated) {
        mNoteUpdated = pNoteUpdated;
    }

    private final String FONT_SIZE = "&fontSize&";

    private String mUpperPart;
    private String mLowerPart;

    /**
     * Kept so that a later buildUpperPart(null) can rebuild from the last cursor given.
     */
    private Cursor mCursorUpperPart;

    private String mItemId;
    private int mScrollY;
    private String mTitle;

    protected boolean mIsDualPane = false;


    public static final int PLATFORM_ID_MOBILE = 1;

    /**
     * JavaScript and a wide viewport are turned on so the generated HTML and its scripts render,
     * and JMMWebViewClient takes over link clicks from the start.
     */
    public FeedItemWebView(Context pContext) {
        super(pContext);
        mContext = pContext;
        mGestureDetector = new GestureDetector(mContext, new XScrollDetector());
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(new JMMWebViewClient());
        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
    }

    public FeedItemWebViewClickListener getClickListener() {
        return mClickListener;
    }

    public void setClickListener(FeedItemWebViewClickListener pClickListener) {
        mClickListener = pClickListener;
    }

    public FeedItemWebViewListener getListener() {
        return mListener;
    }

    public void setListener(FeedItemWebViewListener pListener) {
        mListener = pListener;
    }

    /**
     * The upper part must be built first: buildLowerPart reads mUpperPart and mNbComment, which
     * only buildUpperPart sets.
     */
    public void buildDetail(Cursor pCursorDetail, Cursor pCursorComments) {

        // UPPER PART //

        buildUpperPart(pCursorDetail);

        // LOWER PART //

        buildLowerPart(pCursorComments);

    }

    public void buildUpperPart(Cursor cursorDetail) {

        // A null argument keeps the previous cursor, which turns this into a re-render of the same
        // item.
        if (cursorDetail != null) {
            mCursorUpperPart = cursorDetail;
        }

        if (mCursorUpperPart != null && !mCursorUpperPart.isClosed()) {

            sb1.setLength(0);

            sb1.append(mContext.getString(R.string.html_detail_title));
            // The cursor must already be positioned on the item row, because no move call is made
            // here.
            mTitle = mCursorUpperPart.getString(2);
            sb1.append(mTitle);

            Date itemDate = new Date(mCursorUpperPart.getLong(10));
            sb1.append(mContext.getString(R.string.html_detail_date));
            sb1.append(StringUtils.dateToString(itemDate, "dd/MM > HH:mm"));

            sb1.append(mContext.getString(R.string.html_detail_views_nb));
            int viewCount = mCursorUpperPart.getInt(16);
            sb1.append(viewCount + " vues");

            sb1.append(mContext.getString(R.string.html_detail_comment_nb));
            // A count set through setNbCommentUpdated wins over column 11. It is stored because
            // buildLowerPart later compares it with max_comments.
            mNbComment = mNbCommentUpdated == -1 ? mCursorUpperPart.getInt(11) : mNbCommentUpdated;

            sb1.append(getResources().getQuantityString(R.plurals.detail_item_comments, mNbComment, mNbComment));


            sb1.append(mContext.getString(R.string.html_detail_note));
            sb1.append("Note ");
            float noteMean = mNoteUpdated == -1 ? mCursorUpperPart.getFloat(12) : mNoteUpdated;


            // Each star i is full when the mean reaches 20*(i+1), on a scale up to 100. For
            // example, a mean of 65 passes 20, 40 and 60 but not 80 or 100, which gives three full
            // stars and two empty ones.
            for (int i = 0; i < NB_STAR; i++) {
                sb1.append(mContext.getString(R.string.html_detail_note_begin));
                if (noteMean >= (i * 20 + 20)) {
                    sb1.append(IMAGE_NAME_STAR_UP);
                } else {
                    sb1.append(IMAGE_NAME_STAR_DOWN);
                }
                sb1.append(mContext.getString(R.string.html_detail_note_end));
            }

            String imageViewUrl = mCursorUpperPart.getString(15);
            // When the connection type reported is 4, the default asset image always replaces the
            // item image. In every other case the default is used only when column 15 is null.
            switch (KTNetworkUtils.getConnection(mContext)) {
                case 4:
                    imageViewUrl = DEFAULT_IMAGE_VIEW;
                    break;

                default:
                    if (imageViewUrl == null) {
                        imageViewUrl = DEFAULT_IMAGE_VIEW;
                    }
                    break;

            }



            sb1.append(mContext.getString(R.string.html_detail_image));

            int mediaItemCount = mCursorUpperPart.getInt(14);
            // With more than one media item, the image markup also carries the count; otherwise a
            // template without a count is used.
            if (mediaItemCount > 1) {
                sb1.append(imageViewUrl);
                sb1.append(mContext.getString(R.string.html_detail_nb_image));
                sb1.append(mediaItemCount);
                sb1.append(mContext.getString(R.string.html_detail_content));
            } else {
                sb1.append(imageViewUrl);
                sb1.append(mContext.getString(R.string.html_detail_no_nb_image));
                sb1.append(mContext.getString(R.string.html_detail_content_no_nb_image));
            }

            sb1.append(mCursorUpperPart.getString(7));
            sb1.append(mContext.getString(R.string.html_detail_ligatus));

            // This is saved before the font placeholder is replaced and before the closing markup
            // is added. Later reloads can then substitute the current size again and append the
            // comments.
            mUpperPart = sb1.toString();
            changeFontInHtml(sb1);
            // The closing markup without a button makes the page complete before any comments
            // arrive.
            sb1.append(mContext.getString(R.string.html_detail_end_without_button));

            // Because the base URL is the asset folder, relative image names such as the star
            // files resolve to bundled assets.
            loadDataWithBaseURL(ASSET, sb1.toString(), TXT_HTML, "UTF-8", null);
        }

    }

    /**
     * Does nothing when the cursor is null, closed or empty, so the page keeps showing only the
     * upper part.
     */
    public void buildLowerPart(Cursor cursorComments) {

        if (cursorComments != null && !cursorComments.isClosed() && cursorComments.moveToFirst()) {

            Date date = new Date();

            sb1.setLength(0);
            sb1.append(mContext.getString(R.string.html_detail_nb_comments_begin));

            do {
                int itemId = cursorComments.getInt(0);
                // Each comment gets action links built from mItemId and the comment id. Those
                // links produce the react and report URLs that shouldOverrideUrlLoading parses.
                sb1.append(mContext.getString(R.string.html_detail_comment_actions, mItemId, itemId));


                // Author, reaction and body text come from the cursor and are HTML-encoded before
                // they go into the markup.
                String reactionTxt = cursorComments.getString(4);
                if (!TextUtils.isEmpty(reactionTxt)) {
                    sb1.append(mContext.getString(R.string.html_detail_comment_reaction, htmlEncode(reactionTxt)));
                }
                sb1.append(htmlEncode(cursorComments.getString(3)));
                sb1.append(mContext.getString(R.string.html_detail_comment_content_end));
                if (cursorComments.getInt(5) == PLATFORM_ID_MOBILE) {
                    sb1.append(mContext.getString(R.string.html_detail_comment_mobile));
                }

                sb1.append(mContext.getString(R.string.html_detail_comment_author));
                sb1.append(htmlEncode(cursorComments.getString(1)));
                sb1.append(mContext.getString(R.string.html_detail_comment_date));
                date.setTime(cursorComments.getLong(2));
                sb1.append(StringUtils.dateToString(date, "'le' dd MMMM yyyy > HH:mm"));
                sb1.append(mContext.getString(R.string.html_detail_comment_end));
            } while (cursorComments.moveToNext());

            final int max_comments = getResources().getInteger(R.integer.max_comments);
            // The closing template with a button is chosen when either the cursor count or the
            // updated count is above the max_comments resource.
            if (mNbComment > max_comments || mNbCommentUpdated > max_comments) {
                sb1.append(mContext.getString(R.string.html_detail_end_with_button));
            } else {
                sb1.append(mContext.getString(R.string.html_detail_end_without_button));
            }

            mLowerPart = sb1.toString();
            sb1.setLength(0);
            // In dual-pane mode only the upper part is shown, although the lower part is still
            // stored for a later switch.
            if (!mIsDualPane) {
                sb1.append(mUpperPart).append(mLowerPart);
            } else {
                sb1.append(mUpperPart);
            }
            // Records the current scroll position before the reload.
            mScrollY = getScrollY();

            changeFontInHtml(sb1);
            loadDataWithBaseURL(ASSET, sb1.toString(), TXT_HTML, "UTF-8", null);
        }
    }

    /**
     * A null value is returned as it is instead of being passed to TextUtils.htmlEncode.
     */
    private static String htmlEncode(String pText) {
        return pText == null ? null : TextUtils.htmlEncode(pText);
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String pItemId) {
        mItemId = pItemId;
    }

    /**
     * When the detector reports a mostly horizontal scroll, false is returned and the WebView does
     * not handle that event. Otherwise the normal WebView handling applies.
     */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (mGestureDetector.onTouchEvent(pEvent)) {
            return false;
        } else {
            return super.onTouchEvent(pEvent);
        }
    }

    /**
     * Rebuilds the page from the stored strings without any cursor, and does nothing before
     * buildUpperPart has run. The font size comes from the stored preference through
     * changeFontInHtml.
     */
    public void rebuildDetail(int pTextSize) {
        sb1.setLength(0);
        if (!TextUtils.isEmpty(mUpperPart)) {
            sb1.append(mUpperPart);
            if (mLowerPart != null && !mIsDualPane) {
                sb1.append(mLowerPart);
            }
            changeFontInHtml(sb1);

            loadDataWithBaseURL(ASSET, sb1.toString(), TXT_HTML, "UTF-8", null);
        }
    }

    /**
     * Reads the "textsize" preference, falling back to the default_text_size resource. Only the
     * first occurrence of the placeholder is replaced, so the buffer must contain it once.
     */
    private void changeFontInHtml(StringBuilder pSb1) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        final int defaultTextSize = mContext.getResources().getInteger(R.integer.default_text_size);
        int mTextSize = settings.getInt("textsize", defaultTextSize);

        int start = pSb1.indexOf(FONT_SIZE);
        pSb1.replace(start, start + FONT_SIZE.length(), String.valueOf(mTextSize));
    }

    public boolean isIsDualPane() {
        return mIsDualPane;
    }

    /**
     * Changing the mode reloads right away so the comments appear or disappear.
     */
    public void setIsDualPane(boolean pIsDualPane, int pTextSize) {
        mIsDualPane = pIsDualPane;
        rebuildDetail(pTextSize);
    }

    /**
     * Callbacks raised from shouldOverrideUrlLoading when the page's special links are clicked.
     */
    public interface FeedItemWebViewClickListener {
        void showVideo(String videoUrl);

        void showSlideShow();

        void showListComment();

        void reactComment(int commentId);

        void reportComment(int commentId);
    }

    interface FeedItemWebViewListener {
        void showLoader();

        void hideLoader();
    }

    private class JMMWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never follows a link by itself. Ordinary URLs are
         * loaded again in this same view through loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView pView, final String pUrlString) {
            if (URL_SLIDE_SHOW.equals(pUrlString)) {
                if (mClickListener != null) {
                    mClickListener.showSlideShow();
                }
            } else if (URL_COMMENT_LIST.equals(pUrlString)) {
                if (mClickListener != null) {
                    mClickListener.showListComment();
                }
            } else if (pUrlString != null
                    && pUrlString.length() > URL_REACT.length()
                    && URL_REACT.equals(pUrlString.substring(0, URL_REACT.length()))) {

                //http://react/FEED_ITEM_ID/COMMENT_ID
                int feedItemIdIndex = pUrlString.indexOf("/", URL_REACT.length());

                String feedItemId = pUrlString.substring(URL_REACT.length(), feedItemIdIndex);
                String commentId = pUrlString.substring(feedItemIdIndex + 1);

                if (mClickListener != null) {
                    mClickListener.reactComment(Integer.parseInt(commentId));
                }
            } else if (pUrlString != null
                    && pUrlString.length() > URL_REPORT.length()
                    && URL_REPORT.equals(pUrlString.substring(0, URL_REPORT.length()))) {

                //http://report/FEED_ITEM_ID/COMMENT_ID
                int feedItemIdIndex = pUrlString.indexOf("/", URL_REPORT.length());

                String feedItemId = pUrlString.substring(URL_REPORT.length(), feedItemIdIndex);
                String commentId = pUrlString.substring(feedItemIdIndex + 1);
                if (mClickListener != null) {
                    mClickListener.reportComment(Integer.parseInt(commentId));
                }
            } else if (pUrlString != null && pUrlString.startsWith("jmm://showvideo/")) {
                if (mClickListener != null) {
                    // VideoUtils derives the video URL from the internal link, and this happens
                    // only when a listener is set.
                    String videoId = VideoUtils.getVideoUrlFromInternalUrl(pUrlString);
                    mClickListener.showVideo(videoId);
                }
            } else {
                pView.loadUrl(pUrlString);
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Requests whose URL contains this host string are opened in an external ACTION_VIEW
            // activity, and loading stops in this view.
            if (url.contains("r.ligatus.com")) {
                Log.v(TAG, "onLoadResource : " + url);
                if (view.getHitTestResult() != null) {
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    view.stopLoading();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    class XScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * True when the horizontal distance from the first event is at least the vertical one. For
         * example, dx 30 and dy 10 gives true, so onTouchEvent returns false.
         */
        @Override
        public boolean onScroll(MotionEvent pEvent1, MotionEvent pEvent2, float pDistanceX, float pDistanceY) {
            return StrictMath.abs(pEvent1.getRawX() - pEvent2.getRawX()) >= StrictMath.abs(pEvent1.getRawY() - pEvent2.getRawY());
        }

    }
}
