/*
 * Shows a rating screen for the goods of one order, collects a text comment, rating and image
 * paths per good plus three shop-wide star scores, and posts them to the server. onCreate builds
 * the title bar and list, reads "orderId" from the intent, then starts a worker thread that
 * fetches the order's goods and hands them back through mHandler. The title bar's submit action
 * validates the input and starts a second worker thread that uploads each good's images, posts one
 * comment per good, and reports the outcome as a numeric code. mHandler turns every code into a
 * toast, a list refresh or closing the screen.
 */
package com.dormeza.shopapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melroza.circledemo.util.FormFile;
import com.melroza.circledemo.util.SocketHttpRequester;
import com.melroza.circledemo.widgets.FiveStarView;
import com.melroza.circledemo.widgets.TitleBar;
import com.dormeza.shopapp.AgoraApplication;
import com.dormeza.shopapp.Constants;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.adapter.CommentRecylerAdapter;
import com.dormeza.shopapp.utils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单评论
 */
public class CommentActivity extends Activity implements View.OnClickListener {

    private TitleBar titleBar;
    private Context mContext;
    private CommentRecylerAdapter mCommentRecylerAdapter;
    /**
     * Shared with the adapter and read by both worker threads; message 300 refills this same list
     * instead of replacing it so the adapter keeps seeing the current rows.
     */
    private List<CommentData> mCommentData = new ArrayList<>();
    private RecyclerView recycler_view;
    private ProgressDialog progressDialog;

    /**
     * Shop-wide scores for description, delivery and service; a value of 0 from getHeightStar is
     * treated as not yet rated, and the same three values are sent with every good's comment.
     */
    private FiveStarView include_star1, include_star2, include_star3;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mContext = this;
        // Init must run before getOrderMsg because message 300 calls notifyDataSetChanged on the
        // adapter Init creates, and orderId must be read first because getOrderMsg puts it in the
        // request URL.
        mCommentData = new ArrayList<CommentData>();

