/*
 * Fills a WeChat SDK PayReq from the JSON string payInfo inherited from PaymentActivity, registers
 * the app id and sends the request through the IWXAPI created with the activity. onCreate hides
 * the inherited alipayLayout and stores the context that the resume and pause hooks pass to the
 * Umeng MobclickAgent, paired with mPageName as the page name.
 */
package com.dormeza.shopapp.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 微信支付
 *
 */
public class WechatMobilePaymentActivity extends PaymentActivity {
	private static final String SHARED_PREFERENCE_NAME = "WechatPay";
	private static final String TAG = "WechatMobilePayment";
	private final String mPageName = "WechatMobilePaymentActivity";
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate, which runs before onResume and onPause use it.
	 */
	private Context mContext;
	/**
	 * Kept across calls: sendPayReq registers whatever value the last pay() left.
	 */
	private String appId = "";
	public String mchId = "";
	public String apiKey = "";
	private PayReq req;
	@SuppressWarnings("deprecation")
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alipayLayout.setVisibility(View.GONE);
		mContext = this;

	}

	@Override
	public void pay() {
		// A fresh PayReq per call, so no field carries over from an earlier payment.
		req = new PayReq();
		try {
			JSONObject jsonObject = new JSONObject(payInfo);
			// Every key is optional; an absent key leaves that PayReq field unset.
			if (jsonObject.has("appId")) {
				appId = jsonObject.getString("appId");
				req.appId = appId;
			}
			if (jsonObject.has("nonceStr")) {

				req.nonceStr = jsonObject.getString("nonceStr");
			}
			if (jsonObject.has("timeStamp")) {

				req.timeStamp = jsonObject.getString("timeStamp");
			}
			if (jsonObject.has("packageValue")) {

				req.packageValue = jsonObject.getString("packageValue");

			}
			if (jsonObject.has("sign")) {

				req.sign = jsonObject.getString("sign");

			}
			if (jsonObject.has("mchId")) {
				// The server's mchId fills PayReq.partnerId.
				req.partnerId = jsonObject.getString("mchId");
			}
			if (jsonObject.has("prepayId")) {
				req.prepayId = jsonObject.getString("prepayId");
			}

		} catch (Exception ex) {
			// On a parse error the fields set so far stay, and the request is still sent.
			ex.printStackTrace();
		}
		sendPayReq();
	}

	// 微信支付发起请求
	private void sendPayReq() {
		msgApi.registerApp(appId);
		msgApi.sendReq(req);
	}
}
