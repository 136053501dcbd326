/*
 * Shows the order's amount and, on opening, fetches a payment request from the shop server for one
 * channel picked by the "unitType" extra: 0 leads to an Alipay QR-code payment, any other value to
 * UnionPay cloud flash-pay. getAppPayRequest does the network call on a worker thread and posts
 * coded messages to mHandler. On the main thread, mHandler either shows a toast or hands the
 * payload to payAlipayQrCode or payCloudQuickPay. isReqest keeps row taps from starting a second
 * fetch while one runs, and isPay makes the first resume after any pause close the screen.
 */
package com.dormeza.shopapp.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.unionpay.UPPayAssistEx;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.model.Order;
import com.dormeza.shopapp.model.Payment;
import com.dormeza.shopapp.utils.HttpUtils;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动端银联支付
 * 
 */
public class UnionMobliePayActivity extends Activity implements View.OnClickListener {

	protected Payment payment;
	protected Order order;
	private String type;
	private int paymentid;
	/**
	 * Starts true so row taps are ignored until the fetch begun in onCreate ends; it is set on the
	 * worker thread and read on the UI thread, hence volatile.
	 */
	private volatile boolean isReqest = true;
	/**
	 * Set in onPause; onResume then finishes the activity, so returning from the payment app, or
	 * any other pause, closes this screen.
	 */
	private boolean isPay = false;
	// 此处0 支付宝扫码支付，1 云闪付
	private int unitType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// The "order" extra is required: its amount is shown below and its id goes into every
		// request URL.
		this.order = (Order) this.getIntent().getSerializableExtra("order");
		paymentid = this.getIntent().getIntExtra("paymentid", 0);
		type = this.getIntent().getStringExtra("type");

		TextView moneyTV = (TextView) this
				.findViewById(R.id.order_amount_money);
		// Two decimals, e.g. 12.5 shows as "12.50元".
		moneyTV.setText(String.format("%.2f", order.getNeed_pay_money()) + "元");

