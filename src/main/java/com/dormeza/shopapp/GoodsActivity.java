/*
 * Product page whose query string carries the intent's goods_id, or 0 when it is missing.
 */
package com.dormeza.shopapp;

/**
 * 商品详情（goods_id）
 */
public class GoodsActivity extends WebViewActivity {
	@Override
	protected String pageUrl() {
		return "/goods.html?goods_id=" + getIntent().getIntExtra("goods_id", 0);
	}
}
