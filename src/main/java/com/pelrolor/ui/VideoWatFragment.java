/*
 * Builds a JavaScript-enabled WebView in code and loads the embed address from its arguments. It
 * forwards pause and resume to the view and destroys the view together with the fragment's view.
 */
package com.pelrolor.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pelrolor.ui.phone.VideoWatActivity;

/**
 * Plays an article's video: its embed page (extra EXTRA_VIDEO_EMBED_URL) in a web view.
 */
public class VideoWatFragment extends Fragment {

	public static String TAG = "VideoWatFragment";

	private WebView mWebView;

	/**
	 * The arguments should carry EXTRA_VIDEO_EMBED_URL; without it the view stays blank.
	 */
	public static VideoWatFragment newInstance(Bundle args) {
		VideoWatFragment f = new VideoWatFragment();
		f.setArguments(args);
		return f;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		// The chrome client receives the page's UI events, and the plain WebViewClient keeps link
		// navigation in this view.
		mWebView.setWebViewClient(new WebViewClient());
		Bundle args = getArguments();
		String url = args == null ? null : args.getString(VideoWatActivity.EXTRA_VIDEO_EMBED_URL);
		if (url != null) {
			mWebView.loadUrl(url);
		}
		return mWebView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses what the WebView can pause, such as animations, while the fragment is not in the
		// foreground.
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each onCreateView builds a new view, so this destroyed one must not be used afterwards.
		mWebView.destroy();
	}
}
