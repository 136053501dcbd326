/*
 * Lets the user pick images from the media store, grouped into albums. One grid and one adapter
 * serve two modes set by the bucket field: null shows the album list, non-null shows that album's
 * images. Selection is a flag on each ImageItem, so picks survive moving between albums. Done
 * copies every flagged path into Bimp.drr and returns RESULT_OK, and Back leaves an album before
 * it leaves the screen.
 */
package com.melroza.circledemo.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeza.shopapp.R;
import com.melroza.circledemo.adapter.ImageBucket;
import com.melroza.circledemo.bean.ImageItem;
import com.melroza.circledemo.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片：先按相册列出手机里的图片，点开相册可选多张，完成后路径放入 Bimp.drr
 */
public class TestPicActivity extends Activity {
	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	private ImageBucket bucket;	// 正在查看的相册，为空时显示相册列表
	private TextView titleTV;
	private PicAdapter adapter = new PicAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_pic);
		// The shared Bimp state is reset on entry, so picks and compressed bitmaps from an earlier
		// session never mix with this one.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		titleTV = (TextView) findViewById(R.id.pic_title);
		findViewById(R.id.pic_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.pic_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Walks the albums in load order and each album's images newest first, so Bimp.drr
				// keeps that order.
				for (ImageBucket b : bucketList) {
					for (ImageItem item : b.imageList) {
						if (item.isSelected) {
							Bimp.drr.add(item.imagePath);
						}
					}
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		// Loaded before the adapter is attached, so the first layout already has the albums.
		loadBuckets();
		GridView gridView = (GridView) findViewById(R.id.pic_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In album mode a tap opens that album; in image mode a tap toggles the image's
				// selection.
				if (bucket == null) {
					bucket = bucketList.get(position);
					titleTV.setText(bucket.bucketName);
				} else {
					ImageItem item = bucket.imageList.get(position);
					item.isSelected = !item.isSelected;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 从媒体库读取图片，按相册分组
	private void loadBuckets() {
		// LinkedHashMap keeps albums in the order their first image appears, so the album holding
		// the newest image comes first. A null album name is a valid key, so all such images share
		// one entry.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty and the grid blank.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column indexes follow the projection order: 0 is the id, 1 the album name, 2 the
			// file path.
			String name = cursor.getString(1);
			ImageBucket b = buckets.get(name);
			if (b == null) {
				b = new ImageBucket();
				b.bucketName = name;
				b.imageList = new ArrayList<ImageItem>();
				buckets.put(name, b);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(2);
			// The full image file also serves as the thumbnail.
			item.thumbnailPath = item.imagePath;
			b.imageList.add(item);
			// count grows with imageList and is shown next to the album name.
			b.count++;
		}
		cursor.close();
		bucketList.addAll(buckets.values());
	}

	@Override
	public void onBackPressed() {
		// Inside an album, back returns to the album list instead of closing the screen.
		if (bucket != null) {
			bucket = null;
			titleTV.setText("相册");
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	private class PicAdapter extends BaseAdapter {
		public int getCount() {
			// Count and items follow the current mode, so calling notifyDataSetChanged after
			// bucket changes swaps the whole grid.
			return bucket == null ? bucketList.size() : bucket.imageList.size();
		}

		public Object getItem(int position) {
			return bucket == null ? bucketList.get(position) : bucket.imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_test_pic, parent, false);
			}
			ImageView img = (ImageView) view.findViewById(R.id.pic_img);
			TextView name = (TextView) view.findViewById(R.id.pic_name);
			ImageView check = (ImageView) view.findViewById(R.id.pic_check);
			ImageItem item;
			if (bucket == null) {
				ImageBucket b = bucketList.get(position);
				// Every album holds at least one image, since an album is created only when an
				// image arrives, so index 0 is its cover.
				item = b.imageList.get(0);
				name.setText(b.bucketName + "(" + b.count + ")");
				name.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
			} else {
				item = bucket.imageList.get(position);
				name.setVisibility(View.GONE);
				check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			}
			ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, img);
			return view;
		}
	}
}
