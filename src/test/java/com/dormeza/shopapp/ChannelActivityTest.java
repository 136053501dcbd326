/*
 * Robolectric tests for ChannelActivity in which the test itself drives the application's RTC
 * engine and the scale relay stub. Each test logs in, opens the room with a product intent and
 * waits for the scale socket to join the relay. It then fires engine events or weighings and
 * checks views, dialogs, started activities and server state. tearDown destroys a room that is
 * still open and waits until the relay has no client left in it, so tests stay isolated.
 */
package com.dormeza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dormeza.shopapp.model.Product;
import com.dormeza.shopapp.utils.HttpUtils;
import com.dormeza.stub.ScaleRelay;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.socket.client.Socket;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The live room: anchor member 2 (uuid 2002) in room "live_2", a product of 250 g a unit at 10.0. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
	static final String ROOM = "live_2";
	static final int ANCHOR = 2002;
	/**
	 * Set by open; tearDown checks it for null because a test can fail before opening.
	 */
	ActivityController<ChannelActivity> controller;
	ChannelActivity activity;
	/**
	 * The application's engine; tests call its event methods directly to simulate remote users and
	 * stats.
	 */
	RtcEngine engine;

	@Before
	public void setUp() throws Exception {
		TestSupport.login();
	}

	/** A room left open keeps its scale client in ROOM, where the next test's weighing would take it for its own. */
	@After
	public void tearDown() throws Exception {
		// A room that has already finished, such as after hang-up, is not destroyed a second time.
		if (controller != null && !activity.isDestroyed()) {
			controller.destroy();
		}
		TestSupport.waitFor(() -> ScaleRelay.clients(ROOM) == 0);
	}

	void open() throws Exception {
		// Id 31 is a product the server accepts; open(99) uses one it refuses.
		open(31);
	}

	void open(int productid) throws Exception {
		Product product = new Product();
		// The weight of 250 per unit and the price of 10.0 set the rate that every displayed total
		// in these tests follows.
		product.setWeight(250);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
				.putExtra("roomNo", ROOM).putExtra("price", 10.0).putExtra("productid", productid).putExtra("product", product);
		// setup runs the activity through create, start and resume, so its views and connections
		// start before any check.
		controller = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
		activity = controller.get();
		engine = ((AgoraApplication) activity.getApplication()).getRtcEngine();
		// a scale client closed before it is connected stays in ROOM on the relay until it times out
		Field f = ChannelActivity.class.getDeclaredField("mSocket");
		f.setAccessible(true);
		Socket scale = (Socket) f.get(activity);
		TestSupport.waitFor(() -> scale.connected() && ScaleRelay.clients(ROOM) > 0);
	}

	/** The anchor's first frame, once the room's member info has named the anchor. */
	void anchorVideo() throws Exception {
		TestSupport.waitFor(() -> {
			// Resent on every poll, since a frame that arrives before the anchor is known is not
			// shown.
			engine.remoteFirstFrame(ANCHOR, 640, 480);
			return engine.remoteVideos.containsKey(ANCHOR);
		});
	}

	void weigh(String unit, String weight, String tprice, String shownWeight) throws Exception {
		// Waits for a scale client first, since a weighing sent to an empty room would reach no
		// one.
		TestSupport.waitFor(() -> ScaleRelay.clients(ROOM) > 0);
		ScaleRelay.sendWeighing(ROOM, unit, weight, tprice);
		// sltextView shows grams with one decimal, so callers pass text such as "500.0", even for
		// kg input.
		TestSupport.waitFor(() -> text(R.id.sltextView).equals(shownWeight));
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void joinsShowsAnchorWeighsAndAddsToCart() throws Exception {
		open();
		assertEquals(ROOM, engine.getChannel());
		TestSupport.waitFor(() -> !text(R.id.stat_time).isEmpty());
		engine.remoteUserJoined(ANCHOR);
		anchorVideo();
		FrameLayout local = (FrameLayout) activity.findViewById(R.id.user_local_view);
		// The anchor's video must be the topmost child of the local view container.
		assertSame(local.getChildAt(local.getChildCount() - 1), engine.remoteVideos.get(ANCHOR).view);
		assertEquals("", text(R.id.app_notification));
		engine.remoteFirstFrame(3003, 640, 480); // a viewer: not shown
		assertFalse(engine.remoteVideos.containsKey(3003));
		IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
		// Both counts are set to 4096, so the 4KB/s check holds whichever count the activity
		// reports.
		stats.txBytes = stats.rxBytes = 4096;
		stats.totalDuration = 1;
		engine.reportStats(stats);
		assertEquals("4KB/s", text(R.id.stat_bytes));

		// 500 g over 250 g a unit is 2 units at 10.0, hence the total of 20.0.
		weigh("g", "500", "0", "500.0");
		assertEquals("20.0", text(R.id.jetextView));
		assertEquals("10.0", text(R.id.djtextView));
		activity.findViewById(R.id.add_to_cart).performClick();
		// Waiting until the latest dialog is no longer a ProgressDialog waits for the server's
		// reply to the add.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void kgIsGramsAndVolumePriceShowsConfirmRow() throws Exception {
		open();
		View confirmRow = activity.findViewById(R.id.qrjeLinearLayout);
		// kg is converted to grams: 0.6 kg shows 600.0 and totals 600 / 250 × 10.0 = 24.0, and a
		// non-empty volume price shows the confirm row.
		weigh("kg", "0.6", "21.5", "600.0");
		assertEquals("24.0", text(R.id.jetextView));
		assertEquals(View.VISIBLE, confirmRow.getVisibility());
		assertEquals("21.5", text(R.id.tpriceView));
		// An empty volume price hides the row again, and 300 g totals 12.0.
		weigh("g", "300", "", "300.0");
		assertEquals(View.GONE, confirmRow.getVisibility());
		assertEquals("12.0", text(R.id.jetextView));
	}

	@Test
	public void addWithoutWeighingSaysQuantityIsEmptyThenServerRefusalSaysSo() throws Exception {
		open(99); // a product the shop no longer sells
		activity.findViewById(R.id.add_to_cart).performClick();
		TestSupport.waitFor(() -> "数量不能为空".equals(ShadowToast.getTextOfLatestToast()));
		weigh("g", "500", "0", "500.0");
		// With a weight present the request reaches the server, whose refusal of id 99 appears as
		// the withdrawn-product toast.
		activity.findViewById(R.id.add_to_cart).performClick();
		TestSupport.waitFor(() -> "该商品已下架".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anchorGoingOfflineSays105() throws Exception {
		open();
		anchorVideo();
		engine.remoteUserOffline(ANCHOR);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error_105), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog must leave the channel and finish the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(engine.getChannel());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hangUpLeavesAndFinishes() throws Exception {
		open();
		// Waits for the server to count the connection first, so the later drop to 0 shows the
		// hang-up was reported.
		TestSupport.waitFor(() -> conncountIs(1));
		activity.findViewById(R.id.action_hung_up).performClick();
		TestSupport.waitFor(() -> activity.isFinishing()); // the channel is left off the main thread
		assertNull(engine.getChannel());
		TestSupport.waitFor(() -> conncountIs(0));
	}

	@Test
	public void destroyStopsTheCallClock() throws Exception {
		open();
		TestSupport.waitFor(() -> !text(R.id.stat_time).isEmpty());
		// After destroy, 1.5 s and a drained looper would give a running clock time to tick, so
		// the text must stay unchanged.
		controller.destroy();
		String shown = text(R.id.stat_time);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(R.id.stat_time));
	}

	/** The anchor's connection count as the room last reported it to the shop server. */
	static boolean conncountIs(int n) {
		try {
			// Member 2 is the anchor; a missing conncount reads as -1, and any fetch or parse
			// error returns false so waitFor keeps polling.
			return new JSONObject(HttpUtils.getJson("/api/mobile/member!getMemberInfo.do?memberid=2"))
					.getJSONObject("data").getJSONObject("member").optInt("conncount", -1) == n;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void noNetworkSays104() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before open makes the activity start without a connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertEquals(activity.getString(R.string.network_error), text(R.id.app_notification));
	}
}
