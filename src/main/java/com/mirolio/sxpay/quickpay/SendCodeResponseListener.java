/*
 * Handles a resend-code reply: the new seqToken and seqid are stored on the fragment and 1000 is
 * posted, while any failure posts 1001 with a message.
 */
package com.mirolio.sxpay.quickpay;

import android.os.Message;

import com.mirolio.sxpay.http.OKManager;

import org.json.JSONException;
import org.json.JSONObject;

//重新获取验证码
class SendCodeResponseListener implements OKManager.Func4 {
	final PayCodeFragment fragment;
	SendCodeResponseListener(PayCodeFragment fragment) { this.fragment = fragment;}

	@Override
	public void onResponse(Object obj) {
		try {
			JSONObject msgrsp = new JSONObject(obj.toString())
					.getJSONObject("quickPaySendCodeRspMsg").getJSONObject("msgrsp");
			// Both values are stored before the message is sent, so the handler sees the new pair.
			fragment.seqToken = msgrsp.getString("seqToken");
			fragment.seqId = msgrsp.getString("seqid");
			fragment.handler.sendEmptyMessage(1000);
		} catch (JSONException e) {
			// A reply missing either key lands here, just like unparsable text.
			onResponseError("服务端返回数据错误");
		}
	}

	@Override
	public void onResponseError(String res) {
		Message message = new Message();
		message.what = 1001;
		message.obj = res;
		fragment.handler.sendMessage(message);
	}
}
