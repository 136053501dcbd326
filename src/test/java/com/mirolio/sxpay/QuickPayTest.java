/*
 * Drives the quick-pay plug-in end to end under Robolectric against the stub pay server. Each test
 * registers or names a transaction, lets a host activity start the plug-in through
 * SXUtil.GoPayMapPlugin, and then builds the started intent as a MainFragment activity held in
 * plugin. Pages are found by fragment tag (order, bankinfo, agreement, psdcode, payresult), and
 * every lookup waits until the page has a view, so a click that switches pages needs no separate
 * wait. The stub server hands out the SMS code through lastCode and decides through allowPay
 * whether the payment succeeds. Callback reports land in results, so each flow's exit can be
 * checked as a string.
 */
package com.mirolio.sxpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dormeza.shopapp.TestSupport;
import com.dormeza.shopapp.model.Order;
import com.dormeza.shopapp.payment.SxPaymentActivity;
import com.dormeza.stub.QuickPayServer;
import com.mirolio.sxpay.sxutil.SXUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The quick-pay plug-in against the stub pay server (debit cards start with 6, credit cards with 4). */
@RunWith(RobolectricTestRunner.class)
public class QuickPayTest {
	/**
	 * Both numbers end in 7890, the four digits the code page shows in its card label.
	 */
	static final String DEBIT = "6200001234567890", CREDIT = "4200001234567890";
	Activity plugin;
	/**
	 * Set by open() so a test can pause and resume the plug-in activity; every call to open()
	 * replaces it.
	 */
	ActivityController<MainFragment> controller;
	/**
	 * Filled by the callback passed to GoPayMapPlugin; tests compare its toString, such as [fail]
	 * or [cancel], so a second report would show up as an extra element.
	 */
	final List<String> results = new ArrayList<>();

	@Before
	public void servers() throws Exception {
		TestSupport.servers();
	}

