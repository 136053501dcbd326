/*
 * Tests the circle feed screen: open() starts it and waits for two posts plus the load-more
 * footer. Rows are built fresh from the adapter on each read, so checks see the adapter's current
 * data, not what is on screen. Comments are read back as one joined string, so no comments read as
 * empty. send() types into the shared comment box and taps send. That posts a plain comment or a
 * reply, depending on what was tapped before.
 */
package com.melroza.circledemo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormeza.shopapp.R;
import com.dormeza.shopapp.TestSupport;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {
	private CircleActivity activity;
	private ListView list;

	private void open() throws Exception {
		activity = Robolectric.setupActivity(CircleActivity.class);
		list = activity.findViewById(R.id.circle_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 3); // 2 items + footer
	}

	private View row(int i) {
		// Passing no recycled view makes the adapter build a new row from its data at call time.
		return list.getAdapter().getView(i, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each comment line's text gets a trailing '|', so comments a and b read "a|b|" and none reads
	 * "".
	 */
	private String comments(int i) {
		LinearLayout box = row(i).findViewById(R.id.circle_comments);
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < box.getChildCount(); c++) {
			sb.append(((TextView) box.getChildAt(c)).getText()).append('|');
		}
		return sb.toString();
	}

	private void send(String content) {
		((EditText) activity.findViewById(R.id.circle_et)).setText(content);
		activity.findViewById(R.id.circle_send).performClick();
	}

	@Test
	public void loadsFirstPageThenNothingMore() throws Exception {
		TestSupport.servers();
		open();
		View first = row(0);
		assertEquals("张三", text(first, R.id.circle_name));
		assertEquals("村里的图书角建好了", text(first, R.id.circle_content));
		View second = row(1);
		// Formatting the fixed epoch milliseconds in the JVM's default zone keeps the check
		// independent of where the tests run.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1704067200000L), text(second, R.id.circle_time));
		assertEquals(1, ((LinearLayout) second.findViewById(R.id.circle_photos)).getChildCount());
		assertEquals("张三：已下单|", comments(1));

		// Position 2 is the footer, a plain TextView; asking for more when the server has none
		// changes its text and adds no row.
		TextView more = (TextView) row(2);
		more.performClick();
		TestSupport.waitFor(() -> "没有更多了".equals(more.getText().toString()));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void publicCommentShowsAndIsSaved() throws Exception {
		TestSupport.login();
		open();
		// A post's comment button opens the edit box with the plain comment hint.
		row(0).findViewById(R.id.circle_comment).performClick();
		View body = activity.findViewById(R.id.circle_edit_body);
		assertEquals(View.VISIBLE, body.getVisibility());
		assertEquals("评论", ((EditText) activity.findViewById(R.id.circle_et)).getHint().toString());
		send("真不错");
		TestSupport.waitFor(() -> body.getVisibility() == View.GONE);
		assertEquals("test：真不错|", comments(0));

		open(); // the next load brings it from the server
		assertEquals("test：真不错|", comments(0));
	}

	@Test
	public void replyNamesTheCommentAuthor() throws Exception {
		TestSupport.login();
		open();
		LinearLayout box = row(1).findViewById(R.id.circle_comments);
		// Tapping an existing comment prepares a reply to its author, named in the hint. The reply
		// is stored as the replier, the reply word and the author before the text.
		box.getChildAt(0).performClick();
		assertEquals("回复张三：", ((EditText) activity.findViewById(R.id.circle_et)).getHint().toString());
		send("谢谢");
		TestSupport.waitFor(() -> comments(1).contains("谢谢"));
		assertEquals("张三：已下单|test 回复 张三：谢谢|", comments(1));
	}

	@Test
	public void failedSendKeepsTheBoxAndAddsNothing() throws Exception {
		TestSupport.servers(); // not logged in: the server refuses the comment
		open();
		row(0).findViewById(R.id.circle_comment).performClick();
		send("看不到");
		TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("rootLoadCart").isEmpty()); // the model logs the reply
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle(); // the model's failure message
		// On failure no comment is added, and the box stays open with the typed text kept.
		assertEquals("", comments(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.circle_edit_body).getVisibility());
		assertEquals("看不到", ((EditText) activity.findViewById(R.id.circle_et)).getText().toString());
	}
}
