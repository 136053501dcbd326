/*
 * Receives the order query result for OrderFragment and forwards it to the fragment's Handler as
 * message 1000 on success, or 1001 carrying the error text.
 */
package com.mirolio.sxpay.quickpay;

import android.os.Message;

import com.mirolio.sxpay.http.OKManager;
import com.mirolio.sxpay.sxutil.SXLogs;
import com.mirolio.sxpay.sxutil.SXUtil;

import org.json.JSONException;
import org.json.JSONObject;

class OrderQueryCallback implements OKManager.Func4 {

    final OrderFragment fragment;

    OrderQueryCallback(OrderFragment orderfragment) {
        fragment = orderfragment;
    }

    @Override
    public void onResponse(Object response) {
        // Dismissed first, so a parse failure below still closes the loading dialog.
        SXUtil.DialogDismiss(fragment.activity);

        try {
            SXLogs.i("反查支付流水====", "====" + response.toString());
            // 创建json解析对象
            JSONObject memberBindRspMsgsObj = new JSONObject(response.toString());
            JSONObject memberBindRspMsgObj = memberBindRspMsgsObj.getJSONObject("memberBindRspMsg");
            JSONObject msgrspObj = memberBindRspMsgObj.getJSONObject("msgrsp");

            fragment.orderDetail = msgrspObj.getString("body");
            fragment.orderPrice = msgrspObj.getString("total_fee");
            fragment.orderName = msgrspObj.getString("subject");

            fragment.handler.sendEmptyMessage(1000);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponseError(String errorMsg) {
        Message msg = new Message();
        msg.what = 1001;
        msg.obj = errorMsg;
        fragment.handler.sendMessage(msg);
    }
}
