/*
 * Exercises the web-page host screen and the methods its page calls through the "appts" JavaScript
 * bridge: login check, sharing, closing, payment and picture upload. Tests open one fixed page and
 * call the bridge methods directly from Java. The upload tests fill the media store with real JPEG
 * files and walk the album picker. They then deliver its result to the host, which uploads the
 * chosen files and calls the page's named callback through a javascript: URL. Tests that need a
 * session log in; the others only start the servers.
 */
package com.dormeza.shopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.dormeza.shopapp.Constants;
import com.dormeza.shopapp.LoginActivity;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.TestSupport;
import com.dormeza.shopapp.model.Order;
import com.dormeza.shopapp.payment.AlipayMobilePaymentActivity;
import com.dormeza.shopapp.payment.WechatMobilePaymentActivity;
import com.melroza.circledemo.activity.TestPicActivity;
import com.melroza.circledemo.adapter.ImageBucket;
import com.melroza.circledemo.bean.ImageItem;
import com.melroza.circledemo.util.Bimp;
import com.melroza.circledemo.util.FileUtils;
import com.dormeza.stub.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GyActivityTest {

	/**
	 * The screen prefixes the server base to this path, as the first test's loaded URL shows.
	 */
	private GyActivity open() {
		return Robolectric.buildActivity(GyActivity.class,
				new Intent().putExtra("pageUrl", "/mobile/gy/html/gysp.html")).setup().get();
	}

	/**
	 * Waits for the next started activity without consuming it, so the caller can still take its
	 * intent afterwards.
	 */
	private static String started(Activity activity) throws Exception {
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void pageBridgeLoginShareAndFinish() throws Exception {
		TestSupport.servers();
		GyActivity activity = open();
		WebView web = (WebView) activity.findViewById(R.id.commWebView);
		assertEquals("http://127.0.0.1:8380/mobile/gy/html/gysp.html", shadowOf(web).getLastLoadedUrl());
		assertSame(activity, shadowOf(web).getJavascriptInterface("appts"));
		assertEquals(View.GONE, activity.findViewById(R.id.common_title).getVisibility());
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8380/a.html");// what the engine records as pages load
		shadowOf(web).pushEntryToHistory("http://127.0.0.1:8380/b.html");
		// Back reaches the page's key listener (Robolectric's WebView hands key events to no engine)
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two history entries the first Back goes back one page and is consumed. With one
		// entry left the listener returns false, letting Back reach the screen.
		assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
		assertEquals("http://127.0.0.1:8380/a.html", web.getUrl());
		assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));

		// Logged out, login() returns "0", starts the login screen and shows a toast; once a
		// session exists it returns "1".
		assertEquals("0", activity.login());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("请先登录再进行此项操作！", ShadowToast.getTextOfLatestToast());
		TestSupport.login();
		assertEquals("1", activity.login());

		// Even with an empty image argument, the share dialog's message must name the image file
		// checked below.
		activity.showShare("http://127.0.0.1:8380/mobile/gy/html/gysp.html", "山区儿童午餐", "");
		String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shared, shared.contains("201610191302368189.jpg"));

		// tfinish() closes the host screen.
		activity.tfinish();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payOpensThePaymentScreenOfItsType() throws Exception {
		TestSupport.login();
		GyActivity activity = open();
		// The payment type picks the screen, the second argument is passed on as paymentid, and
		// the last becomes the order's amount to pay.
		activity.pay("wechatMobilePlugin", "1000", "11", "20.5");
		assertEquals(WechatMobilePaymentActivity.class.getName(), started(activity));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Order order = (Order) intent.getSerializableExtra("order");
		// The order id comes from the server's reply, so a positive id shows an order was created.
		assertTrue(order.getOrder_id() > 0);
		assertEquals(20.5, order.getNeed_pay_money(), 0);
		assertEquals(1000, intent.getIntExtra("paymentid", 0));
		assertEquals("gy", intent.getStringExtra("type"));
		// Both the alipay and unionpay types open the Alipay payment screen. Each started intent
		// is taken, so the next pass peeks only at its own.
		for (String type : Arrays.asList("alipayMobilePlugin", "unionpayMobilePlugin")) {
			activity.pay(type, "1001", "11", "5");
			assertEquals(AlipayMobilePaymentActivity.class.getName(), started(activity));
			shadowOf(activity).getNextStartedActivity();
		}
	}

	@Test
	public void payRefusedByTheServerOpensNoPaymentScreen() throws Exception {
		TestSupport.login();
		GyActivity activity = open();
		ShopServer.reset();	// the session ends on the server: the reply carries no order
		activity.pay("alipayMobilePlugin", "1001", "11", "5");
		TestSupport.waitFor(() -> "操作失败，请您重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void loggedOutPayWaitsForTheLogin() throws Exception {
		TestSupport.servers();
		GyActivity activity = open();
		activity.pay("alipayMobilePlugin", "1001", "12", "8");
		ShadowLooper.idleMainLooper();
		// Logged out, pay starts the login screen for a result; the plain started intent is taken
		// too, so later peeks see only what the result handling starts.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		// The pause lets any background work from the cancelled result post before idling, so the
		// null check cannot pass too early.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).peekNextStartedActivity());

		TestSupport.login();
		// With a session in place, an OK result resumes the pending payment.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(AlipayMobilePaymentActivity.class.getName(), started(activity));
	}

	/** Photos saved to the device's media store as a camera app would: two albums, three pictures. */
	private static void photos() throws Exception {
		// Each inserted row gets a file path from the media store in DATA. A real 1600×1200 JPEG
		// is written there so the picker finds decodable files. Two go to the camera folder and
		// one to screenshots, giving two albums.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 3; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, i < 2 ? "DCIM/Camera" : "Pictures/Screenshots");
			Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			row.moveToFirst();
			File file = new File(row.getString(0));
			row.close();
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	/**
	 * Starts an upload for folder "pb" with page callback "showPics" and a third argument of 3. It
	 * checks that the album picker is started for a result and builds the picker from that same
	 * intent.
	 */
	private static TestPicActivity picker(GyActivity activity) {
		activity.uploadFile("pb", "showPics", 3);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TestPicActivity.class.getName(), pick.intent.getComponent().getClassName());
		return Robolectric.buildActivity(TestPicActivity.class, pick.intent).setup().get();
	}

	private static void tap(GridView grid, int position) {
		// Idling first lets the grid lay out after its data changed, so getChildAt returns a
		// current row.
		ShadowLooper.idleMainLooper();
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void uploadsPicturesChosenByAlbumAndCallsThePageBack() throws Exception {
		TestSupport.login();
		photos();
		GyActivity activity = open();
		TestPicActivity pick = picker(activity);
		GridView grid = (GridView) pick.findViewById(R.id.pic_grid);
		assertEquals(2, grid.getCount());	// the albums
		// Album order is not fixed, so the camera album's position is found by its name.
		int camera = "DCIM".equals(((ImageBucket) grid.getItemAtPosition(0)).bucketName) ? 0 : 1;
		tap(grid, camera);
		assertEquals(2, grid.getCount());
		String one = ((ImageItem) grid.getItemAtPosition(0)).imagePath;
		// Selecting pictures 0 and 1, then tapping 1 again, deselects it and leaves one picture
		// from this album.
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 1);	// taken back
		pick.onBackPressed();	// back to the albums
		assertFalse(pick.isFinishing());
		tap(grid, 1 - camera);
		assertEquals(1, grid.getCount());
		String two = ((ImageItem) grid.getItemAtPosition(0)).imagePath;
		tap(grid, 0);
		pick.findViewById(R.id.pic_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// Bimp.drr is static and holds the chosen paths across screens; here it ends with one
		// picture from each album.
		assertEquals(2, Bimp.drr.size());
		assertTrue(Bimp.drr.containsAll(Arrays.asList(one, two)));

		// Delivering the picker's OK result to the host starts the upload.
		shadowOf(activity).receiveResult(pick.getIntent(), Activity.RESULT_OK, null);
		WebView web = (WebView) activity.findViewById(R.id.commWebView);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		String call = shadowOf(web).getLastLoadedUrl();
		// Offset 20 skips "javascript:showPics(" and the last character drops ")". What remains is
		// a JSON string literal whose content is itself a JSON array of paths.
		JSONArray paths = new JSONArray((String) new JSONTokener(call.substring(20, call.length() - 1)).nextValue());
		// The array's second entry must be a server path under the pb attachment folder.
		assertTrue(call, call.startsWith("javascript:showPics(") && paths.getString(1).contains("/attachment/pb/"));
		TestSupport.waitFor(() -> !new File(FileUtils.SDPATH).exists());	// the cache emptied
	}

	@Test
	public void choosingNothingClearsThePendingUpload() throws Exception {
		TestSupport.servers();
		GyActivity activity = open();
		TestPicActivity pick = picker(activity);
		pick.onBackPressed();
		// If the cancelled upload still counted as pending, no picker would start, and the next
		// picker() would fail on a null result request.
		shadowOf(activity).receiveResult(pick.getIntent(), Activity.RESULT_CANCELED, null);
		picker(activity);	// a new upload can start
	}

	@Test
	public void aFailedUploadSaysSoAndANewOneCanStart() throws Exception {
		TestSupport.servers();
		GyActivity activity = open();
		TestPicActivity pick = picker(activity);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_9.jpg");
		OutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The path is put into Bimp.drr directly, as the picker would leave it after a choice.
		Bimp.drr.add(picture.getPath());
		Constants.baseUrl += "/down";	// the server's web page answers, not JSON
		shadowOf(activity).receiveResult(pick.getIntent(), Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> "操作失败，请您重试！".equals(ShadowToast.getTextOfLatestToast()));
		picker(activity);	// a new upload can start
	}
}
