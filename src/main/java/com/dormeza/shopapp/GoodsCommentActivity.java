/*
 * Shows a product's reviews page by page in a list. loadComments fetches the next page on a worker
 * thread and posts the parsed array, or null on any failure, to mHandler on the main thread. The
 * handler advances page, appends the rows and marks the end when a page comes back empty. The
 * loading and noMore flags stop the scroll listener, which fires again and again at the bottom,
 * from starting overlapping or useless requests.
 */
package com.dormeza.shopapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melroza.circledemo.widgets.TitleBar;
import com.dormeza.shopapp.adapter.GoodsCommentAdapter;
import com.dormeza.shopapp.model.Comment;
import com.dormeza.shopapp.utils.HttpUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商品评价列表
 */
public class GoodsCommentActivity extends BaseActivity {

    /**
     * 评论图片的高度（一行三张），在第一行创建前设置
     */
    public static int imageViewWidth;

    /**
     * The same list object the adapter reads; rows are only ever appended to it.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    private GoodsCommentAdapter adapter;
    private int goodsId;
    /**
     * Number of pages loaded so far; a request asks for page + 1, so the first asks for page 1,
     * and page only advances on success.
     */
    private int page = 0;
    private boolean loading, noMore;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loading = false;
            if (msg.obj == null) {
                Toast.makeText(GoodsCommentActivity.this, "评价加载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            page++;
            Comment[] comments = (Comment[]) msg.obj;
            // An empty page ends paging for good; a failure does not set noMore, so the next
            // scroll at the bottom retries.
            noMore = comments.length == 0;
            commentList.addAll(Arrays.asList(comments));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_comment);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Set before the adapter is attached so the first rows see it. Example: 1080 px wide at
        // density 3 gives (1080 - 120) / 3 = 320 px per image.
        imageViewWidth = (dm.widthPixels - (int) (40 * dm.density)) / 3;

        TitleBar titleBar = (TitleBar) findViewById(R.id.main_title_bar);
        titleBar.setTitle("商品评价");
        titleBar.setTitleColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundColor(getResources().getColor(R.color.red));
        titleBar.setLeftImageResource(R.drawable.common_title_back_white_selector);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        goodsId = getIntent().getIntExtra("goods_id", 0);
        ListView listView = (ListView) findViewById(R.id.comment_list);
        listView.setEmptyView(findViewById(R.id.comment_empty));
        adapter = new GoodsCommentAdapter(this, commentList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible; total > 0 keeps an empty list (0 + 0 >= 0)
                // from firing before any data has arrived.
                if (total > 0 && first + visible >= total) {
                    loadComments();
                }
            }
        });
        loadComments();
    }

    private void loadComments() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        new Thread() {
            @Override
            public void run() {
                Comment[] comments = null;
                try {
                    String result = HttpUtils.getJson("/api/shop/comment!list.do?goods_id=" + goodsId + "&page=" + (page + 1));
                    JSONObject object = new JSONObject(result);
                    // Any result other than 1 leaves comments null, which the handler shows as a
                    // load failure.
                    if (object.optInt("result") == 1) {
                        comments = new Gson().fromJson(object.getJSONArray("data").toString(), Comment[].class);
                    }
                } catch (Exception ex) {
                    comments = null;
                }
                // Sent even when comments is null, so loading is always cleared.
                mHandler.obtainMessage(0, comments).sendToTarget();
            }
        }.start();
    }
}
