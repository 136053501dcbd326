/*
 * Walks the user down three levels of regions. load shows a progress dialog, fetches a region's
 * children on a worker thread and hands the list, or null on failure, to a handler made for that
 * call, which fills that level's list and shows only its layout. A tap stores the region in
 * chosen, shows the names joined so far, and then loads the next level or, at the county level,
 * returns the choices. A level with no children also ends the walk early.
 */
package com.dormeza.shopapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.shopapp.model.Region;
import com.dormeza.shopapp.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地区：省 → 市 → 县，返回 province、city、county（没有下级时少返回后面的）
 */
public class SelectAddressActivity extends Activity {

	/**
	 * Indexed by level: 0 province, 1 city, 2 county, the same order as KEYS.
	 */
	private ListView[] listViews = new ListView[3];
	private LinearLayout[] layouts = new LinearLayout[3];
	private Region[] chosen = new Region[3];
	private static final String[] KEYS = {"province", "city", "county"};
	private TextView selectAddressTV;
	private LinearLayout selectAddressLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		layouts[0] = (LinearLayout) findViewById(R.id.select_list_province_layout);
		layouts[1] = (LinearLayout) findViewById(R.id.select_list_city_layout);
		layouts[2] = (LinearLayout) findViewById(R.id.select_list_county_layout);
		listViews[0] = (ListView) findViewById(R.id.list_province);
		listViews[1] = (ListView) findViewById(R.id.list_city);
		listViews[2] = (ListView) findViewById(R.id.list_county);
		selectAddressLayout = (LinearLayout) findViewById(R.id.select_address_layout);
		selectAddressTV = (TextView) findViewById(R.id.select_address_content);
		for (int i = 0; i < 3; i++) {
			final int level = i;
			listViews[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					chosen[level] = (Region) parent.getAdapter().getItem(position);
					String address = "";
					// Names are joined with no separator, e.g. province then city name run
					// together.
					for (int j = 0; j <= level; j++) {
						address += chosen[j].getLocal_name();
					}
					selectAddressLayout.setVisibility(View.VISIBLE);
					selectAddressTV.setText(address);
					if (level < 2) {
						load(level + 1, chosen[level].getRegion_id());
					} else {
						finishWithResult(level);
					}
				}
			});
		}
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The children of region 0 fill the province list.
		load(0, 0);
	}

	/** 把选到的各级地区返回 */
	private void finishWithResult(int level) {
		Intent returnIntent = new Intent();
		for (int j = 0; j <= level; j++) {
			// Region is Serializable, so each level goes in as a serializable extra under its key.
			returnIntent.putExtra(KEYS[j], chosen[j]);
		}
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/** 载入 regionId 的下级地区，显示在第 level 级的列表 */
	private void load(final int level, final int regionId) {
		progressDialog = ProgressDialog.show(this, null, "载入中...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// On failure the previous level stays on screen, so tapping an item again retries.
				if (msg.obj == null) {
					Toast.makeText(SelectAddressActivity.this, "载入失败，请您重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				List<Region> regions = (List<Region>) msg.obj;
				// A picked region with no children returns what was chosen so far, e.g. an empty
				// city list returns only the province. At level 0 an empty list is simply shown
				// empty.
				if (regions.isEmpty() && level > 0) {
					finishWithResult(level - 1);
					return;
				}
				listViews[level].setAdapter(new ArrayAdapter<Region>(SelectAddressActivity.this,
						android.R.layout.simple_list_item_1, regions));
				for (int j = 0; j < 3; j++) {
					layouts[j].setVisibility(j == level ? View.VISIBLE : View.GONE);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message message = Message.obtain();
				try {
					String json = HttpUtils.getJson("/api/base/region!getChildren.do?regionid=" + regionId);
					JSONArray data = new JSONObject(json).getJSONArray("data");
					List<Region> regions = new ArrayList<Region>();
					for (int i = 0; i < data.length(); i++) {
						regions.add(Region.toRegion(data.getJSONObject(i)));
					}
					message.obj = regions;
				} catch (Exception e) {
					message.obj = null;
				}
				handler.sendMessage(message);
			}
		}.start();
	}
}
