/*
 * A menu screen whose three rows open MzzyActivity, GyActivity on the project page, and the
 * favourites list; the back image closes it.
 */
package com.dormeza.shopapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.R;

public class MygyxxActivity extends BaseActivity {

	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygyxx);
		back = (ImageView) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MygyxxActivity.this.finish();
					}
				});
		// 我的商房链接布局
		RelativeLayout wdsfLayout = (RelativeLayout) findViewById(R.id.wdsfLayout);
		wdsfLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MygyxxActivity.this, MzzyActivity.class);
				startActivity(intent);
			}
		});
		// 我的好项目链接布局
		RelativeLayout wdshxmLayout = (RelativeLayout) findViewById(R.id.wdshxmLayout);
		wdshxmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MygyxxActivity.this, GyActivity.class);
				// GyActivity loads this path after its baseurl resource.
				intent.putExtra("pageUrl", "/mobile/gy/html/gysp.html");//传过去的值
				intent.putExtra("type", "");
				intent.putExtra("imgUrl", "");
				startActivity(intent);
			}
		});
		// 我的收藏详情
		RelativeLayout wdscLayout = (RelativeLayout) findViewById(R.id.wdscxxLayout);
		wdscLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal and paging of favourites happen in GyFavoriteActivity; its empty-list
				// button comes back here with action "toIndex".
				Intent intent = new Intent(MygyxxActivity.this, GyFavoriteActivity.class);
				startActivity(intent);
			}
		});
	}

}
