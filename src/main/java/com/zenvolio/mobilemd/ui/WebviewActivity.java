package com.zenvolio.mobilemd.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.launcher.Logger;

/**
 * Shows one of the app's web pages. The intent data is the name of a PageType constant.
 */
public class WebviewActivity extends IconPredefinedSherlockActivity {

	// The pages are served by the app's server, here the local host.
	private static final String PAGE_SERVER = "http://localhost/";

	public enum PageType {
		FAQ_URL("faq"), TERMS("terms"), PRIVACY("privacy"),
		AVATAR_BATTERY("avatar/battery"), AVATAR_PROTECTION("avatar/protection");

		private String path;

		PageType(String path) {
			this.path = path;
		}

		public String getUrl() {
			return PAGE_SERVER + path;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		// Links open inside this screen, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		Uri data = getIntent().getData();
		try {
			webView.loadUrl(PageType.valueOf(String.valueOf(data)).getUrl());
		} catch (IllegalArgumentException e) {
			Logger.w("WebviewActivity", "unknown page: " + data);
			finish();
		}
	}

	@Override
	protected int getTitleResId() {
		return -1; // keep the default title
	}
}
