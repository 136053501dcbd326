/*
 * Robolectric tests for GoodsCommentActivity's rows. One test reads goods 21 from the seeded
 * servers; the other posts two comments for goods 22 and checks how grade and image count shape
 * each row. open waits until the list has laid out the expected number of rows.
 */
package com.dormeza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.shopapp.utils.HttpUtils;
import com.dormeza.stub.ShopServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoodsCommentActivityTest {
	private static final int[] STARS = { R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5 };

	@Test
	public void listsCommentsAndOpensAnImageFullScreen() throws Exception {
		TestSupport.servers();
		ListView list = open(21, 1);
		View row = list.getChildAt(0);
		assertEquals("anchor", text(row, R.id.comment_uname));
		assertEquals("苹果很甜，下次还买", text(row, R.id.comment_content));
		// Formatted in the JVM's default zone, so the check holds in any zone as long as the row
		// uses the same zone and pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1704067200000L)), text(row, R.id.comment_time));
		assertEquals(5, lit(row));
		// Image cells are square, with the height set to the computed imageViewWidth, which must
		// already be positive.
		assertTrue(row.findViewById(R.id.linear_image1).getLayoutParams().height == GoodsCommentActivity.imageViewWidth
				&& GoodsCommentActivity.imageViewWidth > 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.linear_image2).getVisibility());
		// The second cell is visible while the second image row stays gone, so this comment's
		// images fit in the first row.
		assertEquals(View.GONE, row.findViewById(R.id.image_linear2).getVisibility());

		row.findViewById(R.id.linear_image2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The full-screen image is found by its tag, the full image URL on the stub server;
		// tapping it must dismiss the dialog.
		ImageView full = (ImageView) dialog.findViewById(android.R.id.content).findViewWithTag(ShopServer.BASE + "/statics/comment/2.png");
		full.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void starsFollowGradeAndImagesFillTwoRows() throws Exception {
		TestSupport.login();
		// Grade "2" is expected to light 3 stars and grade "3" 1 star, so the star count is mapped
		// from the grade rather than equal to it.
		post("2", "四张", "a.png,b.png,c.png,d.png");
		post("3", "无图", "");
		ListView list = open(22, 2);
		// Row order is not assumed; each row is identified by its content.
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			boolean four = "四张".equals(text(row, R.id.comment_content));
			assertEquals(four ? 3 : 1, lit(row));
			assertEquals(four ? View.VISIBLE : View.GONE, row.findViewById(R.id.image_linear).getVisibility());
			assertEquals(four ? View.VISIBLE : View.GONE, row.findViewById(R.id.image_linear2).getVisibility());
			// The fifth cell stays INVISIBLE, keeping its space, for four images and for none
			// alike.
			assertEquals(View.INVISIBLE, row.findViewById(R.id.linear_image5).getVisibility());
		}
	}

	private ListView open(int goodsId, int rows) throws Exception {
		GoodsCommentActivity activity = Robolectric.buildActivity(GoodsCommentActivity.class,
				new Intent().putExtra("goods_id", goodsId)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.comment_list);
		TestSupport.waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private static void post(String grade, String content, String img) {
		Map<String, String> p = new HashMap<>();
		p.put("goods_id", "22");
		p.put("grade", grade);
		p.put("content", content);
		p.put("img", img);
		assertTrue(HttpUtils.post("/api/b2b2c/storeCommentApi!add.do", p).contains("\"result\":1"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** how many of the row's five stars are lit */
	private static int lit(View row) {
		int n = 0;
		for (int id : STARS) {
			// Compares the resource each drawable was created from, which the Robolectric shadow
			// records.
			if (shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.star_sel) {
				n++;
			}
		}
		return n;
	}
}
