/*
 * Shared setup for these tests. servers() brings up the stub servers and resets the shop data.
 * login() does the same, then posts the member login and copies the returned username and member
 * id into the "user" preferences. waitFor() blocks until work from background threads has reached
 * the main looper. login() calls servers() itself, so a test needs only one of them. Calling
 * servers() after login() resets the server data and, as the tests rely on, ends that session.
 */
package com.dormeza.shopapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dormeza.shopapp.utils.HttpUtils;
import com.dormeza.stub.ShopServer;
import com.dormeza.stub.StubServers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The one shared test helper: stub servers, logging in, waiting for background work. */
public final class TestSupport {

	/** Starts the stub servers (shop, scale relay, quick pay) once per JVM; the shop's data back to the seed. */
	public static void servers() throws Exception {
		StubServers.start();
		ShopServer.reset();
	}

	/** Logs "test" in as LoginActivity does: a server session (cookie) and the "user" prefs. */
	public static void login() throws Exception {
		servers();
		Map<String, String> params = new HashMap<>();
		params.put("username", "test");
		params.put("password", "123456");
		// The stored values come from the reply's data object; optString gives an empty string for
		// a missing key instead of throwing.
		JSONObject data = new JSONObject(HttpUtils.post("/api/mobile/member!login.do", params)).getJSONObject("data");
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("username", data.optString("username"))
				.putString("member_id", data.optString("member_id")).commit();
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is checked before each sleep, so a condition that never holds fails after
		// about 10 s instead of hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for background work");
			}
			// The sleep gives worker threads time to post; idling then runs what they posted, so
			// state set in a main-thread callback becomes visible to the condition.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
