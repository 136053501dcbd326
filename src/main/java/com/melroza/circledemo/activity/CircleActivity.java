/*
 * Shows a paged list of posts with their photos and comments, and lets the user comment on a post
 * or reply to a commenter. User actions go to CirclePresenter, which answers through the
 * CircleContract.View callbacks; those callbacks edit the datas list and refresh the adapter.
 * Opening the edit box goes through updateEditTextBodyVisible, which stores the CommentConfig that
 * sendComment later reads. DatasUtil.init must run before any lookup of the current user.
 */
package com.melroza.circledemo.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.Constants;
import com.dormeza.shopapp.R;
import com.melroza.circledemo.bean.CircleItem;
import com.melroza.circledemo.bean.CommentConfig;
import com.melroza.circledemo.bean.CommentItem;
import com.melroza.circledemo.bean.Message;
import com.melroza.circledemo.bean.PhotoInfo;
import com.melroza.circledemo.bean.User;
import com.melroza.circledemo.mvp.contract.CircleContract;
import com.melroza.circledemo.mvp.presenter.CirclePresenter;
import com.melroza.circledemo.utils.DatasUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 动态列表：分页加载，评论或回复
 */
public class CircleActivity extends BaseActivity implements CircleContract.View {
    /**
     * Load types: a pull refresh replaces the list and resets paging, while an upload refresh
     * appends the next page.
     */
    public static final int TYPE_PULLREFRESH = 1;
    public static final int TYPE_UPLOADREFRESH = 2;

