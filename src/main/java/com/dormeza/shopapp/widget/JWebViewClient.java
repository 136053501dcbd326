/*
 * Keeps link navigation inside the same WebView.
 */
package com.dormeza.shopapp.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的链接仍在当前 WebView 中打开
 */
public class JWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells WebView the app has handled the URL, so only this loadUrl runs.
		view.loadUrl(url);
		return true;
	}
}
