/*
 * Shows the logged-in user's favourite donation subjects as a list fetched page by page from the
 * server, with a long-press menu to remove one and a tap that opens its detail page in GyActivity.
 * Each page request runs in LoadGyFavoriteTask, appends rows to goodsList, which the adapter
 * displays, and switches between the list and an empty layout. Removal sends the delete request on
 * a thread and drops the row locally only when the server's result is neither -1 nor 0. Page views
 * go to the analytics agent in onResume and onPause.
 */
package com.dormeza.shopapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.adapter.GyFavoriteListAdapter;
import com.dormeza.shopapp.model.PbCollect;
import com.dormeza.shopapp.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//捐助收藏列表
public class GyFavoriteActivity extends BaseActivity {
	
	private Context mContext;
	private ImageView backIV;
	private ProgressDialog progressDialog;	//数据加载窗口
	/**
	 * Backing list shared with the adapter; rows are only appended or removed here, each time
	 * followed by notifyDataSetChanged.
	 */
	private List<PbCollect> goodsList = new ArrayList<PbCollect>();	
	private GyFavoriteListAdapter goodsListAdapter;
	private PullToRefreshListView pullToRefreshListView;
	private ListView productListLV;
	/**
	 * Page number for the next request; it starts at 1 and is increased before each load that
	 * reaching the list end triggers.
	 */
	private int currentPage = 1;
	private LinearLayout favoriteEmptyLayout;
	private Button favoriteIndexBtn;
	/**
	 * The same name must reach onPageStart and onPageEnd so the analytics agent can pair them.
	 */
	private final String mPageName = "GyFavoriteActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gyfavorite);
		mContext = this;
		backIV = (ImageView) findViewById(R.id.title_back);
		backIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GyFavoriteActivity.this.finish();
			}
		});
		favoriteEmptyLayout = (LinearLayout) findViewById(R.id.favorite_empty);
		favoriteIndexBtn = (Button) findViewById(R.id.favorite_index_btn);
		favoriteIndexBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GyFavoriteActivity.this, MygyxxActivity.class);
				intent.putExtra("action", "toIndex");
				startActivity(intent);
				GyFavoriteActivity.this.finish();
			}
		});
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.product_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);//不支持刷新
		productListLV = pullToRefreshListView.getRefreshableView();
		goodsListAdapter = new GyFavoriteListAdapter(this, goodsList);
		productListLV.setAdapter(goodsListAdapter);
		productListLV.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
        	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        		menu.setHeaderTitle("选择操作");
        		// Item id 0 is the id onContextItemSelected treats as removal.
        		menu.add(0, 0, 0, "移除收藏");
        	}
        });
		productListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PbCollect collect = (PbCollect)parent.getAdapter().getItem(position);
				Intent intent = new Intent(GyFavoriteActivity.this, GyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The detail path ends with the subject id, e.g. subject 12 gives
				// /mobile/gy/html/main.html#/pbxqindex/12, which GyActivity appends to its base
				// URL.
				intent.putExtra("pageUrl", "/mobile/gy/html/main.html#/pbxqindex/" + collect.getSubject_id());
				startActivity(intent);
			}
		});
		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			public void onLastItemVisible() {
				// Reaching the last visible row requests the next page.
				currentPage += 1;
				new LoadGyFavoriteTask().execute();
			}
		});
		new LoadGyFavoriteTask().execute();
	}
	
	private class LoadGyFavoriteTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// currentPage is read when the task runs, so it uses the value set just before
			// execute.
			return HttpUtils.getJson("/api/pb/pbSubjectCollect!pageList.do?page=" + currentPage);//调用后台返回收藏的数据
		}
	
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject resultObject = new JSONObject(result);
				// A missing or non-1 result is shown as not logged in, and no rows are added.
				if (!resultObject.has("result") || resultObject.getInt("result") != 1) {
					Toast.makeText(GyFavoriteActivity.this, "您没有登录或登录已过期！", Toast.LENGTH_SHORT).show();
				} else {
					JSONArray dataArray = resultObject.getJSONArray("data");//获取到数据
					for (int i = 0; i < dataArray.length(); i++) {
						goodsList.add(PbCollect.toPbCollect(dataArray.getJSONObject(i)));
					}
					// An empty page adds nothing, so the refresh is skipped; the visibility below
					// still depends on the total number of rows held.
					if (dataArray.length() > 0) {
						goodsListAdapter.notifyDataSetChanged();
						pullToRefreshListView.onRefreshComplete();
					}
					if (goodsList.size() == 0) {
						favoriteEmptyLayout.setVisibility(View.VISIBLE);//未获取到收藏的数据，设置显示空布局
						pullToRefreshListView.setVisibility(View.GONE);
					} else {
						favoriteEmptyLayout.setVisibility(View.GONE);//隐藏空布局
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception ex) {
				Log.e("Load GyFavorite", ex.getMessage());
				Toast.makeText(GyFavoriteActivity.this, "载入失败，请您重试！", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();	//长按ListView的某项
		switch (item.getItemId()) {//根据item选择菜单
		case 0:
			// The position counts the list's header row, so 1 is subtracted to index goodsList,
			// e.g. the first favourite arrives as 1 and maps to 0.
			remove(menuInfo.position - 1);//移除该收藏记录
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	private void remove(final int position){ //将见到帖子的收藏移除
		// The dialog stays up until the handler receives an answer from the delete thread.
		progressDialog = ProgressDialog.show(GyFavoriteActivity.this, null, "正在移除...");
		// The row object is captured up front, so the same object is removed later even if the
		// list has shifted.
		final PbCollect goods = goodsList.get(position);
		// Created here on the UI thread, so dismissing the dialog and changing the list happen
		// there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// Result -1 is a local or parse failure, 0 shows the server's message, and any
				// other value, such as 1, removes the row.
				switch (msg.what) {
				case -1:
					Toast.makeText(GyFavoriteActivity.this, "移除失败，请您重试！", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(GyFavoriteActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				default:
					goodsList.remove(goods);//获取到帖子列表，点击收藏对象执行移除帖子列表
					goodsListAdapter.notifyDataSetChanged();
					if (goodsList.size() == 0) {
						favoriteEmptyLayout.setVisibility(View.VISIBLE);//移除后若帖子列表为0，则显示空图层，隐藏帖子列表
						pullToRefreshListView.setVisibility(View.GONE);
					} else {
						favoriteEmptyLayout.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.VISIBLE);//否则隐藏空图层，显示帖子列表
					}
					Toast.makeText(GyFavoriteActivity.this, "移除收藏成功！", Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			public void run() {
				// The delete request is keyed by subject id, not by list position.
				String result = HttpUtils.getJson("/api/pb/pbSubjectCollect!delete.do?subject_id=" + goods.getSubject_id());//调用移除接口
				if ("".equals(result)) {
					handler.sendEmptyMessage(-1);
				} else {
					try {
						JSONObject resultJson = new JSONObject(result);
						if (resultJson == null) {
							handler.sendEmptyMessage(-1);
						} else {
							Message msg = Message.obtain();
							msg.what = resultJson.getInt("result");
							msg.obj = resultJson.getString("message");
							handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						Log.e("Remove Favorite", ex.getMessage());
						handler.sendEmptyMessage(-1);
					}
				}
			}
		}.start();
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Page start and resume pair with the end and pause calls in onPause under the same
	        // page name.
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
