/*
 * Checks the web screens and the JavaScript bridge that pages reach under the name "appts". Each
 * test builds a WebViewActivity or subclass from an intent, takes the bridge object from its
 * WebView's shadow, calls bridge methods as a page would, and reads the intents, toasts, dialogs
 * and history that result. Page URLs are compared whole, so the app's base must match BASE; the
 * static bridge methods and goHome also show that the bridge reaches screens beyond the one it was
 * taken from.
 */
package com.dormeza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.dormeza.shopapp.activity.CommentActivity;
import com.dormeza.shopapp.model.Order;
import com.dormeza.shopapp.payment.AlipayMobilePaymentActivity;
import com.dormeza.shopapp.payment.SxPaymentActivity;
import com.dormeza.shopapp.payment.UnionMobliePayActivity;
import com.dormeza.shopapp.payment.WechatMobilePaymentActivity;
import com.dormeza.shopapp.widget.WebCoreJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** The home page, the JS bridge, the web pages. */
@RunWith(RobolectricTestRunner.class)
public class ShopWebTest {
	/**
	 * Must equal the base the app prefixes to page paths, as in "/a.html" becoming BASE +
	 * "/a.html".
	 */
	static final String BASE = "http://127.0.0.1:8380";

	static WebViewActivity page(Class<? extends WebViewActivity> cls, Intent extras) {
		// Sets the class onto the given intent, so an intent started by one screen can be replayed
		// as another, as with GoodsActivity below.
		Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.commWebView);
	}

	static WebCoreJsInterface bridge(Activity a) {
		// Returns null if no interface was added under that name, failing the instanceof check at
		// start.
		return (WebCoreJsInterface) shadowOf(web(a)).getJavascriptInterface("appts");
	}

	static String next(Activity a) {
		// Consumes the next started intent, so each call checks one start in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startLoadsHomePageWithBridge() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dormeza.shopapp");// the launcher, as the manifest names it
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(BASE + "/index.html", shadowOf(web(main)).getLastLoadedUrl());
		assertTrue(bridge(main) instanceof WebCoreJsInterface);
	}

	@Test
	public void backWalksPageHistoryThenCloses() {
		WebViewActivity a = page(WebViewActivity.class, new Intent().putExtra("pageUrl", "/a.html")
				.putExtra("type", "1").putExtra("imgUrl", BASE + "/x.png"));
		shadowOf(web(a)).pushEntryToHistory(BASE + "/a.html");// what the engine records as pages load
		shadowOf(web(a)).pushEntryToHistory(BASE + "/b.html");
		a.findViewById(R.id.title_share).performClick();
		// The share dialog shows the current page, the last pushed entry, and the imgUrl extra,
		// one per line.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(BASE + "/b.html\n" + BASE + "/x.png"));
		// With two history entries the first back goes back a page; with one left the next back
		// closes the screen.
		a.onBackPressed();
		assertEquals(BASE + "/a.html", web(a).getUrl());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void bridgeOpensScreensAndShowsMessages() {
		WebViewActivity a = page(WebViewActivity.class, new Intent().putExtra("pageUrl", "/a.html"));
		WebCoreJsInterface js = bridge(a);
		js.myWebPage("/p.html", "1", "i.png");
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals("/p.html", opened.getStringExtra("pageUrl"));
		assertEquals("i.png", opened.getStringExtra("imgUrl"));
		js.callTel("13800138000");
		assertEquals("tel:13800138000", shadowOf(a).getNextStartedActivity().getDataString());
		// A five-digit number dials nothing: no intent is started and a toast explains instead.
		js.callTel("12345");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("商家预留手机号码无效......", ShadowToast.getTextOfLatestToast());
		// goPayment decides by the stored username: empty opens login, set opens checkout; commit
		// writes at once, so the second call sees it.
		js.goPayment();
		assertEquals(LoginActivity.class.getName(), next(a));
		a.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("username", "test").commit();
		js.goPayment();
		assertEquals(CheckoutActivity.class.getName(), next(a));
		js.goCart();
		assertEquals(CartActivity.class.getName(), next(a));
		js.goodComment("100");
		Intent comment = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// A comment result with code 600 reloads the page exactly once.
		shadowOf(a).receiveResult(comment, 600, new Intent().putExtra("id", "100"));// 评论成功
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		// Mp3play and Dialogshow are static yet start from a and show a dialog, so the bridge
		// class holds the current screen statically.
		WebCoreJsInterface.Mp3play("0", BASE + "/a.mp3");
		assertEquals("audio/MP3", shadowOf(a).getNextStartedActivity().getType());
		js.showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		WebCoreJsInterface.Dialogshow("提示内容");
		assertEquals("提示内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE));
		assertEquals("", js.getDevice()); // no telephony: no device id
		phone.setDeviceId("860000000000001");
		assertEquals("860000000000001", js.getDevice());
		phone.setReadPhoneStatePermission(false); // recent OS versions refuse it
		assertEquals("", js.getDevice());
		// Refund result 0 toasts and stays; 1 closes the screen.
		js.tReturn(0);
		assertEquals("申请退款失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		js.tReturn(1);
		assertTrue(a.isFinishing());
		js.showGoods(7);
		WebViewActivity goods = page(GoodsActivity.class, shadowOf(a).getNextStartedActivity());
		// showGoods puts the goods id in the page's query string.
		assertEquals(BASE + "/goods.html?goods_id=7", web(goods).getUrl());
	}

	@Test
	public void homeBridgeActsOnHomeAgainAfterASubPageClosed() {
		// The controller keeps pause and resume in the test's hands.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		WebCoreJsInterface js = bridge(home.get());
		js.myWebPage("/mobile/help/faq.html", "0", "");
		home.pause();
		// The sub-page is closed with back while home is paused, then home resumes.
		page(WebViewActivity.class, shadowOf(home.get()).getNextStartedActivity()).onBackPressed();
		home.resume();
		// hisBack with no history closes home, showing the bridge's static screen went back to
		// home.
		js.hisBack();
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void paymentRoutesByPaymentId() {
		// Ids 1001, 4002, 1000 and 1121 open native payment screens; any other id falls to the web
		// payment page.
		Object[][] routes = { { "1001", AlipayMobilePaymentActivity.class }, { "4002", UnionMobliePayActivity.class },
				{ "1000", WechatMobilePaymentActivity.class }, { "1121", SxPaymentActivity.class }, { "3", WebViewActivity.class },
				{ "9", WebViewActivity.class } };
		for (Object[] route : routes) {
			WebViewActivity a = page(WebViewActivity.class, new Intent().putExtra("pageUrl", "/checkout.html"));
			bridge(a).payment("100", (String) route[0], "25.5");
			Intent opened = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) route[1]).getName(), opened.getComponent().getClassName());
			if (route[1] == WebViewActivity.class) {
				// The web route passes order and payment ids in the page query and marks it with
				// payPage 1.
				assertEquals("/api/b2b2c/storePaymentApi.do?isNative=1&orderid=100&paymentid=" + route[0], opened.getStringExtra("pageUrl"));
				assertEquals(1, opened.getIntExtra("payPage", 0));
			} else {
				assertEquals(Integer.parseInt((String) route[0]), opened.getIntExtra("paymentid", 0));
			}
			// Every route closes the checkout page except id 3, which also carries no order extra.
			assertEquals(!"3".equals(route[0]), a.isFinishing());
			if (!"3".equals(route[0])) {
				// The order id string "100" is parsed into the Order's numeric id.
				assertEquals(100, ((Order) opened.getSerializableExtra("order")).getOrder_id());
			}
		}
	}

	@Test
	public void goHomeClosesAllButMain() {
		// Three screens open at once; only Main must survive goHome.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		CartActivity cart = Robolectric.setupActivity(CartActivity.class);
		WebViewActivity a = page(WebViewActivity.class, new Intent().putExtra("pageUrl", "/a.html"));
		// CartActivity loads its fixed cart page on start.
		assertEquals(BASE + "/cart.html", web(cart).getUrl());
		bridge(a).goHome();
		assertTrue(cart.isFinishing() && a.isFinishing());
		assertFalse(main.isFinishing());
	}
}
