/*
 * Lets the user pick an organization from a tree fetched one level at a time, and returns the pick
 * to the caller as the "county" extra. loadCounty shows a progress dialog and has loadData fetch
 * the children of a parent id (0 for the top level) on a worker thread; the Handler then replaces
 * countyList and refreshes the adapter. Tapping a parent drills down when no orgLv extra was
 * given; otherwise the tapped item gets the accumulated org_path_name and org_path and is returned
 * with RESULT_OK. The back button finishes without a result, and page views are reported to
 * MobclickAgent on resume and pause.
 */
package com.dormeza.shopapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.adapter.SelectOrgAdapter;
import com.dormeza.shopapp.model.PrOrg;
import com.dormeza.shopapp.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectOrgActivity extends Activity {

	private ListView countyLV;
	private TextView selectAddressTV;
	private ImageView backIV;
	private List<PrOrg> countyList = new ArrayList<PrOrg>();
	private SelectOrgAdapter countyAdapter;
	private LinearLayout selectAddressLayout;
	private ProgressDialog progressDialog;
	private Context mContext;
	/**
	 * Accumulated names of the parents drilled through. A name is appended only after that
	 * parent's children load successfully.
	 */
	private String address = "";
	private PrOrg county;
	private LinearLayout provinceLayout;
	private LinearLayout cityLayout;
	private LinearLayout countyLayout;
	/**
	 * Accumulated path entries, each followed by a comma, built in step with address.
	 */
	private String org_path ="";
	private final String mPageName = "SelectOrgActivity";
	/**
	 * Any non-empty value, such as the "1" sent by MzzyActivity, disables drilling so the first
	 * tap returns a result.
	 */
	String orgLv = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		mContext = this;
		
		Intent intent = getIntent();
		orgLv = intent.getStringExtra("orgLv");
		provinceLayout = (LinearLayout)findViewById(R.id.select_list_province_layout);
		cityLayout = (LinearLayout)findViewById(R.id.select_list_city_layout);
		countyLayout = (LinearLayout)findViewById(R.id.select_list_county_layout);
		selectAddressLayout = (LinearLayout)findViewById(R.id.select_address_layout);
		selectAddressTV = (TextView)findViewById(R.id.select_address_content);
		countyLV = (ListView)findViewById(R.id.list_county);
		countyLV.setDividerHeight(1);
		countyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				county = (PrOrg) parent.getAdapter().getItem(position);
				if(county.isParent()&&(orgLv == null||"".equals(orgLv))){
					// Names concatenate with no separator and path entries end in a comma.
					// Choosing A, then its child B, gives "AB" and "<A's org_path>,<B's sn>,".
					// A parent's name and path are added once its children have loaded.
					loadCounty(county);
				}else{
					// The returned PrOrg carries the accumulated path in its org_path_name and
					// org_path, overwriting the values it was loaded with.
					Intent returnIntent = new Intent();
					address +=county.getName();
					org_path +=county.getSn()+",";
					county.setOrg_path_name(address);
					county.setOrg_path(org_path);
					returnIntent.putExtra("county", county);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		countyAdapter = new SelectOrgAdapter(this, countyList);
		countyLV.setAdapter(countyAdapter);
		backIV = (ImageView) findViewById(R.id.title_back); // 返回按钮
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadCounty(null);
	}

	/**
	 * 更新选择的地址
	 */
	private void updateAddress(){
		if(county!=null){
			selectAddressLayout.setVisibility(View.VISIBLE);
			String address = county.getName();
			selectAddressTV.setText(address);
		}
	}

	/**
	 * A null parentRegion loads the top level with id 0. Each call creates its own handler and
	 * dialog, and on failure the list and the accumulators stay as they were, so the user can tap
	 * again.
	 */
	private void loadCounty(final PrOrg parentRegion) {
		provinceLayout.setVisibility(View.GONE);
		cityLayout.setVisibility(View.GONE);
		countyLayout.setVisibility(View.VISIBLE);
		progressDialog = ProgressDialog.show(this, null, "载入中...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch (msg.what) {
					case 0:
						Toast.makeText(SelectOrgActivity.this, "载入失败，请您重试！",
								Toast.LENGTH_SHORT).show();
						break;
					default:
						if (parentRegion != null) {
							address +=parentRegion.getName();
							org_path +=parentRegion.getOrg_path()+",";
						}
						// Clears before adding so the list shows only the new level. An empty JSON
						// array yields an empty list.
						countyList.clear();
						if (msg.obj != null) {
							List<PrOrg> regionList = (List<PrOrg>) msg.obj;
							countyList.addAll(regionList);
						}
						countyAdapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};
		if(parentRegion == null){
			loadData(handler, 0);
		}else{
			loadData(handler, parentRegion.getId());
		}

	}

	/**
	 * Fetches the children of parentId from the getNodes endpoint on a new thread and converts
	 * each element with PrOrg.toProrg. A what of 1 carries the list; a what of 0 signals an empty
	 * response or any parse error, and one bad element discards the whole level.
	 */
	private void loadData(final Handler handler, final int parentId) {
		new Thread() {
			@Override
			public void run() {
				String url = "/api/pr/org!getNodes.do?orgid=" + parentId;
				String result = HttpUtils.getJson(url);
				if ("".equals(result)) {
					handler.sendEmptyMessage(0);
				} else {
					try {
						JSONArray data = new JSONArray(result);
						if (data == null) {
							handler.sendEmptyMessage(0);
						} else {
							List<PrOrg> regionList = new ArrayList<PrOrg>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject object = data.getJSONObject(i);
								regionList.add(PrOrg.toProrg(object));
							}
							Message message = Message.obtain();
							message.what = 1;
							message.obj = regionList;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Log.e("Load Region", e.getMessage());
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start/end and resume/pause calls are paired across onResume and onPause, so each
		// visit to this screen is reported separately.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}
}
