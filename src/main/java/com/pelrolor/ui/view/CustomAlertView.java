/*
 * Shows a news item as an alert card: a title sized from the stored font-size preference, an HTML
 * body rendered in a WebView, and a header image loaded with Picasso. Each constructor inflates
 * the layout into this frame, so the child views looked up by id exist before any load method
 * runs. Callers fill the card with setHomeNews and can later call updateTextAndContent to re-apply
 * a changed font size. Both read the size from the application's preferences, which loadTitle
 * resets to 13 when it is 0.
 */
package com.pelrolor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrolor.MorandiniApplication;
import com.pelrolor.R;
import com.pelrolor.model.News;
import com.squareup.picasso.Picasso;

public class CustomAlertView extends FrameLayout {

    public CustomAlertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @NonNull
    private String buildHtml(String details) {

        String head = "<style> a{color: #ffffff} @font-face { font-family:'HelveticaNeue'; " +
                "src: url('HelveticaNeue.ttf');} </style>" +
                "<style>img{display: inline;height: auto;max-width: 100%;}</style>" +
                "<script async=\"\" src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>";

        String body = "<body style='margin:0;padding:0;width:100%;bgcolor:#B60E1E" + ";color: #ffffff;"  + "" + "font-size:" + MorandiniApplication.getInstance().getPreferences().getFontSize() + "px;" + "'>" +
                "<font face='HelveticaNeue'>" + details + "</font></body>";

        return head + body;
    }

    private void loadWebContent(News news) {

        if (news != null) {

            WebView webView = (WebView) findViewById(R.id.webView_alert);
            // Hide the scroll bars
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // Consumes move events so drags never reach the WebView and its content cannot scroll.
            // Other actions return false and are handled by the WebView as usual.
            webView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    return (motionEvent.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

            // The assets base URL lets relative references in the page, such as the font file,
            // load from the app's assets/www folder.
            webView.loadDataWithBaseURL("file:///android_asset/www/", buildHtml(news.getContent()), "text/html; charset=utf-8", "UTF-8", null);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(Color.parseColor("#B60E1E"));
        }
    }

    private void loadImage(News news) {
        ImageView imageView = (ImageView) findViewById(R.id.imageView_detailsAlert);
        Picasso picasso = MorandiniApplication.getInstance().getPicasso();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Fixes the image to the screen width and a 0.432 ratio: a 1080 px wide screen gives (int)
        // 466.56 = 466 px of height. Only the first image in the list is loaded.
        imageView.getLayoutParams().height = (int) (width * 0.432);
        imageView.getLayoutParams().width = width;
        picasso.load(news.getImages().get(0).getImagePrincipal()).placeholder(2131231146).into(imageView);
    }

    private void loadTitle(News news) {
        CustomTextView titleView = (CustomTextView) findViewById(R.id.title_alertView);
        titleView.setText(news.getTitle());

        // A stored size of 0 counts as unset and is replaced by 13. Because of this, the title and
        // the later HTML body never use a 0 size.
        if (MorandiniApplication.getInstance().getPreferences().getFontSize() == 0)
            MorandiniApplication.getInstance().getPreferences().setFontSize(13);

        titleView.setTextSize(MorandiniApplication.getInstance().getPreferences().getFontSize());
    }

    public void updateTextAndContent(News news) {
        if (news != null) {
            TextView titleView = (TextView) findViewById(R.id.title_alertView);
            titleView.setTextSize(MorandiniApplication.getInstance().getPreferences().getFontSize());
            loadWebContent(news);
        }
    }

    public void setHomeNews(News news) {

        // The title is loaded first so that a zero font size is replaced before loadWebContent
        // builds the HTML. Unlike updateTextAndContent, this method requires news to be non-null.
        loadTitle(news);

        if (!TextUtils.isEmpty(news.getContent()))
            loadWebContent(news);

        if (!news.getImages().isEmpty())
            loadImage(news);
    }

    public CustomAlertView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(2131558465, this, true);

    }
}