    private CirclePresenter presenter;
    private List<CircleItem> datas = new ArrayList<CircleItem>();
    private CircleAdapter adapter = new CircleAdapter();
    private TextView moreView;
    private View editBody;
    private EditText editText;
    private CommentConfig commentConfig;
    /**
     * The last page shown. It advances only when an appended page comes back non-empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        // Runs first so that DatasUtil has a context before sendComment reads the current user.
        DatasUtil.init(this);
        presenter = new CirclePresenter(this);
        editBody = findViewById(R.id.circle_edit_body);
        editText = (EditText) findViewById(R.id.circle_et);
        moreView = new TextView(this);
        moreView.setGravity(Gravity.CENTER);
        moreView.setPadding(0, 30, 0, 30);
        moreView.setText("加载更多");
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the page after the current one. page is not raised here, so repeated
                // taps before a reply request the same page.
                presenter.loadData(page + 1, TYPE_UPLOADREFRESH);
            }
        });
        ListView listView = (ListView) findViewById(R.id.circle_list);
        // The footer is added before setAdapter, because ListView on older platform versions
        // rejects a footer added after an adapter is set.
        listView.addFooterView(moreView);
        listView.setAdapter(adapter);
        findViewById(R.id.circle_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The first load is a pull refresh, so when it answers, the list is cleared and page is
        // set to 1.
        presenter.loadData(TYPE_PULLREFRESH);
    }

    private void sendComment() {
        String content = editText.getText().toString().trim();
        // The content is trimmed first, so input made only of whitespace is refused.
        if (content.length() == 0) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        User cur = DatasUtil.getCurUser();
        // commentConfig must already be set by opening the box. Its position picks which post's id
        // goes into the message.
        String circleId = datas.get(commentConfig.circlePosition).getId();
        // The config is passed along with the message, and the result arrives in
        // update2AddComment.
        presenter.addComment(new Message(circleId, content, cur.getId(), cur.getName()), commentConfig);
    }

    private void openCommentBox(int circlePosition, User replyUser) {
        CommentConfig config = new CommentConfig();
        config.circlePosition = circlePosition;
        // A null replyUser means a public comment on the post; otherwise the comment is a reply to
        // that user.
        config.commentType = replyUser == null ? CommentConfig.Type.PUBLIC : CommentConfig.Type.REPLY;
        config.replyUser = replyUser;
        presenter.showEditTextBody(config);
    }

    @Override
    public void update2loadData(int loadType, List<CircleItem> list) {
        // Example: with page 3 shown, a pull refresh returning 10 items replaces the list and sets
        // page to 1. An append returning 0 items changes the footer text and leaves page
        // unchanged.
        if (loadType == TYPE_PULLREFRESH) {
            datas.clear();
            page = 1;
            // An empty first page shows a no-posts message in the footer instead of the load-more
            // prompt.
            moreView.setText(list.isEmpty() ? "暂无动态" : "加载更多");
        } else if (list.isEmpty()) {
            moreView.setText("没有更多了");
        } else {
            page++;
        }
        datas.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update2DeleteCircle(String circleId) {
        // Every post with this id is removed, duplicates included. circleId must not be null.
        Iterator<CircleItem> it = datas.iterator();
        while (it.hasNext()) {
            if (circleId.equals(it.next().getId())) {
                it.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update2AddComment(int circlePosition, CommentItem addItem) {
        // A null item skips the add, but the box is still cleared and hidden below.
        if (addItem != null) {
            datas.get(circlePosition).getComments().add(addItem);
            adapter.notifyDataSetChanged();
        }
        editText.setText("");
        // Passing null is fine because the config is read only when the box is made visible. This
        // also sets commentConfig to null.
        updateEditTextBodyVisible(View.GONE, null);
    }

    @Override
    public void update2DeleteComment(int circlePosition, String commentId) {
        // circlePosition indexes datas, and every comment on that post with this id is removed.
        Iterator<CommentItem> it = datas.get(circlePosition).getComments().iterator();
        while (it.hasNext()) {
            if (commentId.equals(it.next().getId())) {
                it.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateEditTextBodyVisible(int visibility, CommentConfig config) {
        commentConfig = config;
        editBody.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // A reply hint names the user being answered, so a REPLY config must carry a non-null
            // replyUser.
            editText.setHint(config.commentType == CommentConfig.Type.REPLY
                    ? "回复" + config.replyUser.getName() + "：" : "评论");
            editText.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.recycle();
        super.onDestroy();
    }

    /**
     * Binds each post row straight from datas. Positions are list indexes, the same ones stored in
     * CommentConfig.circlePosition.
     */
    private class CircleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so everything below is reset on each bind, including click
            // listeners, which capture the current position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_circle, parent, false);
            }
            CircleItem item = datas.get(position);
            ImageView head = (ImageView) convertView.findViewById(R.id.circle_head);
            Constants.imageLoader.displayImage(item.getUser().getHeadUrl(), head, Constants.displayImageOptions);
            ((TextView) convertView.findViewById(R.id.circle_name)).setText(item.getUser().getName());
            ((TextView) convertView.findViewById(R.id.circle_content)).setText(item.getContent());
            ((TextView) convertView.findViewById(R.id.circle_time)).setText(item.getCreateTime());
            convertView.findViewById(R.id.circle_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentBox(position, null);
                }
            });

            LinearLayout photos = (LinearLayout) convertView.findViewById(R.id.circle_photos);
            // Cleared first because a recycled row still holds the previous post's photo views.
            photos.removeAllViews();
            // 80 dp in pixels. At density 3 each photo is 240 px square.
            int size = (int) (80 * getResources().getDisplayMetrics().density);
            for (PhotoInfo photo : item.getPhotos()) {
                ImageView iv = new ImageView(CircleActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(0, 4, 4, 0);
                photos.addView(iv, new LinearLayout.LayoutParams(size, size));
                Constants.imageLoader.displayImage(photo.url, iv, Constants.displayImageOptions);
            }

            LinearLayout comments = (LinearLayout) convertView.findViewById(R.id.circle_comments);
            // Cleared for the same reason as the photos: a recycled row keeps the old post's
            // comments.
            comments.removeAllViews();
            for (final CommentItem comment : item.getComments()) {
                TextView tv = new TextView(CircleActivity.this);
                String name = comment.getUser().getName();
                // A reply shows the commenter, the reply marker and the target's name; a public
                // comment shows only the commenter.
                if (comment.getToReplyUser() != null) {
                    name += " 回复 " + comment.getToReplyUser().getName();
                }
                tv.setText(name + "：" + comment.getContent());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a comment opens the box as a reply to that comment's author.
                        openCommentBox(position, comment.getUser());
                    }
                });
                comments.addView(tv);
            }
            return convertView;
        }
    }
}
