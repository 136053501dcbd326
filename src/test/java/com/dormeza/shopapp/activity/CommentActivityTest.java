/*
 * Drives the order-review screen for order 100, whose two goods (ids 21 and 22) fill the two list
 * rows. Tests type per-row text, attach photos through the gallery or camera picker, tap the three
 * store star rows and press submit. They then read the stored comments back from the stub shop
 * server. open() must run first: it logs in, starts the screen and waits until both rows exist.
 * Refusals and failures are checked through the latest toast.
 */
package com.dormeza.shopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dormeza.shopapp.R;
import com.dormeza.shopapp.TestSupport;
import com.dormeza.shopapp.utils.HttpUtils;
import com.dormeza.stub.ShopServer;

import cn.finalteam.galleryfinal.PickerProxyActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp") // both goods rows on screen
public class CommentActivityTest {
	/**
	 * Both fields are set by open(); every helper below assumes it has run.
	 */
	private CommentActivity activity;
	private RecyclerView list;

	@Test
	public void commentsEachGoodsWithPhotosAndStoreStars() throws Exception {
		open("100");
		View row = list.getChildAt(0);
		row.findViewById(R.id.middle_good_linear).performClick();
		write("苹果一般", "鸡蛋新鲜");
		Intent picker = addPhoto(row, R.id.item_popupwindows_Photo);
		assertEquals(5, picker.getIntExtra("max", 0)); // no photo yet: all 5
		pick(picker, photo("a.jpg"), photo("b.jpg"));
		ViewGroup images = (ViewGroup) row.findViewById(R.id.image_select_linear);
		// Two picked photos plus the add-photo button give three children, and the button stays
		// last.
		assertEquals(3, images.getChildCount());
		assertEquals(R.id.addPhoto, images.getChildAt(2).getId());

		Intent camera = addPhoto(list.getChildAt(1), R.id.item_popupwindows_camera);
		// The camera path goes through the picker proxy, which asks for a capture into the file
		// named by EXTRA_OUTPUT. Writing bytes there before answering RESULT_OK makes it look as
		// if a photo was taken.
		PickerProxyActivity proxy = Robolectric.buildActivity(PickerProxyActivity.class, camera).setup().get();
		Intent capture = shadowOf(proxy).getNextStartedActivityForResult().intent;
		Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 1, 2 });
		shadowOf(proxy).receiveResult(capture, Activity.RESULT_OK, null);

		stars(4, 5, 3);
		submit();
		TestSupport.waitFor(() -> activity.isFinishing());
		// On success the screen finishes with result code 600 and the order id in the "id" extra.
		assertEquals(600, shadowOf(activity).getResultCode());
		assertEquals("100", shadowOf(activity).getResultIntent().getStringExtra("id"));
		JSONObject c = newest(21);
		assertEquals(2, c.getInt("grade"));
		assertEquals("苹果一般", c.getString("content"));
		// The first and third star rows land in store_desccredit and store_servicecredit: stars(4,
		// 5, 3) stores 4 and 3, and the middle row's 5 is in neither field.
		assertEquals("4,3", c.getString("store_desccredit") + "," + c.getString("store_servicecredit"));
		// Each picked photo is uploaded and its server URL stored comma-separated in img, so two
		// gallery photos give two entries.
		String[] imgs = c.getString("img").split(",");
		assertEquals(2, imgs.length);
		assertTrue(imgs[1].startsWith(ShopServer.BASE + "/statics/attachment/storeComment/"));
		assertEquals(1, newest(22).getString("img").split(",").length); // the camera's photo
	}

	@Test
	public void aRowReboundToOtherGoodsShowsAndWritesOnlyThatGoodsText() throws Exception {
		open("100");
		write("苹果一般", "鸡蛋新鲜");
		RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
		// Rebinding row 0 to position 1 mimics a recycled view: the text must follow the goods,
		// not the view. Editing it therefore changes only goods 22's comment, and goods 21 keeps
		// its own text.
		list.getAdapter().bindViewHolder(row, 1); // scrolled: the first row now shows the eggs
		EditText text = (EditText) row.itemView.findViewById(R.id.publishText);
		assertEquals("鸡蛋新鲜", text.getText().toString());
		text.setText("鸡蛋很好");
		stars(5, 5, 5);
		submit();
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals("苹果一般", newest(21).getString("content"));
		assertEquals("鸡蛋很好", newest(22).getString("content"));
	}

	@Test
	public void submitRefusesMissingTextThenEachStar() throws Exception {
		open("100");
		// Submit checks the text first, then each star row in turn. Each round supplies only what
		// the previous message asked for, so the next check is the one that fails.
		String[] says = { "请输入评论内容", "请为描述相符打上相应的星数", "请为物流服务打上相应的星数", "请为服务态度打上相应的星数" };
		for (int i = 0; i < says.length; i++) {
			if (i == 1) {
				write("好", "好");
			} else if (i > 1) {
				// For i = 2 only the first star row is rated, so the second is reported; for i = 3
				// the first two are, leaving the third.
				stars(i == 2 ? new int[] { 2 } : new int[] { 2, 2 });
			}
			submit();
			assertEquals(says[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void uploadFailureThenPostFailureSaySo() throws Exception {
		open("100");
		write("好", "好");
		File gone = photo("c.jpg");
		pick(addPhoto(list.getChildAt(1), R.id.item_popupwindows_Photo), gone);
		stars(5, 5, 5);
		// Deleting the picked file makes its upload fail at submit time, after the photo was
		// accepted into the row.
		gone.delete();
		submit();	// the first goods' comment is posted, the second's photo fails: no success
		TestSupport.waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after the failed upload, so submit can be pressed again.
		assertFalse(activity.isFinishing());

		// Rewriting the file lets the second upload succeed, so the refusal comes from the post
		// alone.
		photo("c.jpg");
		ShopServer.reset(); // the session ends: the upload goes through, the post is refused
		submit();
		TestSupport.waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void failedOrderLoadSaysSoAndCloses() throws Exception {
		TestSupport.login();
		// Order 999 is unknown to the stub server, so loading its goods fails and the screen
		// closes itself.
		activity = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("orderId", "999")).setup().get();
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals("商品信息加载失败已退出评论页面", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Row indexes 0 and 1 used by the tests rely on this wait for both goods rows to be laid out.
	 */
	private void open(String orderId) throws Exception {
		TestSupport.login();
		activity = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
		list = (RecyclerView) activity.findViewById(R.id.recycler_view);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
	}

	/** add-photo → the popup's camera or gallery button; returns the picker's intent */
	private Intent addPhoto(View row, int button) {
		// The add-photo button opens a popup whose camera or gallery button starts the picker. Its
		// intent is taken off the started list, so the next call sees the next one.
		row.findViewById(R.id.addPhoto).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** the device's gallery answers with these files */
	private void pick(Intent picker, File... files) {
		// ClipData needs a first item, so files[0] seeds it and the rest are appended; an empty
		// array throws here.
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
		for (int i = 1; i < files.length; i++) {
			clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
		}
		Intent data = new Intent();
		data.setClipData(clip);
		// The proxy forwards the picker request. Answering it with RESULT_OK and the clip makes
		// the proxy deliver the files back to the comment screen.
		PickerProxyActivity proxy = Robolectric.buildActivity(PickerProxyActivity.class, picker).setup().get();
		shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	private File photo(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 });
		return f;
	}

	/**
	 * Sets the text of rows 0, 1, … in order; more texts than laid-out rows would hit a null
	 * child.
	 */
	private void write(String... texts) {
		for (int i = 0; i < texts.length; i++) {
			((EditText) list.getChildAt(i).findViewById(R.id.publishText)).setText(texts[i]);
		}
	}

	/** taps star n of the store ratings in order */
	private void stars(int... counts) {
		// counts[i] is a one-based star count, so star n is child n - 1 of row i. Passing fewer
		// counts leaves the later rows unrated, which the refusal test needs.
		int[] ids = { R.id.include_star1, R.id.include_star2, R.id.include_star3 };
		for (int i = 0; i < counts.length; i++) {
			((ViewGroup) activity.findViewById(ids[i])).getChildAt(counts[i] - 1).performClick();
		}
	}

	/**
	 * The submit button is the first child of the title bar's third child, so any change to that
	 * layout breaks every test that submits.
	 */
	private void submit() {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_title_bar)).getChildAt(2)).getChildAt(0).performClick(); // 提交
	}

	/**
	 * Fetches a goods item's comments from the stub server and takes the first entry, which the
	 * tests treat as the newest.
	 */
	private JSONObject newest(int goodsId) throws Exception {
		return new JSONObject(HttpUtils.getJson("/api/shop/comment!list.do?goods_id=" + goodsId)).getJSONArray("data").getJSONObject(0);
	}
}
