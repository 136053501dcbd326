/*
 * Web view screen that opens the shop's cart page.
 */
package com.dormeza.shopapp;

/**
 * 购物车
 */
public class CartActivity extends WebViewActivity {
	@Override
	protected String pageUrl() {
		return "/cart.html";
	}
}
