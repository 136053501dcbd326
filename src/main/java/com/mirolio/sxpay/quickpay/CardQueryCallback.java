/*
 * Handles the reply to a card-type query for the bank-card form. It reads cardKind and memo from
 * cabinQryRspMsg.msgrsp into the fragment and posts message 1000 carrying the label. If the reply
 * fails or won't parse, it clears cardType and posts 1002 instead. PayMessageHandler then shows or
 * hides the card-type text.
 */
package com.mirolio.sxpay.quickpay;

import android.os.Message;

import com.mirolio.sxpay.http.OKManager;
import com.mirolio.sxpay.sxutil.SXLogs;

import org.json.JSONException;
import org.json.JSONObject;

class CardQueryCallback implements OKManager.Func4 {
	final BankCardFragment fragment;

	CardQueryCallback(BankCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onResponse(Object obj) {
		try {
			JSONObject result = new JSONObject(obj.toString());

			JSONObject entity = result.getJSONObject("cabinQryRspMsg");
			JSONObject msgrsp = entity.getJSONObject("msgrsp");
			msgrsp.getString("bankName");

			fragment.cardType = msgrsp.getString("cardKind");
			fragment.cardLabel = msgrsp.getString("memo");

			SXLogs.i("查询卡类型返回报文", obj.toString());

			Message message = new Message();
			message.what = 1000;
			message.obj = fragment.cardLabel;
			fragment.handler.sendMessage(message);

		} catch (JSONException e) {
			e.printStackTrace();
			// Cleared so a type left over from an earlier query isn't kept for this card, since
			// cardType "2" shows the validity and CVV rows.
			fragment.cardType = "";
			Message message = new Message();
			message.what = 1002;
			message.obj = "服务端返回数据错误";
			fragment.handler.sendMessage(message);
		}
	}

	@Override
	public void onResponseError(String res) {
		fragment.cardType = "";
		Message message = new Message();
		message.what = 1002;
		message.obj = res;
		fragment.handler.sendMessage(message);
	}
}