		ImageView backIV = (ImageView) this.findViewById(R.id.title_back);
		backIV.setOnClickListener(this);
		// Read before the rows are set up because it decides which row shows and which endpoint
		// the first fetch uses; an absent extra means 0.
		unitType = this.getIntent().getIntExtra("unitType", 0);
		RelativeLayout wechat = (RelativeLayout) findViewById(R.id.wechat);
		wechat.setVisibility(View.GONE);
		RelativeLayout alipay = (RelativeLayout) findViewById(R.id.alipay);
		RelativeLayout unitCloudLayout = (RelativeLayout) findViewById(R.id.unit_cloud);
		View my_divide_line_10 = findViewById(R.id.my_divide_line_10);
		RelativeLayout alipayLayout = (RelativeLayout) findViewById(R.id.alipay);
		unitCloudLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		if (unitType == 0) {
			alipay.setVisibility(View.VISIBLE);
			getAppPayRequest(false);
		} else {
			alipay.setVisibility(View.GONE);
			unitCloudLayout.setVisibility(View.VISIBLE);
			my_divide_line_10.setVisibility(View.VISIBLE);
			getAppPayRequest(true);
		}
	}

	private void payAliPay(String parms) {
		UnifyPayRequest msg = new UnifyPayRequest();
		msg.payChannel = "02";
		msg.payData = parms;
		// 调用统一支付插件发起支付
		UnifyPayPlugin.getInstance(UnionMobliePayActivity.this).sendPayRequest(
				msg);

	}

	private void payCloudQuickPay(String appPayRequest) {
		String tn = "";
		try {
			JSONObject jsonObject = new JSONObject(appPayRequest);
			// A missing "tn" or malformed JSON is printed, and startPay still runs with the
			// initial value.
			tn = jsonObject.getString("tn");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		UPPayAssistEx.startPay(UnionMobliePayActivity.this, null, null, tn,
				"00");

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Codes: 0 is a load failure, 1 carries the appPayRequest string, 2 carries text to
			// show.
			switch (msg.what) {
			case 0:
				Toast.makeText(UnionMobliePayActivity.this, "载入失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (msg.obj != null) {
					// 此处0 支付宝扫码支付，1 云闪付
					if (unitType == 0) {
						payAlipayQrCode((String) msg.obj);
					} else {
						payCloudQuickPay((String) msg.obj);
					}
				}
				break;
			case 2:
				if (msg.obj != null) {
					Toast.makeText(UnionMobliePayActivity.this, msg.obj + "",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Any package-lookup failure is caught, printed and reported as false.
	 */
	public boolean hasInstalledAlipayClient(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo("com.eg.android.AlipayGphone", 0);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each {urlCode} placeholder in the template is replaced by code before launching.
	 */
	public boolean startAlipayClient(Context context, String code){
		final String intentURI = "intent://platformapi/startapp?saId=10000007" +
				"&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" +
				"%3Dweb-other&_t=1472443966571#Intent;" +
				"scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
		return startIntentUrl(context,intentURI.replace("{urlCode}", code));
	}

	/**
	 * The result is false only on ActivityNotFoundException; a URISyntaxException is printed and
	 * the result stays true.
	 */
	public static boolean startIntentUrl(Context context, String intentURI){
		boolean result = true;
		try {
			Intent intent = Intent.parseUri(intentURI, Intent.URI_INTENT_SCHEME);
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e){
			result = false;
			e.printStackTrace();
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void payAlipayQrCode(String str) {
		try {
			JSONObject json = new JSONObject(str);
			String payurl = json.getString("qrCode");
			// The last "/" segment is taken, e.g. "a/b/xyz" gives "xyz"; String.split drops
			// trailing empty parts, so "a/b/" gives "b".
			String[] payurlarr = payurl.split("/");
			int arrlength = payurlarr.length;
			// Nothing happens when the app is missing, and any parse error or missing key returns
			// silently.
			if (hasInstalledAlipayClient(this)) {
				startAlipayClient(this, payurlarr[arrlength - 1]);
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Runs the network call off the UI thread and reports back only through mHandler. uacPay true
	 * selects the UAC endpoint. An empty response counts as a load failure.
	 */
	private void getAppPayRequest(final boolean uacPay) {
		new Thread() {
			public void run() {
				// The two endpoints differ only in path; both take the order id as the orderid
				// parameter.
				String url = "";
				if (uacPay) {
					url = "/api/b2b2c/unionAppUacPay!appPay.do?orderid="
							+ order.getOrder_id();
				} else {
					url = "/api/b2b2c/unionAppPay!appPay.do?orderid="
							+ order.getOrder_id();
				}
				String json = HttpUtils.getJson(url);
				if ("".equals(json)) {
					mHandler.sendEmptyMessage(0);
					isReqest = false;
					return;
				} else {
					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject == null) {
							mHandler.sendEmptyMessage(0);
							isReqest = false;
							return;
						}
						// Only result 1 counts as success; any other value shows the server's
						// "message" text.
						int result = jsonObject.getInt("result");
						if (result == 1) {
							JSONObject dataObject = jsonObject
									.getJSONObject("data");
							String appPayRequest = dataObject
									.getString("appPayRequest");
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = appPayRequest;
							mHandler.sendMessage(msg);
							// result:成功.
						} else {
							// result:失败.
							String message = jsonObject.getString("message");
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = message;
							mHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = "支付失败";
						mHandler.sendMessage(msg);
					}
					// Cleared only after the message is posted, so row taps can start a new fetch.
					isReqest = false;
				}
			}

		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.alipay:
			// Taps while a fetch runs are dropped.
			if (!isReqest) {
				isReqest = true;
				getAppPayRequest(false);
			}
			break;
		case R.id.unit_cloud:
			if (!isReqest) {
				isReqest = true;
				getAppPayRequest(true);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// False on the first resume after onCreate, so the screen shows normally until it has been
		// paused once.
		if (isPay) {
			finish();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		isPay = true;
	}
}