        initTitle();
        Init();
        orderId = getIntent().getStringExtra("orderId");
        getOrderMsg();
        AgoraApplication.configurationGalleryFinal(this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    private void initTitle() {
        titleBar = (TitleBar) findViewById(R.id.main_title_bar);
        titleBar.setTitle("评价");
        titleBar.setTitleColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundColor(getResources().getColor(R.color.red));
        titleBar.setLeftImageResource(R.drawable.common_title_back_white_selector);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleBar.Action add = new TitleBar.TextAction("提交") {
            @Override
            public void performAction(View view) {
                submitComment();
            }
        };
        // addAction returns the view it added for the action, which is cast to TextView here so
        // its text can be drawn in white.
        TextView textView = (TextView) titleBar.addAction(add);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Created on the main thread, so handleMessage runs there and the worker threads use it to
     * touch views, show toasts and finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_LONG).show();
                    break;
                case 120:
                    Toast.makeText(mContext, "评论失败", Toast.LENGTH_LONG).show();
                    break;
                // Success of every comment post: the caller receives result code 600 with the
                // order id under "id", then the screen closes.
                case 0:
                    Toast.makeText(mContext, "评论成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("id", orderId);
                    setResult(600, intent);
                    finish();
                    break;
                case 1:
                    Toast.makeText(mContext, "上传成功", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 200:
                    Toast.makeText(mContext, "商品信息加载失败已退出评论页面", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 300:
                    // Drops the single placeholder row from Init and puts in one row per loaded
                    // good; an empty goods list leaves the screen with no rows.
                    mCommentData.clear();
                    mCommentData.addAll((List<CommentData>) msg.obj);
                    mCommentRecylerAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure: any row with an empty comment, then the
     * description, delivery and service stars; only when all pass does the upload thread start.
     */
    private void submitComment() {
        for (int i = 0; i < mCommentData.size(); i++) {
            if ("".equals(mCommentData.get(i).comment)) {
                Toast.makeText(mContext, "请输入评论内容", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (include_star1.getHeightStar() == 0) {
            Toast.makeText(mContext, "请为描述相符打上相应的星数", Toast.LENGTH_SHORT).show();
        } else if (include_star2.getHeightStar() == 0) {
            Toast.makeText(mContext, "请为物流服务打上相应的星数", Toast.LENGTH_SHORT).show();
        } else if (include_star3.getHeightStar() == 0) {
            Toast.makeText(mContext, "请为服务态度打上相应的星数", Toast.LENGTH_SHORT).show();
        }else {
            progressDialog = ProgressDialog.show(mContext, null, "提交中…");
            new Thread() {
                @Override
                public void run() {
                    // Goods are handled one after another; for each, its images are uploaded first
                    // and the returned names are joined, then its comment is posted. Any failure
                    // returns at once, so comments for earlier goods stay posted.
                    String action = "/api/base/upload-image.do?";
                    for (int i = 0; i < mCommentData.size(); i++) {
                        String imagePath = "";
                        CommentData commentData = mCommentData.get(i);
                        // Each image is posted under the "image" field with subFolder
                        // "/storeComment"; an empty or null reply or any exception stops the whole
                        // submit with code 100.
                        if (commentData.imageListPath != null) {
                            for (int j = 0; j < commentData.imageListPath.size(); j++) {
                                File file = new File(commentData.imageListPath.get(j));
                                Map<String, String> params = new HashMap<>();
                                params.put("subFolder", "/storeComment");
                                FormFile formFile = new FormFile(file.getName(), file, "image", null);
                                try {
                                    String result = SocketHttpRequester.post(Constants.baseUrl + action, params, formFile);
                                    if (result != null && !"".equals(result)) {
                                        JSONObject object = new JSONObject(result);
                                        String img = object.opt("img").toString();
                                        // Builds a comma-separated list of the returned names:
                                        // uploads answering img "a" then "b" give "a,b"; a good
                                        // with no images sends an empty img.
                                        if (imagePath.equals("")) {
                                            imagePath = img;
                                        } else {
                                            imagePath = imagePath + "," + img;
                                        }
                                    } else {
                                        mHandler.sendEmptyMessage(100);
                                        progressDialog.dismiss();
                                        return;
                                    }
                                } catch (Exception ex) {
                                    Log.e("CommentActivity", ex.getMessage());
                                    mHandler.sendEmptyMessage(100);
                                    progressDialog.dismiss();
                                    return;
                                }
                            }
                        }
                        String actionUrl = "/api/b2b2c/storeCommentApi!add.do";
                        Map<String, String> params = new HashMap<>();
                        // grade comes from the row's state, which starts at 1 unless the adapter
                        // changes it; commenttype is always sent as "1".
                        params.put("grade", commentData.state + "");
                        params.put("store_desccredit", include_star1.getHeightStar() + "");
                        params.put("store_deliverycredit", include_star2.getHeightStar() + "");
                        params.put("store_servicecredit", include_star3.getHeightStar() + "");
                        params.put("commenttype", "1");
                        params.put("goods_id", commentData.goodsId);
                        params.put("content", commentData.comment);
                        params.put("img", imagePath);
                        try {
                            String result = HttpUtils.post(actionUrl, params);
                            // Only an empty reply, a "result" of "0" or an exception count as
                            // failure (code 120); any other result value is taken as success and
                            // the loop moves on.
                            if (result == null || "".equals(result)) {
                                mHandler.sendEmptyMessage(120);
                                progressDialog.dismiss();
                                return;
                            } else {
                                JSONObject object = new JSONObject(result);

                                String rel = object.opt("result").toString();
                                if ("0".equals(rel)) {
                                    mHandler.sendEmptyMessage(120);
                                    progressDialog.dismiss();
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("CommentActivity", ex.getMessage());
                            mHandler.sendEmptyMessage(120);
                            progressDialog.dismiss();
                            return;
                        }
                    }
                    // Reached only after every good was posted; with an empty goods list the loop
                    // does nothing and success is still reported.
                    mHandler.sendEmptyMessage(0);
                    progressDialog.dismiss();
                }
            }.start();
        }
    }

    private void initFiveStar() {
        include_star1 = (FiveStarView) findViewById(R.id.include_star1);
        include_star2 = (FiveStarView) findViewById(R.id.include_star2);
        include_star3 = (FiveStarView) findViewById(R.id.include_star3);

        // Each star view is initialised before submitComment reads its rating.
        include_star1.init();
        include_star2.init();
        include_star3.init();
    }


    public void Init() {
        initFiveStar();

        // Placeholder row so the list has an entry before the order details arrive; message 300
        // replaces it.
        mCommentData.add(new CommentData());
        mCommentRecylerAdapter = new CommentRecylerAdapter(this, mCommentData);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(llm);
        recycler_view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycler_view.setAdapter(mCommentRecylerAdapter);
    }

    private void getOrderMsg() {
        progressDialog = ProgressDialog.show(mContext, null, "加载中…");
        new Thread() {
            @Override
            public void run() {
                // The goods are gathered here and put in place of the single placeholder row added
                // in Init on the main thread (message 300), so the list then holds exactly one entry
                // per item in goodsList.
                List<CommentData> loaded = new ArrayList<CommentData>();
                // A null or malformed reply, or a missing "data" or "goodsList", throws into the
                // catch below, which sends code 200 and closes the screen.
                String result = HttpUtils.getJson("/api/shop/order!orderInfo.do?orderId=" + orderId);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");
                    JSONArray goodsList = data.getJSONArray("goodsList");
                    if (goodsList != null && !goodsList.equals("")) {
                        for (int i = 0; i < goodsList.length(); i++) {
                            JSONObject goodObject = (JSONObject) goodsList.get(i);
                            // opt(...).toString() throws if a good lacks goods_id or image, which
                            // also ends in code 200.
                            String goods_id = goodObject.opt("goods_id").toString();
                            String image = goodObject.opt("image").toString();
                            CommentData commentData = new CommentData();
                            commentData.goodsId = goods_id;
                            commentData.imagePath = image;
                            loaded.add(commentData);
                        }
                        // The filled list goes to the main thread as the message object; the rows
                        // are only changed there.
                        mHandler.obtainMessage(300, loaded).sendToTarget();
                    }
                } catch (Exception ex) {
                    mHandler.sendEmptyMessage(200);
                    Log.e("LoadGoodsDetail", ex.getMessage());
                }
                // Runs after both the success and the failure paths, so the loading dialog closes
                // either way.
                progressDialog.dismiss();
            }
        }.start();
    }

    /**
     * One row of the list per good. goodsId and imagePath come from the order reply; state,
     * comment and imageListPath are what the user enters and what submitComment sends. comment
     * starts empty, which fails validation until text is entered, and imageListPath starts empty,
     * so no uploads happen for a good until paths are added.
     */
    public class CommentData {
        public String goodsId;
        public String imagePath;
        public int state = 1;
        public String comment = "";
        public List<String> imageListPath = new ArrayList<>();
    }
}
