/*
 * Web view screen that opens the shop's checkout page.
 */
package com.dormeza.shopapp;

/**
 * 结算
 */
public class CheckoutActivity extends WebViewActivity {
	@Override
	protected String pageUrl() {
		return "/checkout.html";
	}
}
