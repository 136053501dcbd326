/*
 * Base payment screen. It reads the order and payment method from the intent and shows the amount
 * due. Tapping any method row fetches pay info for the order on a worker thread; the main-thread
 * handler stores it in payInfo and calls the subclass's pay(), or shows the error. Subclasses
 * report the outcome through paymentCallback.
 */
package com.dormeza.shopapp.payment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.model.Order;
import com.dormeza.shopapp.model.Payment;
import com.dormeza.shopapp.utils.HttpUtils;

import org.json.JSONObject;

/**
 * 订单支付（extras order、paymentid）：点击支付方式取得支付数据放入 payInfo，再由子类 pay()
 */
public abstract class PaymentActivity extends BaseActivity implements View.OnClickListener {
	protected Order order;
	protected Payment payment;
	protected RelativeLayout wechatLayout;
	protected RelativeLayout alipayLayout;
	protected RelativeLayout sxpayLayout;
	/** 服务器返回的支付数据 */
	protected String payInfo;
	/**
	 * Set on tap and cleared in the handler, so only one pay-info request runs at a time.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		order = (Order) getIntent().getSerializableExtra("order");
		// The method id comes from the intent, not from the row tapped, so all three rows request
		// the same method.
		payment = new Payment(getIntent().getIntExtra("paymentid", 0));
		TextView moneyTV = (TextView) findViewById(R.id.order_amount_money);
		// Two decimals, e.g. 12.5 shows as "12.50元".
		moneyTV.setText(String.format("%.2f", order.getNeed_pay_money()) + "元");
		findViewById(R.id.title_back).setOnClickListener(this);
		wechatLayout = (RelativeLayout) findViewById(R.id.wechat);
		alipayLayout = (RelativeLayout) findViewById(R.id.alipay);
		sxpayLayout = (RelativeLayout) findViewById(R.id.sxpay);
		wechatLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		sxpayLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (!loading) {
			loading = true;
			loadPayInfo();
		}
	}

	private void loadPayInfo() {
		new Thread() {
			public void run() {
				String json = HttpUtils.getJson("/api/b2b2c/storePaymentApi!getPayInfo.do?orderid="
						+ order.getOrder_id() + "&paymentid=" + payment.getId());
				// Starts with what = 0 and a generic failure text; only result 1 sets what to 1,
				// and a parse error keeps the default.
				Message msg = handler.obtainMessage(0, "获取支付信息失败！");
				try {
					JSONObject obj = new JSONObject(json);
					if (obj.getInt("result") == 1) {
						msg.obj = obj.getString("payInfo");
						msg.what = 1;
					} else {
						msg.obj = obj.getString("message");
					}
				} catch (Exception e) {
					Log.e("PayInfo", "" + e.getMessage());
				}
				msg.sendToTarget();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			if (msg.what == 1) {
				// payInfo is set before pay() runs, because subclasses read it there.
				payInfo = (String) msg.obj;
				pay();
			} else {
				Toast.makeText(PaymentActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 用 payInfo 发起支付 */
	public abstract void pay();

	/**
	 * 支付结果：1 成功（RESULT_OK 并关闭），0 失败（留在本页）
	 */
	public void paymentCallback(int result, String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		// Any result other than 1 only shows the message and leaves the screen open.
		if (result == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
