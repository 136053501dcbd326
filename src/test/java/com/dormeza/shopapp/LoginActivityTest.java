/*
 * Drives LoginActivity's form under Robolectric against the stub servers, and waits on the
 * asynchronous reply after each submit. The success test checks the result code, the "user"
 * preferences, that the session answers a member call, and that its cookie reached the WebView
 * cookie store. The failure test checks the toasts in validation order and that nothing is saved.
 */
package com.dormeza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dormeza.shopapp.utils.HttpUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Sets both fields on every call, so each submit replaces what the last one typed before the
	 * button reads them.
	 */
	static void submit(LoginActivity a, String name, String password) {
		((EditText) a.findViewById(R.id.login_username)).setText(name);
		((EditText) a.findViewById(R.id.login_password)).setText(password);
		a.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logsInKeepsSessionAndReturnsOk() throws Exception {
		TestSupport.servers();
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		submit(a, "test", "123456");
		// The reply comes off the main thread, so the test polls for finishing rather than
		// asserting right after the click.
		TestSupport.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		SharedPreferences user = a.getSharedPreferences("user", 0);
		assertEquals("test", user.getString("username", ""));
		assertEquals("1", user.getString("member_id", ""));
		assertEquals(1, new JSONObject(HttpUtils.getJson("/api/mobile/member!info.do")).getInt("result"));// the session is kept
		// Reads the first java.net cookie for the base URL; the cast holds only if login left a
		// CookieManager as the default handler.
		HttpCookie session = ((CookieManager) CookieHandler.getDefault()).getCookieStore().get(URI.create(Constants.baseUrl)).get(0);
		assertTrue(android.webkit.CookieManager.getInstance().getCookie(Constants.baseUrl).contains(session.getName() + "=" + session.getValue()));// and the web pages get it
	}

	@Test
	public void emptyFieldsAndWrongPasswordSaySo() throws Exception {
		TestSupport.servers();
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// A single space is refused like an empty name. These two checks toast at once, before any
		// request.
		submit(a, " ", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		submit(a, "test", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		submit(a, "test", "654321");
		// Only the wrong password reaches the server, so its toast is polled for.
		TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("", a.getSharedPreferences("user", 0).getString("username", ""));
	}
}
