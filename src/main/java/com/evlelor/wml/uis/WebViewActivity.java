package com.evlelor.wml.uis;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page whose address comes in the "urlParse" extra.
 */
public class WebViewActivity extends Activity {

	/**
	 * The WebView is the content view's only child; the news test reads it from there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("urlParse"));
	}
}
