/*
 * Hosts a web page in a WebView and exposes the activity to the page's JavaScript as "appts", so
 * the page can close the screen, check login, start a donation payment, open a share dialog and
 * upload pictures. Payment and upload work on background threads and report through the single
 * handler, whose codes drive the next step on the UI thread: -1 failure, 3 pictures ready, 0
 * uploaded paths, 10 payment record created. pay stores its four arguments in fields, so pbpay and
 * the handler read the same values even after a login detour. Uploading runs uploadFile, the
 * picture picker result, loading, uploadAction, and finally a javascript call into the page using
 * the stored callBack name.
 */
package com.dormeza.shopapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.melroza.circledemo.activity.TestPicActivity;
import com.melroza.circledemo.util.Bimp;
import com.melroza.circledemo.util.FileUtils;
import com.melroza.circledemo.util.FormFile;
import com.melroza.circledemo.util.SocketHttpRequester;
import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.Constants;
import com.dormeza.shopapp.LoginActivity;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.model.Order;
import com.dormeza.shopapp.payment.AlipayMobilePaymentActivity;
import com.dormeza.shopapp.payment.WechatMobilePaymentActivity;
import com.dormeza.shopapp.utils.HttpUtils;
import com.dormeza.shopapp.utils.StringUtils;
import com.dormeza.shopapp.widget.JWebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class GyActivity extends BaseActivity {
	private WebView webView;
	private RelativeLayout common_title;
	private ImageView back;
	// Relative page path from the starting intent; the address loaded is the baseurl string
	// resource followed by this value.
	private String pageUrl;
	// The four pay fields hold the latest pay call's arguments, so pbpay can send them after a
	// login round trip and the handler can choose the payment screen and amount.
	private String pay_type;
	private String pay_id;
	private String subject_id;
	private String coll_money;

	// Request codes passed to startActivityForResult and told apart again in onActivityResult.
	private final int LOGIN_ACTIVITY = 1;
	private final int UPLOAD_ACTIVITY = 20;
	// Server sub-folder for the current upload; while it is non-null and non-empty, uploadFile
	// ignores new requests, and a failure or a delivered result clears it.
	private String uploadPath;
	// Name of the page's JavaScript function that receives the uploaded paths; each accepted
	// uploadFile call replaces it.
	private String callBack = "loadPath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		//取得直接跳转的url地址
		pageUrl = getIntent().getStringExtra("pageUrl");
		common_title = (RelativeLayout) findViewById(R.id.common_title);
		common_title.setVisibility(View.GONE);//隐藏通用标题栏
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {//采用匿名内部类的实现方式
			public void onClick(View v) {
				GyActivity.this.finish();
			}
		});
		webView = (WebView) findViewById(R.id.commWebView);
		// JavaScript must be on before the page loads, or the page could not reach the appts
		// interface added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);//不支持变焦
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setWebViewClient(new JWebViewClient());
		webView.addJavascriptInterface(this, "appts");//向js注入自定义的java对象 点击事件，前者用作js页面，后面标识接口名称，即页面是以js函数的方式处理
		webView.loadUrl(getResources().getString(R.string.baseurl) + pageUrl);
		// The back key walks back through page history first; returning false when there is no
		// history lets the activity handle the key and close.
		webView.setOnKeyListener(new View.OnKeyListener() {//采用匿名内部类的实现方式
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
	}
    //js中调用finish按钮时执行的事件
	@JavascriptInterface
	public void tfinish() {
		this.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {//获取到返回的数据或者图片
		// A successful login started by pay resumes the payment with the stored fields; a
		// cancelled login does nothing.
		if (requestCode == LOGIN_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				pbpay();
			}
		} else if (requestCode == UPLOAD_ACTIVITY) {
			// Pictures chosen in Bimp.drr start the resize-and-upload chain; choosing none clears
			// uploadPath so the page can ask again.
			if (Bimp.drr.size() > 0) {
				loading();
			} else {
				uploadPath = null;
			}
		}
	}

	// Keeps every navigated URL inside the same WebView by loading it there and reporting it as
	// handled.
	private class AWebViewClent extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	// Reached through handler message 1.
	private void webViewGoBack() {
		webView.goBack();
	}

	//判断用户有没有登录
	@Override
	public boolean isLogin() {
		// Logged in means only that the private "user" preferences hold a non-empty "username".
		SharedPreferences userinfo = this.getSharedPreferences("user",Context.MODE_PRIVATE);
		String userid = userinfo.getString("username", "");
		if (StringUtils.isEmpty(userid)) {
			return false;
		} else {
			return true;
		}
	}

	@JavascriptInterface
	public String login() {
		if (isLogin()) {
			return "1";
		} else {
			Intent intent = new Intent(GyActivity.this, LoginActivity.class);
			startActivity(intent);
			Toast.makeText(GyActivity.this, "请先登录再进行此项操作！", Toast.LENGTH_SHORT).show();
			return "0";
		}
	}

	@JavascriptInterface
	public void pay(String pay_type, String payment_id, String subject_id,
			String coll_money) {
		this.pay_type = pay_type;
		this.pay_id = payment_id;
		this.subject_id = subject_id;
		this.coll_money = coll_money;
		//调用支付方法，若没有登录，请提示用户登录
		if (isLogin()) {
			pbpay();
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(GyActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, LOGIN_ACTIVITY);
					Toast.makeText(GyActivity.this, "请先登录再进行此项操作！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	// Posts the stored pay fields to the donation record endpoint on a new thread. An empty
	// response or a parse error sends -1; a response that parses as a JSON object goes whole to
	// the handler as message 10.
	private void pbpay() {
		new Thread() {
			public void run() {
				String result = "";
				Map<String, String> payParams = new HashMap<String, String>();
				payParams.put("pay_type", pay_type);//支付类型
				payParams.put("payment_id", pay_id);//支付id
				payParams.put("subject_id", subject_id);//捐赠对象id
				payParams.put("coll_money", coll_money);//捐赠金额
				result = HttpUtils.post("/api/pb/pbDonationRecord!add.do", payParams);
				if ("".equals(result)) {
					handler.sendEmptyMessage(-1);
				} else {
					try {
						JSONObject resultJson = new JSONObject(result);
						if (resultJson == null) {
							handler.sendEmptyMessage(-1);
						} else {
							Message msg = Message.obtain();
							msg.what = 10;//定义了多种不同类型的消息
							msg.obj = result;
							handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						Log.e("Cancel Order:", ex.getMessage());
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}.start();
	}

	//定义信息处理handler，异步处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				uploadPath = null;//上传失败后可重新上传
				Toast.makeText(GyActivity.this, "操作失败，请您重试！", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				webViewGoBack();
				break;
			// Picks the payment activity by pay_type, with the Alipay screen for any value other
			// than the two named. The order id comes from data.order_id, and coll_money parsed as
			// a double ("50" gives 50.0) is passed as both need_pay_money and order_amount.
			case 10:
				Intent intent = null;
				if ("alipayMobilePlugin".equals(pay_type)) {
					intent = new Intent(GyActivity.this,
							AlipayMobilePaymentActivity.class);
				} else if ("wechatMobilePlugin".equals(pay_type)) {
					intent = new Intent(GyActivity.this,
							WechatMobilePaymentActivity.class);
				} else {
					intent = new Intent(GyActivity.this,
							AlipayMobilePaymentActivity.class);
				}
				try {
					String result = msg.obj.toString(); // result
					JSONObject resultObject = new JSONObject(result);
					JSONObject obj = resultObject.getJSONObject("data");
					Order order = new Order();
					Integer orderid = obj.getInt("order_id");
					order.setOrder_id(orderid);
					double amount = obj.getDouble("need_pay_money");
					amount = Double.parseDouble(coll_money);
					order.setNeed_pay_money(amount);
					order.setOrder_amount(amount);
					intent.putExtra("paymentid", Integer.parseInt(pay_id));
					intent.putExtra("order", order);
					intent.putExtra("type", "gy");
				} catch (Exception ex) {
					Log.e("Cancel Order:", ex.getMessage());
					handler.sendEmptyMessage(-1);
					break;
				}
				startActivity(intent);
				break;
			// Sent by loading once every chosen picture has been resized and saved.
			case 3:

				uploadAction();//回调上传图片
				break;
			// The server's path array is serialised to JSON text and quoted as a JavaScript
			// string, e.g. ["a.jpg"] becomes loadPath("[\"a.jpg\"]"); clearing uploadPath then
			// lets the page start another upload.
			case 0:
				try {
					JSONArray pathArray = (JSONArray) msg.obj;//获取图片的上传路径
					String path = pathArray.toString();
					if (path != null && !"".equals(path)) {
						webView.loadUrl("javascript:" + callBack + "(" + JSONObject.quote(path) + ")");//实现数据的反馈
						uploadPath = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@JavascriptInterface
	public void showShare(String pUrl, String title, String imgUrl) {
		showShare(false, pUrl, title, imgUrl);
	}

	public void showShare(boolean showContentEdit, String pUrl, String title,
			String imgUrl) {
		OnekeyShare oks = new OnekeyShare();
		// Silent mode is the inverse of showContentEdit, so the edit page shows only when it is
		// asked for.
		oks.setSilent(!showContentEdit);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText(title);
		// A null or empty image URL falls back to a fixed default image, so every share carries a
		// picture.
		if (imgUrl == null || "".equals(imgUrl)) {
			oks.setImageUrl("http://www.shop.example/statics/attachment/adv/201610191302368189.jpg");
		} else {
			oks.setImageUrl(imgUrl);
		}
		oks.setUrl(pUrl);
		oks.setComment("分享");
		oks.setSite("示例商城");
		oks.setSiteUrl(getResources().getString(R.string.baseurl));
		// These platforms are left out of the share list.
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(Douban.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.show(GyActivity.this);
	}

	@JavascriptInterface
	public void uploadFile(String path, String callBack, int size) {
		// Accepted only when no upload is in progress; otherwise the call is ignored and the page
		// gets no answer.
		if (uploadPath == null || "".equals(uploadPath)) {
			uploadPath = path;
			this.callBack = callBack;

			Intent intent = new Intent(GyActivity.this, TestPicActivity.class);
			startActivityForResult(intent, UPLOAD_ACTIVITY);
		}
	}

	public void uploadAction() {
		// One form part per chosen picture, built from the resized copy that loading saved; a
		// picture with no saved copy gets no part.
		FormFile[] formFile = new FormFile[Bimp.drr.size()];
		int k = 0;
		if (Bimp.drr.size() > 0) {
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// Base name is the text between the last "/" and the last ".", e.g.
				// /sdcard/DCIM/IMG_01.jpg gives IMG_01, which is looked up as SDPATH +
				// "IMG_01.JPEG".
				String fileName = Bimp.drr.get(i).substring(
						Bimp.drr.get(i).lastIndexOf("/") + 1,
						Bimp.drr.get(i).lastIndexOf("."));

				File fileTmp = new File(FileUtils.SDPATH + fileName + ".JPEG");
				if (fileTmp.exists()) {
					formFile[k++] = new FormFile("filesFileName", fileTmp,
							"files", null);
				}
			}
			try {
				Map<String, String> params = new HashMap<String, String>(); // 上传的表单参数
				params.put("subFolder", uploadPath);
				// The network post runs on its own thread; result "1" sends the path array as
				// message 0, and any other result sends -1.
				new Thread() {
					public void run() {
						try {
							String resultMessage = SocketHttpRequester.post(
									Constants.baseUrl
											+ "/api/base/upload-image!imageHandle.do",
									params, formFile); // 上传图片请求
							try {
								JSONObject resultObject = new JSONObject(
										resultMessage);
								String result = resultObject.getString("result");
								if ("1".equals(result)) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = resultObject.getJSONArray("path");
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(-1);
									Log.e("LoadCart",
											resultObject.toString());
								}
								
								// Runs after every response that parses, whether result was 1 or
								// not; a parse failure skips it.
								FileUtils.deleteDir();// 删除用户在本地存储缓存数据

							} catch (Exception ex) {
								handler.sendEmptyMessage(-1);
								Log.e("LoadCart", ex.getMessage());
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("Exception_handler", e.getMessage());
							handler.sendEmptyMessage(-1);
						}
					}
				}.start();
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("LoadCart2", ex.getMessage());
			}
		}
	}

	// Resizes each chosen picture from index Bimp.max on, adds the bitmap to Bimp.bmp, saves it
	// under its base name, and sends message 3 once Bimp.max equals the number chosen. Bimp.max is
	// shared static progress, so with 3 chosen and max 1, only indexes 1 and 2 are processed
	// before the upload starts.
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (Bimp.max == Bimp.drr.size()) {
						Message message = new Message();
						message.what = 3;
						handler.sendMessage(message);//已经获取到循环的图片就执行这里
						break;
					}
					try {
						//缩放存储图片
						String path = Bimp.drr.get(Bimp.max);
						Bitmap bm = Bimp.revitionImageSize(path);
						Bimp.bmp.add(bm);
						String fileName = path.substring(
								path.lastIndexOf("/") + 1,
								path.lastIndexOf("."));
						FileUtils.saveBitmap(bm, fileName);
						Bimp.max += 1;

					} catch (IOException e) {
						e.printStackTrace();
						Bimp.max += 1;//读不出的图片跳过，不再重试
					}
				}
			}
		}).start();
	}

}
