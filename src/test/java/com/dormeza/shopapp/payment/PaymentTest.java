/*
 * Checks the payment screens against orders on the stub server. screen() passes a screen an Order
 * with the given id and a fixed 25.5 amount, plus the payment id and unit type. A click, or for
 * the UnionPay screen creation alone, then starts the payment. Each test reads the intent sent to
 * the payment app or the toast shown. Order 999 does not exist and drives the failure cases. Every
 * test logs in first.
 */
package com.dormeza.shopapp.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.TestSupport;
import com.dormeza.shopapp.model.Order;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Payments (without the quick-pay plug-in): the order 100 of member "test" costs 25.5. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Before
	public void login() throws Exception {
		TestSupport.login();
	}

	/**
	 * As the UnionPay tests show, unitType 1 makes that screen show and start its cloud payment;
	 * with 0 it takes the QR path when the Alipay client is installed.
	 */
	static <T extends Activity> ActivityController<T> screen(Class<T> cls, int paymentid, int orderId, int unitType) {
		Order order = new Order();
		order.setOrder_id(orderId);
		order.setNeed_pay_money(25.5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("order", order)
				.putExtra("paymentid", paymentid).putExtra("unitType", unitType);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Waits for, then consumes, the next started intent.
	 */
	static Intent started(Activity a) throws Exception {
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Polls until the latest toast equals the text; an earlier toast with the same text would
	 * satisfy it at once.
	 */
	static void toast(String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void alipayPaysAndCloses() throws Exception {
		Activity a = screen(AlipayMobilePaymentActivity.class, 1001, 100, 0).get();
		// The 25.5 amount is shown with two decimals and the currency suffix.
		assertEquals("25.50元", ((TextView) a.findViewById(R.id.order_amount_money)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.wechat).getVisibility());
		// PayTask.answer sets the code the next payment call returns; "9000" makes the screen
		// report success and close with RESULT_OK.
		PayTask.answer("9000");
		a.findViewById(R.id.alipay).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("订单支付成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayPendingOrUnpaidStays() throws Exception {
		Activity a = screen(AlipayMobilePaymentActivity.class, 1001, 100, 0).get();
		// "8000" yields the pending message, and the second click yields the failure toast;
		// neither closes the screen.
		PayTask.answer("8000");
		a.findViewById(R.id.alipay).performClick();
		toast("支付结果确认中！");
		a.findViewById(R.id.alipay).performClick();// the stand-in answers unpaid
		toast("支付失败，请您重试！");
		assertFalse(a.isFinishing());
	}

	@Test
	public void failedFetchSaysSo() throws Exception {
		// Order 999 makes the order fetch fail, and the server's message is shown as a toast.
		Activity a = screen(AlipayMobilePaymentActivity.class, 1001, 999, 0).get();
		a.findViewById(R.id.alipay).performClick();
		toast("订单不存在");
		assertFalse(a.isFinishing());
	}

	@Test
	public void wechatSendsPayReqWithRegisteredAppId() throws Exception {
		Activity a = screen(WechatMobilePaymentActivity.class, 1000, 100, 0).get();
		assertEquals(View.GONE, a.findViewById(R.id.alipay).getVisibility());
		a.findViewById(R.id.wechat).performClick();
		Intent req = started(a);
		// The screen sends the WeChat pay action with its registered app id and the partner and
		// prepay ids from the server.
		assertEquals("com.tencent.mm.PAY", req.getAction());
		assertEquals("wx-local-app", req.getStringExtra("appId"));
		assertEquals("1900000109", req.getStringExtra("partnerId"));
		assertTrue(req.getStringExtra("prepayId").startsWith("wx20240101100"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void unionQrOpensAlipayClientThenClosesOnReturn() throws Exception {
		// Installing a package under the Alipay client's name makes the UnionPay screen take the
		// QR path. It opens an alipayqr URI carrying the server's order reference.
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		ActivityController<UnionMobliePayActivity> c = screen(UnionMobliePayActivity.class, 4002, 100, 0);
		Activity a = c.get();
		assertEquals(View.GONE, a.findViewById(R.id.unit_cloud).getVisibility());
		Intent open = started(a);
		assertEquals("alipayqr", open.getScheme());
		assertTrue(open.getDataString().contains("20240101100"));
		// The screen finishes on the resume that follows its pause.
		c.pause().resume();// back from the pay app
		assertTrue(a.isFinishing());
	}

	@Test
	public void unionCloudPayStartsUnionPayWithTn() throws Exception {
		// Unit type 1 shows the cloud-pay row and its divider and hides the Alipay button. The
		// screen then starts the UnionPay app with a transaction number from the server.
		Activity a = screen(UnionMobliePayActivity.class, 4002, 100, 1).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.unit_cloud).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.my_divide_line_10).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.alipay).getVisibility());
		Intent pay = started(a);
		assertEquals("com.unionpay.uppay.PAY", pay.getAction());
		assertTrue(pay.getStringExtra("tn").startsWith("TN20240101100"));
	}

	@Test
	public void unionShowsServerMessageAndBackReturnsOk() throws Exception {
		Activity a = screen(UnionMobliePayActivity.class, 4002, 999, 0).get();
		toast("订单不存在");
		// Back closes the screen with RESULT_OK even though nothing was paid.
		a.findViewById(R.id.title_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
