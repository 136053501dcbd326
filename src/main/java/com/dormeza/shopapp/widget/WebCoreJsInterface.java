/*
 * Exposes native actions to JavaScript in a WebView: pages call the @JavascriptInterface methods
 * to close the host activity, show toasts and dialogs, play audio, dial numbers, share links, and
 * open native screens for goods, cart, checkout, comments and payment. The constructor stores the
 * activity in a static field that every method reads, including the static Dialogshow and Mp3play,
 * so the newest instance sets the activity for all of them. Login state comes from the "user"
 * preferences. payment routes an order to a screen by its payment id, while loadData fetches an
 * order on a worker thread and routes it by payment type on the main thread.
 */
package com.dormeza.shopapp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.CartActivity;
import com.dormeza.shopapp.CheckoutActivity;
import com.dormeza.shopapp.GoodsActivity;
import com.dormeza.shopapp.LoginActivity;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.WebViewActivity;
import com.dormeza.shopapp.activity.CommentActivity;
import com.dormeza.shopapp.model.Order;
import com.dormeza.shopapp.payment.AlipayMobilePaymentActivity;
import com.dormeza.shopapp.payment.SxPaymentActivity;
import com.dormeza.shopapp.payment.UnionMobliePayActivity;
import com.dormeza.shopapp.payment.WechatMobilePaymentActivity;
import com.dormeza.shopapp.util.ValidationUtil;
import com.dormeza.shopapp.utils.HttpUtils;
import com.dormeza.shopapp.utils.StringUtils;

import org.json.JSONObject;

public class WebCoreJsInterface {
	/**
	 * Static so the static bridge methods can reach it; each constructor call overwrites it for
	 * every instance.
	 */
	private static Activity mContext;
	private WebView webView;
	private ProgressDialog progressDialog;

	/**
	 * Only getDevice writes these, and it recomputes them on every call.
	 */
	private String device, model, DeviceId;// 设备序列号

	// Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message code 0 steps the WebView back one page; other codes are ignored.
			switch (msg.what) {
			case 0:
				webView.goBack();
				break;
			default:
				break;
			}
		}

	};

	public WebCoreJsInterface(Activity context, WebView webView) {
		mContext = context;
		this.webView = webView;
	}

	@JavascriptInterface
	public void finish(String toast) {
		mContext.finish();
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void goAppLogin() {
		mContext.finish();
	}

	@JavascriptInterface
	public void hisBack() {// 返回
		mContext.finish();
	}

	@JavascriptInterface
	public void goodComment(final String orderId) {
		// Bridge calls arrive on a background thread, so starting the activity is posted to the UI
		// thread. Request code 500 lets the host's onActivityResult tell this result apart.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("orderId", orderId);
				intent.setClass(mContext, CommentActivity.class);
				mContext.startActivityForResult(intent, 500);
			}
		});

	}

	@JavascriptInterface
	public void tfinish() {
		mContext.finish();
	}

	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public String getDevice() {
		// 获取手机品牌、型号
		model = android.os.Build.MODEL;
		// Strips spaces and lowercases, so "Pixel 7" becomes "pixel7"; the value is stored in the
		// field but not returned.
		model = model.replace(" ", "").toLowerCase();
		// 获取手机设备号
		TelephonyManager phoneMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId throws SecurityException when the app lacks permission; the catch turns that
		// into an empty result instead of an error for the page.
		try {
			DeviceId = phoneMgr.getDeviceId();
		} catch (SecurityException e) {// 新系统不给应用设备号
			DeviceId = null;
		}
		// The result is "" when no id is available and is never null, so JavaScript always
		// receives a string.
		device = DeviceId != null ? DeviceId.trim() : "";// 设备序列号；无电话功能的设备没有
		return device;
	}

	@JavascriptInterface
	public static void Dialogshow(String Msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		builder.setTitle("提示").setMessage(Msg).setCancelable(true)
				.setPositiveButton("朕知道了", null).show();
	}

	@JavascriptInterface
	public static void Mp3play(String type, String url) {// 0调用播放器；其他直接播放
		// Type "0" hands the URL to an external player through ACTION_VIEW; any other value plays
		// it in-process.
		if (type.equals("0")) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			it.setDataAndType(uri, "audio/MP3");
			mContext.startActivity(it);
		} else {
			MediaPlayer player;
			Uri uri = Uri.parse(url);
			// MediaPlayer.create prepares the source synchronously and returns null on failure.
			// The completion listener releases each player once playback ends.
			player = MediaPlayer.create(mContext, uri);
			if (player != null) {// 打不开的音频不播放
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}

	}

	@JavascriptInterface
	public void myWebPage(final String pageUrl, final String type,
			final String imgUrl) {
		mContext.runOnUiThread(new Runnable() {// 将任务放入UI线程
			public void run() {
				// Forwards the three page arguments unchanged as extras under the same names.
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("pageUrl", pageUrl);
				intent.putExtra("type", type);
				intent.putExtra("imgUrl", imgUrl);
				mContext.startActivity(intent);
			}
		});

	}

	@JavascriptInterface
	public void callTel(String strMobile) {
		// Only numbers that ValidationUtil.isMobile accepts reach the dialer. ACTION_DIAL opens
		// the dialer prefilled but does not place the call.
		if (!ValidationUtil.isMobile(strMobile)) {
			Toast.makeText(mContext, "商家预留手机号码无效......", Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + strMobile));
			mContext.startActivity(intent);

		}
	}

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		// Logged in means a non-empty username is stored in the private "user" preferences; a
		// missing key yields "" and therefore false.
		SharedPreferences prefs = mContext.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		String username = prefs.getString("username", "");
		if (!StringUtils.isEmpty(username))
			return true;
		else
			return false;
	}

	/**
	 * 跳转登录页面
	 */
	@JavascriptInterface
	public void login() {
		// Does nothing when the user is already logged in.
		if (!isLogin()) {
			Intent mIntent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(mIntent);
		}
	}

	@JavascriptInterface
	public void goPayment() {
		// Checkout opens only when logged in. Otherwise the user is sent to login, and the page
		// must call this again afterwards.
		if (!isLogin()) {
			Intent mIntent = new Intent(mContext, LoginActivity.class);
			mContext.startActivity(mIntent);
		} else {
			mContext.startActivity(new Intent(mContext, CheckoutActivity.class));
		}
	}

	@JavascriptInterface
	public void goCart() {
		mContext.startActivity(new Intent(mContext, CartActivity.class));
	}

	/**
	 * 
	 * @param type
	 *            1-提交成功，其他失败
	 * */
	@JavascriptInterface
	public void tReturn(int type) {
		// Any value other than 1 counts as failure. On success the toast is shown first, then the
		// activity is closed through tfinish.
		if (type == 1) {
			Toast.makeText(mContext, "申请退款成功", Toast.LENGTH_SHORT).show();
			tfinish();
		} else {
			Toast.makeText(mContext, "申请退款失败", Toast.LENGTH_SHORT).show();
		}
	}

	@JavascriptInterface
	public void showGoods(int goodsId) {
		Intent intent = new Intent(mContext, GoodsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The id is sent as an int extra under "goods_id".
		intent.putExtra("goods_id", goodsId);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void goHome() {
		// Delegates to BaseActivity, which closes every activity except the main one.
		BaseActivity.closeAllActivityExceptmain();
	}

	/**
	 * 支付 orderid 订单id paymentId 支付方式id order_amount 订单总金额
	 */

	@JavascriptInterface
	public void payment(String order_id, String paymentId, String order_amount) {
		// The three strings are parsed without checks, so a non-numeric value throws
		// NumberFormatException back through the bridge.
		Order order = new Order();
		order.setOrder_id(Integer.parseInt(order_id));
		order.setPayment_id(Integer.parseInt(paymentId));
		order.setNeed_pay_money(Double.parseDouble(order_amount));
		Intent intent = null;
		if (!"cod".equals(order.getPayment_type())) {// 在线支付的方式
			// The payment id picks the screen. 1001, 4002, 1000 and 1121 open their native payment
			// activities with the id as "paymentid"; 3 and any other id open the store payment
			// page in WebViewActivity.
			if (order.getPayment_id() == 1001) {// 支付宝手机支付原生页面
				intent = new Intent(mContext, AlipayMobilePaymentActivity.class);
				intent.putExtra("paymentid", order.getPayment_id());
			} else if (order.getPayment_id() == 4002) {// 银联手机支付原生页面
				intent = new Intent(mContext, UnionMobliePayActivity.class);
				intent.putExtra("paymentid", order.getPayment_id());
			} else if (order.getPayment_id() == 1000) {// 微信手机支付原生页面
				intent = new Intent(mContext, WechatMobilePaymentActivity.class);
				intent.putExtra("paymentid", order.getPayment_id());
			} else if (order.getPayment_id() == 3) {
				// Id 3 starts the web payment page itself and returns early, so it gets no "order"
				// extra and this activity is not finished.
				Intent intent1 = new Intent(mContext, WebViewActivity.class);
				intent1.putExtra(
						"pageUrl",
						"/api/b2b2c/storePaymentApi.do?isNative=1&orderid="
								+ order.getOrder_id() + "&paymentid="
								+ order.getPayment_id());
				intent1.putExtra("type", "0");
				intent1.putExtra("payPage", 1);
				mContext.startActivity(intent1);
				return;
			} else if (order.getPayment_id() == 1121) {
				intent = new Intent(mContext, SxPaymentActivity.class);
				intent.putExtra("paymentid", order.getPayment_id());
			} else {
				// Unknown ids, for example 2, get the same page URL with orderid and paymentid=2.
				// Unlike id 3, they continue below to get the order extra and close this activity.
				intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra(
						"pageUrl",
						"/api/b2b2c/storePaymentApi.do?isNative=1&orderid="
								+ order.getOrder_id() + "&paymentid="
								+ order.getPayment_id());
				intent.putExtra("type", "0");
				intent.putExtra("payPage", 1);
			}

		}

		// The Order is attached as the "order" extra. This activity is then finished, so going
		// back skips it.
		intent.putExtra("order", order);
		mContext.startActivity(intent);
		mContext.finish();

	}

	@SuppressLint("HandlerLeak")
	private void loadData(String orderid) {
		// Bound to the calling thread's looper, so the worker's messages are handled there. Code
		// -1 means load failure, 0 carries the server's message text, and 1 carries the data
		// object.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case -1:
					Toast.makeText(mContext, "载入失败！", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					JSONObject obj = (JSONObject) msg.obj;
					try {
						Order order = Order.toOrder(obj
								.getJSONObject("order"));
						Intent intent = null;
						// Routes by payment type string rather than by id. Any unrecognised online
						// type falls back to AlipayMobilePaymentActivity.
						if (!"cod".equals(order.getPayment_type())) {// 在线支付的方式
							if ("alipayMobilePlugin".equals(order
									.getPayment_type())) {
								intent = new Intent(mContext,
										AlipayMobilePaymentActivity.class);
								intent.putExtra("paymentid",
										order.getPayment_id());
							} else if ("wechatMobilePlugin".equals(order
									.getPayment_type())) {
								intent = new Intent(mContext,
										WechatMobilePaymentActivity.class);
								intent.putExtra("paymentid",
										order.getPayment_id());
							} else if ("sanXiaPayMobilePlugin".equals(order
									.getPayment_type())) {
								intent = new Intent(mContext,
										SxPaymentActivity.class);
								intent.putExtra("paymentid",
										order.getPayment_id());
							} else {
								intent = new Intent(mContext,
										AlipayMobilePaymentActivity.class);
								intent.putExtra("paymentid",
										order.getPayment_id());
							}

						}

						intent.putExtra("order", order);
						mContext.startActivity(intent);

					} catch (Exception e) {
						// Parse or routing errors are only printed; the user sees nothing.
						e.printStackTrace();
					}
					break;
				case 0:
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;

				}
				super.handleMessage(msg);
			};
		};
		new Thread() {
			public void run() {
				String json = HttpUtils
						.getJson("/api/mobile/order!detail.do?orderid="
								+ orderid);

				// An empty response is reported to the handler as a load failure.
				if ("".equals(json)) {
					handler.sendEmptyMessage(-1);
				} else {

					try {
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject == null) {
							handler.sendEmptyMessage(-1);
						} else {
							Message msg = Message.obtain();
							// The server's result field becomes the message code: result 0 sends
							// the message string, and any other value sends the data object. A
							// result other than -1, 0 or 1 is ignored by the handler.
							msg.what = jsonObject.getInt("result");
							if (msg.what == 0) {
								msg.obj = jsonObject.getString("message");
							} else
								msg.obj = jsonObject.getJSONObject("data");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Parse errors are only logged and no message is sent, so the handler
						// never hears of them.
						Log.e("Load Order Detail:", e.getMessage());
					}

				}
			};

		}.start();

	}

	@JavascriptInterface
	public void showShare(String url, String title, String imgUrlPath) {

		// A null or empty title falls back to a fixed title, and the same title is reused as the
		// share text.
		OnekeyShare oks = new OnekeyShare();
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		if (title == null || "".equalsIgnoreCase(title)) {
			title = "村头";
		}
		oks.setTitle(title);
		oks.setTitleUrl(url);
		/** 分享文本 */
		oks.setText(title);
		// Without an image URL, a fixed default image is shared instead.
		if (imgUrlPath != null && !"".equals(imgUrlPath)) {
			oks.setImageUrl(imgUrlPath);
		} else {
			oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
		}
		/** 分享链接 */
		oks.setUrl(url);
		oks.setComment("分享");
		oks.setSite("村头");
		// The site URL comes from the baseurl string resource.
		oks.setSiteUrl(mContext.getResources().getString(R.string.baseurl));
		/************** 隐藏分享平台 ****************/
		oks.addHiddenPlatform(SinaWeibo.NAME);
		// Together with the line above, hides four platforms from the share list.
		oks.addHiddenPlatform(Douban.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		// 启动分享GUI
		oks.show(mContext);
	}
}