	@Test
	public void paysOrderFromShopThroughPlugin() throws Exception {
		TestSupport.login();
		Order order = new Order();
		order.setOrder_id(100);
		// The plug-in's order page must show this 25.5 as 25.50元, with two decimals.
		order.setNeed_pay_money(25.5);
		Activity shop = Robolectric.buildActivity(SxPaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SxPaymentActivity.class).putExtra("order", order).putExtra("paymentid", 1121)).setup().get();
		assertEquals(View.GONE, shop.findViewById(com.dormeza.shopapp.R.id.alipay).getVisibility());
		shop.findViewById(com.dormeza.shopapp.R.id.sxpay).performClick();
		// open() waits for the shop to start the plug-in; the platTransNo extra of that intent is
		// the transaction the stub server is later told to allow.
		String transNo = open(shop).getStringExtra("platTransNo");
		// Nothing is registered with the stub server in this test: the order name, which ends in
		// the order id 100, and the price match the shop's order.
		waitText("order", R.id.sx_plug_order_name_tv, "订单20240101100");
		assertEquals("25.50元", text("order", R.id.sx_plug_order_price_tv));
		toCodePage(DEBIT);
		assertEquals("示例银行储蓄卡（尾号7890）", text("psdcode", R.id.sx_plug_order_name_tv));
		// The phone typed in fillCard, 13800138000, appears as 138****8000, keeping the first
		// three and last four digits.
		assertEquals("138****8000", text("psdcode", R.id.sx_plug_code_phone_hint_tv));
		// Without allowPay the right code still leads to the failure page with the low-balance
		// message, as wrongCodeSaysSoResendAfterCountdownUnpaidReportsFail shows.
		QuickPayServer.allowPay(transNo);
		enterCode(QuickPayServer.lastCode(transNo));
		assertEquals("支付成功", text("payresult", R.id.sx_plug_result_state_tv));
		view("payresult", R.id.sx_plug_result_done_btn).performClick();
		assertTrue(plugin.isFinishing());
		// The shop finishes only after the plug-in does, with RESULT_OK and a success toast;
		// waitFor covers the gap between the two.
		TestSupport.waitFor(shop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
		assertEquals("成功支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardFieldsAreCheckedInOrderAndAgreementOpens() throws Exception {
		startPlugin("T" + System.nanoTime());
		view("order", R.id.sx_plug_pay_btn).performClick();
		// Each index is one click of Next. fields[i] is typed with values[i] first (0 means the
		// form is left empty), and says[i] is the dialog expected afterwards. The card field is
		// typed twice, first a too-short 1234 and then DEBIT. The checks must therefore report one
		// problem per click, in field order: card number missing, card number wrong, then holder
		// name, ID number, phone missing, and a seven-digit phone wrong.
		int[] fields = {0, R.id.sx_plug_bank_code_et, R.id.sx_plug_bank_code_et, R.id.sx_plug_card_name_et,
				R.id.sx_plug_bank_idno_et, R.id.sx_plug_bank_phone_et};
		String[] values = {null, "1234", DEBIT, "张三", "110101199001011234", "1380013"};
		String[] says = {"请输入银行卡号", "请输入正确的银行卡号", "请输入持卡人姓名", "请输入身份证号", "请输入银行预留手机号", "请输入正确的手机号"};
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] != 0) {
				type("bankinfo", fields[i], values[i]);
			}
			view("bankinfo", R.id.sx_plug_bank_next_btn).performClick();
			waitDialog(says[i]);
		}
		// After six rejected clicks Next is still enabled; only the agreement checkbox toggles it
		// here.
		assertTrue(view("bankinfo", R.id.sx_plug_bank_next_btn).isEnabled());
		CheckBox agree = (CheckBox) view("bankinfo", R.id.sx_plug_bank_agreem_ck);
		agree.setChecked(false);
		assertFalse(view("bankinfo", R.id.sx_plug_bank_next_btn).isEnabled());
		agree.setChecked(true);
		assertTrue(view("bankinfo", R.id.sx_plug_bank_next_btn).isEnabled());
		// The agreement text opens its own page tagged agreement; that page's back control must
		// remove it without finishing the plug-in.
		view("bankinfo", R.id.sx_plug_bank_agreem_tv).performClick();
		view("agreement", R.id.all_title_goback_linlay).performClick();
		TestSupport.waitFor(() -> plugin.getFragmentManager().findFragmentByTag("agreement") == null);
		assertFalse(plugin.isFinishing());
	}

	@Test
	public void creditCardAsksValidityAndCvvUnknownCardHasNoLabelResendPays() throws Exception {
		String transNo = "T" + System.nanoTime();
		startPlugin(transNo);
		view("order", R.id.sx_plug_pay_btn).performClick();
		// An unknown 9 prefix first, then CREDIT. The type label must then show the credit card
		// type, and the CVV layout must be visible.
		type("bankinfo", R.id.sx_plug_bank_code_et, "9100001234567890");
		type("bankinfo", R.id.sx_plug_bank_code_et, CREDIT);
		waitText("bankinfo", R.id.sx_plug_bank_type_tv, "示例银行信用卡");
		assertEquals(View.VISIBLE, view("bankinfo", R.id.pay_info_cvv_layout).getVisibility());
		// Switching back to the unknown number must hide the type label again, and typing CREDIT
		// after it must bring the label back.
		type("bankinfo", R.id.sx_plug_bank_code_et, "9100001234567890");
		TestSupport.waitFor(() -> view("bankinfo", R.id.sx_plug_bank_type_tv).getVisibility() == View.GONE);
		type("bankinfo", R.id.sx_plug_bank_code_et, CREDIT);
		waitText("bankinfo", R.id.sx_plug_bank_type_tv, "示例银行信用卡");
		type("bankinfo", R.id.sx_plug_card_name_et, "张三");
		type("bankinfo", R.id.sx_plug_bank_idno_et, "110101199001011234");
		type("bankinfo", R.id.sx_plug_bank_phone_et, "13800138000");
		// With name, ID and phone filled, Next stays disabled for a credit card until both
		// validity and CVV are typed.
		assertFalse(view("bankinfo", R.id.sx_plug_bank_next_btn).isEnabled());
		type("bankinfo", R.id.sx_plug_bank_validity_et, "0927");
		type("bankinfo", R.id.sx_plug_bank_cvv_et, "123");
		assertTrue(view("bankinfo", R.id.sx_plug_bank_next_btn).isEnabled());
		view("bankinfo", R.id.sx_plug_bank_next_btn).performClick();
		waitText("psdcode", R.id.sx_plug_order_name_tv, "示例银行信用卡（尾号7890）");
		String first = QuickPayServer.lastCode(transNo);
		// 61 seconds lets the resend countdown run out, as the countdown test checks through the
		// button label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		view("psdcode", R.id.sx_plug_code_send_tv).performClick(); // resend: the plug-in sends no validity or CVV2
		// A resend counts as done once the stub server holds a code for the transaction that
		// differs from the first one.
		TestSupport.waitFor(() -> !first.equals(QuickPayServer.lastCode(transNo)));
		QuickPayServer.allowPay(transNo);
		enterCode(QuickPayServer.lastCode(transNo));
		assertEquals("支付成功", text("payresult", R.id.sx_plug_result_state_tv));
	}

	@Test
	public void wrongCodeSaysSoResendAfterCountdownUnpaidReportsFail() throws Exception {
		String transNo = "T" + System.nanoTime();
		startPlugin(transNo);
		toCodePage(DEBIT);
		String code = QuickPayServer.lastCode(transNo);
		// Only the first character changes: 1 becomes 2, and anything else becomes 1, so the typed
		// code always differs from the real one.
		enterCodeOnly((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		waitDialog("验证码错误");
		// A wrong code keeps the user on the code page, and no result page is added.
		assertNull(plugin.getFragmentManager().findFragmentByTag("payresult"));
		TextView send = (TextView) view("psdcode", R.id.sx_plug_code_send_tv);
		// The send button stays disabled while its countdown runs.
		assertFalse(send.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取短信验证码", send.getText().toString());
		send.performClick();
		// A second click must start a new countdown, which shows as the button going disabled
		// again.
		TestSupport.waitFor(() -> !send.isEnabled());
		// allowPay is never called for this transaction, so the correct code leads to the failure
		// page with the low-balance message.
		enterCode(QuickPayServer.lastCode(transNo));
		assertEquals("支付失败", text("payresult", R.id.sx_plug_result_state_tv));
		assertEquals("支付失败，银行卡余额不足", text("payresult", R.id.sx_plug_result_msg_tv));
		// Back on the result page must report fail exactly once and finish the plug-in.
		plugin.onBackPressed();
		assertEquals("[fail]", results.toString());
		assertTrue(plugin.isFinishing());
	}

	@Test
	public void countdownRunsOnAfterLeavingAndReturning() throws Exception {
		startPlugin("T" + System.nanoTime());
		toCodePage(DEBIT);
		// Splits the 61-second wait used elsewhere into 20 seconds before a pause and resume and
		// 41 after it. The label check thus needs the time before the pause to still count toward
		// the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("获取短信验证码", text("psdcode", R.id.sx_plug_code_send_tv));
	}

	@Test
	public void sendCodeReplyWithoutTokenSaysSo() throws Exception {
		startPlugin("T" + System.nanoTime());
		fillCard(DEBIT);
		// The stub server's next reply comes without a token. The plug-in must then report bad
		// server data and stay on the card page instead of opening the code page.
		QuickPayServer.answerNextBare();
		view("bankinfo", R.id.sx_plug_bank_next_btn).performClick();
		waitDialog("服务端返回数据错误");
		assertNull(plugin.getFragmentManager().findFragmentByTag("psdcode"));
	}

	@Test
	public void backAsksToCancelUnknownTransactionSaysSo() throws Exception {
		startPlugin("T" + System.nanoTime());
		view("order", R.id.sx_plug_pay_btn).performClick();
		// Back from the card page must remove that page first; the plug-in's own back press on the
		// order page then asks whether to cancel the payment.
		view("bankinfo", R.id.all_title_goback_linlay).performClick();
		TestSupport.waitFor(() -> plugin.getFragmentManager().findFragmentByTag("bankinfo") == null);
		plugin.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要取消支付吗？", ((TextView) ask.findViewById(R.id.dialog_cache_title_tv)).getText().toString());
		ask.findViewById(R.id.cache_dialog_ok_tv).performClick();
		// Confirming must report cancel exactly once and finish the plug-in.
		assertEquals("[cancel]", results.toString());
		assertTrue(plugin.isFinishing());

		// A second run on a fresh host uses a transaction number the stub server never got. The
		// plug-in shows that the transaction does not exist, and that dialog's cancel button must
		// finish the new plug-in, which open() has put into plugin.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SXUtil.GoPayMapPlugin(host, request("nope"), results::add);
		open(host);
		waitDialog("交易不存在");
		ShadowDialog.getLatestDialog().findViewById(R.id.addbankcard_dialog_cancel).performClick();
		assertTrue(plugin.isFinishing());
		// PhoneSub must hand an empty string back unchanged.
		assertEquals("", SXUtil.PhoneSub(""));
	}

	@Test
	public void serverErrorStatusSaysSo() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> req = request("nope");
		req.put("HttpUrl", req.get("HttpUrl").replace("COMMONFRONT", "NONE")); // a path the pay server does not serve: 404
		SXUtil.GoPayMapPlugin(host, req, results::add);
		open(host);
		// A 404 status gets the same message as a server that cannot be reached.
		waitDialog("无法连接到服务器，请检查网络连接");
	}

	/**
	 * Builds the map GoPayMapPlugin takes: the transaction number, mode 00, and the pay server
	 * address from the payurl string resource, which serverErrorStatusSaysSo alters.
	 */
	Map<String, String> request(String transNo) {
		Map<String, String> req = new HashMap<>();
		req.put("PlatTransNo", transNo);
		req.put("mode", "00");
		req.put("HttpUrl", RuntimeEnvironment.getApplication().getString(R.string.payurl));
		return req;
	}

	void startPlugin(String transNo) throws Exception {
		// Registers the transaction, with the name the order page must show, before the plug-in
		// starts. Callers pass a fresh T-plus-nanoTime number, so no two tests share a
		// transaction.
		QuickPayServer.addTransaction(transNo, "测试订单", "测试商品", "9.90");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SXUtil.GoPayMapPlugin(host, request(transNo), results::add);
		open(host);
		waitText("order", R.id.sx_plug_order_name_tv, "测试订单");
	}

	Intent open(Activity from) throws Exception {
		// The started intent may appear only later, so this polls with peek, which leaves the
		// intent in place, and then takes it.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Builds the plug-in as MainFragment from that intent and replaces both plugin and
		// controller, so every later lookup goes to this run.
		plugin = (controller = Robolectric.buildActivity(MainFragment.class, intent).setup()).get();
		return intent;
	}

	void toCodePage(String card) throws Exception {
		fillCard(card);
		view("bankinfo", R.id.sx_plug_bank_next_btn).performClick();
		// Called only to wait until the code page is shown; the returned view is not used.
		view("psdcode", R.id.sx_plug_code_et);
	}

	void fillCard(String card) throws Exception {
		view("order", R.id.sx_plug_pay_btn).performClick();
		type("bankinfo", R.id.sx_plug_bank_code_et, card);
		// Waits for the debit type label, so fillCard suits debit cards only; the credit test
		// fills its fields by hand.
		waitText("bankinfo", R.id.sx_plug_bank_type_tv, "示例银行储蓄卡");
		type("bankinfo", R.id.sx_plug_card_name_et, "张三");
		type("bankinfo", R.id.sx_plug_bank_idno_et, "110101199001011234");
		type("bankinfo", R.id.sx_plug_bank_phone_et, "13800138000");
	}

	void enterCodeOnly(String code) {
		type("psdcode", R.id.sx_plug_code_et, code);
		// The code page's Next button must be enabled as soon as a code is typed.
		assertTrue(view("psdcode", R.id.sx_plug_code_next_btn).isEnabled());
		view("psdcode", R.id.sx_plug_code_next_btn).performClick();
	}

	void enterCode(String code) {
		enterCodeOnly(code);
		// Waits for the result page, so callers can read it straight away.
		view("payresult", R.id.sx_plug_result_state_tv);
	}

	/** a view of the fragment with this tag, once it is shown */
	View view(String tag, int id) {
		// waitFor declares InterruptedException. Wrapping it lets view be called inside other
		// waitFor lambdas, as the credit test does, and from helpers that declare nothing.
		try {
			TestSupport.waitFor(() -> {
				Fragment f = plugin.getFragmentManager().findFragmentByTag(tag);
				// A fragment that is added but not yet created has no view, so both the fragment
				// and its view must be present.
				return f != null && f.getView() != null;
			});
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// findViewById gives null when the page lacks the id, and text() or type() would then
		// throw a NullPointerException.
		return plugin.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	String text(String tag, int id) {
		return ((TextView) view(tag, id)).getText().toString();
	}

	void type(String tag, int id, String text) {
		((EditText) view(tag, id)).setText(text);
	}

	void waitText(String tag, int id, String text) throws Exception {
		// text() calls view(), so each poll also waits for the page itself before comparing.
		TestSupport.waitFor(() -> text.equals(text(tag, id)));
	}

	void waitDialog(String text) throws Exception {
		TestSupport.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only dialogs that hold an addbankcard_dialog_content view count; a latest dialog
			// without that view never matches.
			View content = d == null ? null : d.findViewById(R.id.addbankcard_dialog_content);
			return content != null && text.equals(((TextView) content).getText().toString());
		});
	}
}
