/*
 * Alipay version of the payment screen: it hides the WeChat option, runs the SDK pay call with the
 * server's pay info on a worker thread, and maps the returned status to paymentCallback.
 */
package com.dormeza.shopapp.payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;

/**
 * 支付宝支付
 */
public class AlipayMobilePaymentActivity extends PaymentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wechatLayout.setVisibility(View.GONE);
	}

	@Override
	public void pay() {
		// Copies payInfo into a final local before the thread starts, so the thread uses the value
		// current at this call.
		final String orderInfo = payInfo;
		new Thread() {
			public void run() {
				// 支付宝的支付调用会阻塞，须在子线程中进行
				String result = new PayTask(AlipayMobilePaymentActivity.this).pay(orderInfo, true);
				mHandler.obtainMessage(0, result).sendToTarget();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 9000 counts as paid and closes the screen; 8000 and every other status leave it open
			// with a message.
			String resultStatus = new PayResult((String) msg.obj).getResultStatus();
			if (TextUtils.equals(resultStatus, "9000")) {
				paymentCallback(1, "订单支付成功！");
			} else if (TextUtils.equals(resultStatus, "8000")) {// 支付结果确认中，以服务端通知为准
				paymentCallback(0, "支付结果确认中！");
			} else {
				paymentCallback(0, "支付失败，请您重试！");
			}
		}
	};
}
