/*
 * Builds its whole view as a WebView in code, with no layout inflated, and picks one of two fixed
 * addresses from its arguments.
 */
package com.pelrolor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pelrolor.service.JMMSyncService;
import com.pelrolor.ui.phone.FanPageOrLegalMentionsActivity;

/**
 * Shows the fan page, or the legal mentions when EXTRA_FAN_PAGE_MODE is false, in a web view.
 */
public class FanPageOrLegalMentionsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Only an explicit false shows the legal mentions; missing arguments or a missing extra
		// give the fan page.
		boolean fanPageMode = args == null || args.getBoolean(FanPageOrLegalMentionsActivity.EXTRA_FAN_PAGE_MODE, true);
		WebView webView = new WebView(getActivity());
		// A plain WebViewClient keeps followed links inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(fanPageMode ? JMMSyncService.URL_FAN_PAGE : JMMSyncService.URL_LEGAL_MENTIONS);
		return webView;
	}
}
