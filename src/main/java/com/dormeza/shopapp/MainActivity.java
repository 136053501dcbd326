/*
 * Home page: the shop's index page in the shared web view screen, with the common title bar
 * hidden.
 */
package com.dormeza.shopapp;

import android.os.Bundle;
import android.view.View;

/**
 * 首页
 */
public class MainActivity extends WebViewActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.common_title).setVisibility(View.GONE);// 首页有自己的标题栏
	}

	@Override
	protected String pageUrl() {
		return "/index.html";
	}
}
