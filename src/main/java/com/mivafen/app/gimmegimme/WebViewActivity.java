/*
 * Builds the screen through FantacyApplication.setScreen, then shows the title extra in the header
 * and loads the url extra into the WebView.
 */
package com.mivafen.app.gimmegimme;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/** Shows the page at extra "url" under the toolbar title extra "title". */
public class WebViewActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FantacyApplication.setScreen(this, R.layout.activity_webview);
		((TextView) findViewById(R.id.title)).setText(getIntent().getExtras().getString("title"));
		WebView web = (WebView) findViewById(R.id.webview);
		// A WebView with no client hands link taps to another app; the plain WebViewClient keeps
		// each navigation inside this view.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getExtras().getString("url"));
	}
}
