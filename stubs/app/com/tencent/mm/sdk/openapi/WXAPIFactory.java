// Stand-in for the WeChat SDK's API factory: sendReq hands the request to the WeChat app by an
// intent (action com.tencent.mm.PAY, the registered appId and the request's fields as extras).
// Nothing answers it here, so no payment is ever made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registered = appId;

			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			public boolean sendReq(PayReq req) {
				Intent intent = new Intent("com.tencent.mm.PAY");
				intent.putExtra("appId", registered);
				intent.putExtra("partnerId", req.partnerId);
				intent.putExtra("prepayId", req.prepayId);
				intent.putExtra("nonceStr", req.nonceStr);
				intent.putExtra("timeStamp", req.timeStamp);
				intent.putExtra("packageValue", req.packageValue);
				intent.putExtra("sign", req.sign);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
