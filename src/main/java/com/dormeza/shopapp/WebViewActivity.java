/*
 * Shared screen for the shop's web pages. It loads Constants.baseUrl plus pageUrl() into a WebView
 * with JavaScript on, shows the page title in the header and exposes a WebCoreJsInterface to the
 * page as "appts". Subclasses only override pageUrl(); intent extras turn on sharing and change
 * back-button behaviour on payment pages.
 */
package com.dormeza.shopapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormeza.shopapp.widget.JWebViewClient;
import com.dormeza.shopapp.widget.WebCoreJsInterface;

/**
 * 网页页面：extras pageUrl（Constants.baseUrl 之后的路径）、type（"1" 可分享）、imgUrl（分享图片）、
 * payPage（1 为支付页，返回直接关闭）
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WebViewActivity extends BaseActivity {
	protected WebView webView;
	private WebCoreJsInterface jsInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		final TextView title = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		webView = (WebView) findViewById(R.id.commWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new JWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}
		});
		jsInterface = new WebCoreJsInterface(this, webView);
		webView.addJavascriptInterface(jsInterface, "appts");
		// Only the exact string "1" shows the share button; a missing extra hides it.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			View share = findViewById(R.id.title_share);
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// URL and title are read at tap time, so sharing follows in-page navigation.
					jsInterface.showShare(webView.getUrl(), webView.getTitle(),
							getIntent().getStringExtra("imgUrl"));
				}
			});
		}
		// pageUrl() runs inside onCreate, so an override may read the intent but not fields that a
		// subclass sets after super.onCreate.
		webView.loadUrl(Constants.baseUrl + pageUrl());
	}

	/** 本页面的路径 */
	protected String pageUrl() {
		return getIntent().getStringExtra("pageUrl");
	}

	@Override
	protected void onResume() {
		super.onResume();
		jsInterface = new WebCoreJsInterface(this, webView);// the page in front owns the bridge's (static) context
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 500 && resultCode == 600) {// goodComment: 评论成功，刷新本页
			webView.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first; on a payment page (payPage 1), or when there is no
		// history, it closes the screen.
		if (getIntent().getIntExtra("payPage", 0) != 1 && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
