/*
 * Pins down small helpers from both the shop app and the payment plugin by feeding them hand-built
 * maps, JSON and dates, including the edge cases each must tolerate: null values, empty input,
 * recycled rows and malformed text.
 */
package com.dormeza.shopapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormeza.shopapp.adapter.CouponAdapter;
import com.dormeza.shopapp.model.PrOrg;
import com.dormeza.shopapp.model.ProductSpec;
import com.dormeza.shopapp.utils.DateUtils;
import com.mirolio.sxpay.sxutil.SXUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

	@Test
	public void couponRowsShowMoneyThresholdAndClaimedMark() {
		List<HashMap<String, Object>> bonuses = new ArrayList<>();
		bonuses.add(bonus(10, 100, "0"));
		bonuses.add(bonus(5, 50, "1"));
		bonuses.add(bonus(null, null, 1)); // the number 1 is not "claimed"
		CouponAdapter adapter = new CouponAdapter(Robolectric.buildActivity(Activity.class).get(), bonuses);
		View open = adapter.getView(0, null, null), claimed = adapter.getView(1, null, null), bare = adapter.getView(2, null, null);
		assertEquals("￥10", text(open, R.id.type_money));
		// The threshold label joins minimum and money, so 100 and 10 give 满100减10.
		assertEquals("满100减10", text(open, R.id.min_goods_amount));
		assertEquals(View.GONE, open.findViewById(R.id.ylImageView).getVisibility());
		assertEquals(View.VISIBLE, claimed.findViewById(R.id.ylImageView).getVisibility());
		// A claimed coupon shows the mark and hides the threshold line.
		assertEquals(View.GONE, claimed.findViewById(R.id.min_goods_amount).getVisibility());
		// A null amount shows only the currency sign, not "null".
		assertEquals("￥", text(bare, R.id.type_money));
		assertEquals(View.GONE, bare.findViewById(R.id.ylImageView).getVisibility());
		// Passing the claimed row as convertView checks that the adapter resets both views instead
		// of inheriting them.
		View recycled = adapter.getView(0, claimed, null); // an unclaimed coupon in a claimed row
		assertEquals(View.GONE, recycled.findViewById(R.id.ylImageView).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.min_goods_amount).getVisibility());
	}

	@Test
	public void productSpecSortsTheKeyAndStopsAtAMissingKey() throws Exception {
		JSONObject jo = new JSONObject("{enable_store:1,sn:'S1',weight:500,store:9,product_id:7,totalweight:900,cost:3,"
				+ "price:12.5,name:'苹果',goods_id:21,specs:'红',specsvIdJson:'[12,3,7]'}");
		ProductSpec spec = ProductSpec.toProduct(jo);
		assertEquals("3_7_12", spec.key);
		assertEquals(12.5, spec.price, 0);
		assertEquals("3_7_12", ProductSpec.toProduct(jo.put("specsvIdJson", "[12, 3, 7]")).key);
		// An empty id list gives an empty key, not null.
		assertEquals("", ProductSpec.toProduct(jo.put("specsvIdJson", "[]")).key); // a product without specs
		// Without cost, values parsed before the gap stay set, so totalweight keeps 900, while
		// price and key stay null.
		jo.remove("cost");
		spec = ProductSpec.toProduct(jo);
		assertEquals(900, spec.totalweight);
		assertNull(spec.price);
		assertNull(spec.key);
	}

	@Test
	public void prOrgReadsIsParentAndPath() throws Exception {
		PrOrg org = PrOrg.toProrg(new JSONObject("{id:5,name:'一支部',isParent:true,org_path_name:'党委/一支部'}"));
		assertTrue(org.isParent());
		assertEquals("党委/一支部", org.getOrg_path_name());
	}

	@Test
	public void dateUtilsReadsSecondsAndFormats() {
		// getDateline returns seconds, which is why the Date below multiplies by 1000.
		long seconds = DateUtils.getDateline("2024-03-05");
		assertEquals("2024-03-05", DateUtils.toString(seconds, "yyyy-MM-dd"));
		assertEquals("1990-01-01", DateUtils.toString(DateUtils.getDateline("1990-01-01"), "yyyy-MM-dd")); // 9 digits
		// Zero seconds formats as an empty string rather than as the epoch date.
		assertEquals("", DateUtils.toString(0L, "yyyy-MM-dd"));
		assertEquals("2024-03-05", DateUtils.toString(new Date(seconds * 1000), null));
		// Empty text parses to null, but unparsable text falls back to the current time, checked
		// to within 5 s.
		assertNull(DateUtils.toDate("", null));
		assertTrue(Math.abs(DateUtils.toDate("bad", null).getTime() - System.currentTimeMillis()) < 5000);
	}

	@Test
	public void phoneSubMasksTheMiddle() {
		// The first 3 and last 4 digits of an 11-digit number stay, and the 4 between them are
		// masked.
		assertEquals("138****8000", SXUtil.PhoneSub("13800138000"));
		assertEquals("", SXUtil.PhoneSub(""));
	}

	/**
	 * Values are Object so tests can pass null or a non-string sflq.
	 */
	private static HashMap<String, Object> bonus(Object money, Object min, Object sflq) {
		HashMap<String, Object> b = new HashMap<>();
		b.put("type_money", money);
		b.put("min_goods_amount", min);
		b.put("sflq", sflq);
		return b;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
