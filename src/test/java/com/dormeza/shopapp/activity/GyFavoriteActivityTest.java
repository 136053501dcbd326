/*
 * Covers the logged-in member's favourites list. Two favourites load under a header row, and
 * tapping one opens its page in the web host. Removing each through the long-press menu shrinks
 * the list until the empty view replaces it. The failing and logged-out cases check the toast
 * shown instead.
 */
package com.dormeza.shopapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dormeza.shopapp.Constants;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GyFavoriteActivityTest {

	@Test
	public void listsOpensAndRemovesFavouritesDownToEmpty() throws Exception {
		TestSupport.login();
		GyFavoriteActivity activity = Robolectric.setupActivity(GyFavoriteActivity.class);
		// Rows are read from the inner ListView; position 0 is the header, so favourites start at
		// 1.
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.product_list)).getRefreshableView();
		// the header row and both favourites; the last row showing asks for page 2 (empty): nothing added twice
		TestSupport.waitFor(() -> list.getChildCount() == 3);
		// The pause and idle let the empty page-2 request finish, so the count checked next has
		// settled.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getCount());

		// Position 2 is the second favourite, whose page URL carries id 12.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(GyActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("/mobile/gy/html/main.html#/pbxqindex/12", opened.getStringExtra("pageUrl"));

		// Each pass removes the first favourite; the header stays, so the expected count is the
		// favourites left plus one.
		for (int left = 1; left >= 0; left--) {
			list.getChildAt(1).performLongClick();	// long press → context menu → 移除收藏
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			final int rows = left + 1;
			TestSupport.waitFor(() -> list.getCount() == rows);
			assertEquals("移除收藏成功！", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite_empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.product_list).getVisibility());

		// The empty view's button opens MygyxxActivity and closes the favourites screen.
		activity.findViewById(R.id.favorite_index_btn).performClick();
		assertEquals(MygyxxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRemoveAnsweredByAWebPageSaysSo() throws Exception {
		TestSupport.login();
		GyFavoriteActivity activity = Robolectric.setupActivity(GyFavoriteActivity.class);
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.product_list)).getRefreshableView();
		TestSupport.waitFor(() -> list.getChildCount() == 3);
		Thread.sleep(300);	// page 2
		ShadowLooper.idleMainLooper();
		Constants.baseUrl += "/down";	// the server's web page answers, not JSON
		list.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitFor(() -> "移除失败，请您重试！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed remove leaves the header and both favourites in place.
		assertEquals(3, list.getCount());
	}

	@Test
	public void notLoggedInSaysSo() throws Exception {
		TestSupport.servers();
		Robolectric.setupActivity(GyFavoriteActivity.class);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您没有登录或登录已过期！", ShadowToast.getTextOfLatestToast());
	}
}
