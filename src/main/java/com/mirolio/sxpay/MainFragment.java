/*
 * Hosts the quick-pay screens in one activity: onCreate hands the launching intent's extras to a
 * new order page and may override the client's base URL, while the back key goes to
 * SXUtil.FragmentGoBack.
 */
package com.mirolio.sxpay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.mirolio.sxpay.quickpay.OrderFragment;
import com.mirolio.sxpay.sxutil.SXAppClient;
import com.mirolio.sxpay.sxutil.SXUtil;

/**
 * 快捷支付插件的界面容器：先显示订单页，返回键交给 SXUtil.FragmentGoBack
 */
public class MainFragment extends Activity {

	/**
	 * Reassigned on each onCreate, so it always points at the latest instance.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sx_plug_activity_main);
		activity = this;
		Bundle extras = getIntent().getExtras();
		// An empty or missing httpUrl leaves SXAppClient.httpUrl as it was.
		if (!TextUtils.isEmpty(extras.getString("httpUrl"))) {
			SXAppClient.httpUrl = extras.getString("httpUrl");
		}
		OrderFragment orderFragment = new OrderFragment();
		orderFragment.setArguments(extras);
		getFragmentManager().beginTransaction()
				.add(R.id.main_content, orderFragment, "order")
				.addToBackStack(null).commit();
	}

	@Override
	public void onBackPressed() {
		SXUtil.FragmentGoBack(this);
	}
}
