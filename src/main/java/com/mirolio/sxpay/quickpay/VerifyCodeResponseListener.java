/*
 * Turns the verification outcome into handler messages, setting isSuc before each 1002 so the
 * result page reads the matching flag.
 */
package com.mirolio.sxpay.quickpay;

import android.os.Message;

import com.mirolio.sxpay.http.OKManager;
import com.mirolio.sxpay.sxutil.SXAppClient;

/**
 * 验证码支付结果：成功或支付失败都去结果页；"0001"开头是验证码错误，只提示
 */
class VerifyCodeResponseListener implements OKManager.Func4 {
	final PayCodeFragment fragment;
	VerifyCodeResponseListener(PayCodeFragment fragment) { this.fragment = fragment;}

	@Override
	public void onResponse(Object obj) {
		SXAppClient.isSuc = true;
		fragment.handler.sendMessage(fragment.handler.obtainMessage(1002, "支付成功"));
	}

	@Override
	public void onResponseError(String res) {
		Message message = new Message();
		if (res.startsWith("0001")) {
			message.what = 1001;
			// The 4-character prefix is stripped, e.g. "0001wrong code" shows "wrong code"; this
			// path leaves isSuc untouched.
			message.obj = res.substring(4);
		} else {
			SXAppClient.isSuc = false;
			message.what = 1002;
			message.obj = res;
		}
		fragment.handler.sendMessage(message);
	}
}
