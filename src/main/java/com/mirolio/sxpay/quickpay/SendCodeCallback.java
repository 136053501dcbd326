/*
 * Handles the reply to the bank-card form's send-code request. It stores seqToken and seqid from
 * quickPaySendCodeRspMsg.msgrsp on the fragment, then posts 1003 so PayMessageHandler opens the
 * code screen with them. A reply that won't parse goes through onResponseError, which posts 1001
 * with the message text for a toast.
 */
package com.mirolio.sxpay.quickpay;

import android.os.Message;

import com.mirolio.sxpay.http.OKManager;

import org.json.JSONException;
import org.json.JSONObject;

//快捷支付获取验证码
class SendCodeCallback implements OKManager.Func4 {
	final BankCardFragment fragment;
    SendCodeCallback(BankCardFragment fragment) { this.fragment = fragment; }
	@Override
	public void onResponse(Object obj) {
		try {
			JSONObject result = new JSONObject(obj.toString());
			JSONObject entity = result.getJSONObject("quickPaySendCodeRspMsg");
			JSONObject msgrsp = entity.getJSONObject("msgrsp");
			fragment.seqToken = msgrsp.getString("seqToken");
			fragment.seqId = msgrsp.getString("seqid");
		} catch (JSONException e) {
			e.printStackTrace();
			onResponseError("服务端返回数据错误");
			return;
		}
		// Reached only with the seqToken and seqId of this reply, which the next screen needs.
		fragment.handler.sendEmptyMessage(1003);
	}

	@Override
	public void onResponseError(String res) {
		Message message = new Message();
		message.what = 1001;
		message.obj = res;
		fragment.handler.sendMessage(message);
	}
}
