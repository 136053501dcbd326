/*
 * Backs a RecyclerView in which each row lets the user rate one item on three levels, type a
 * comment and attach photos. Every change is written straight into the CommentData list passed in
 * by the caller. onBindViewHolder attaches a CommentClick to each clickable view and a TextWatcher
 * to the text box. CommentClick either updates the rating through setCommentState or opens a
 * PopupWindows sheet. The sheet's camera and gallery buttons hand the picked paths to
 * addImageViewToLinear, which adds a thumbnail to the row and appends the path to that item's
 * imageListPath.
 */
package com.dormeza.shopapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.util.Glide.GlideUtil;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.activity.CommentActivity.CommentData;

import java.util.List;

public class CommentRecylerAdapter extends RecyclerView.Adapter<CommentRecylerAdapter.ViewHolder>{
    private Context context;
    private List<CommentData> mCommentData;
    private int flag_mode;
    private int current_select;
    private Activity mActivity;
    
    private int max_pic_count=5;  //最多上传5张图片

    public CommentRecylerAdapter(Context cont, List<CommentData> commentData){
        context=cont;
        // The cast throws ClassCastException if the adapter is built with a Context that is not an
        // Activity.
        mActivity=(Activity) cont;
        mCommentData=commentData;
    }
    public void setData(){
        
    }
    @Override
    public int getItemCount() {
        return mCommentData != null ? mCommentData.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(context).
                inflate(R.layout.activity_comment_list_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CommentData commentData = mCommentData.get(position);
        // Each bind creates new listeners that capture this holder and the bound position. They
        // replace the listeners set on any earlier bind of the same holder.
        holder.good_linear.setOnClickListener(new CommentClick(holder,position));
        holder.middle_good_linear.setOnClickListener(new CommentClick(holder,position));
        holder.bad_linear.setOnClickListener(new CommentClick(holder,position));
        holder.addPhoto.setOnClickListener(new CommentClick(holder,position));

        GlideUtil.ShowImage(context,commentData.imagePath,holder.goods_img);
        // Repaints the three rating buttons from the stored state and writes the same value back.
        // A state outside 1 to 3 leaves all three buttons gray.
        commentData.state=setCommentState(holder,commentData.state);

        // A rebound holder drops the watcher of the item it showed before and shows this item's text.
        holder.publishText.removeTextChangedListener(holder.textWatcher);
        // setText runs after the old watcher is removed and before the new one is added. Filling
        // the box therefore neither writes this text into the previously shown item nor counts as
        // an edit.
        holder.publishText.setText(commentData.comment);
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                return;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks the item up by the position captured at bind time and stores the whole
                // current text on every change.
                CommentData commentData = mCommentData.get(position);
                commentData.comment= s.toString();
            }
        };
        holder.publishText.addTextChangedListener(holder.textWatcher);
    }

    //评论分为3种，1:好评、2：中评、3:差评,设置相应状态，并且返回评论类型
    private int setCommentState(ViewHolder viewHolder, int state){
        // Every call first greys all three buttons, so at most one is highlighted afterwards. For
        // example, state 2 greys all three, lights the middle one and returns 2. A value other
        // than 1, 2 or 3 matches no case and comes back unchanged with nothing lit.
        viewHolder.good_img.setImageResource(R.drawable.commentgoodgray);
        viewHolder.middle_good_img.setImageResource(R.drawable.commentbadgray);
        viewHolder.bad_linear_img.setImageResource(R.drawable.commentbadgray);
        viewHolder.good_tv.setTextColor(context.getResources().getColorStateList(R.color.comment_font_gray_color));
        viewHolder.middle_good_tv.setTextColor(context.getResources().getColorStateList(R.color.comment_font_gray_color));
        viewHolder.bad_linear_tv.setTextColor(context.getResources().getColorStateList(R.color.comment_font_gray_color));

        switch (state){
            case 1:
                state=1;
                viewHolder.good_img.setImageResource(R.drawable.commentgoodheight);
                viewHolder.good_tv.setTextColor(context.getResources().getColorStateList(R.color.comment_font_color));
                break;
            case 2:
                state=2;
                viewHolder.middle_good_img.setImageResource(R.drawable.commentbadheight);
                viewHolder.middle_good_tv.setTextColor(context.getResources().getColorStateList(R.color.comment_font_color));
                break;
            case 3:
                state=3;
                viewHolder.bad_linear_img.setImageResource(R.drawable.commentbadheight);
                viewHolder.bad_linear_tv.setTextColor(context.getResources().getColorStateList(R.color.comment_font_color));
                break;
        }
        return state;
    }
    /**
     * Caches the row's views. textWatcher holds the watcher currently attached to publishText so
     * that the next bind can detach it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView goods_img;
        public View good_linear;
        public View middle_good_linear;
        public View bad_linear;
        public ImageView good_img;
        public ImageView middle_good_img;
        public ImageView bad_linear_img;
        public TextView good_tv;
        public TextView middle_good_tv;
        public TextView bad_linear_tv;
        public EditText publishText;
        public ImageView addPhoto;
        public LinearLayout image_select_linear;
        public TextWatcher textWatcher;

        public ViewHolder( View itemView) {
            super(itemView);
            goods_img=(ImageView)itemView.findViewById(R.id.goods_img);
            good_linear=itemView.findViewById(R.id.good_linear);
            middle_good_linear=itemView.findViewById(R.id.middle_good_linear);
            bad_linear=itemView.findViewById(R.id.bad_linear);
            good_img=(ImageView)itemView.findViewById(R.id.good_img);
            middle_good_img=(ImageView)itemView.findViewById(R.id.middle_good_img);
            bad_linear_img=(ImageView)itemView.findViewById(R.id.bad_linear_img);
            good_tv=(TextView)itemView.findViewById(R.id.good_tv);
            middle_good_tv=(TextView)itemView.findViewById(R.id.middle_good_tv);
            bad_linear_tv=(TextView)itemView.findViewById(R.id.bad_linear_tv);
            publishText=(EditText)itemView.findViewById(R.id.publishText);
            addPhoto=(ImageView)itemView.findViewById(R.id.addPhoto);
            image_select_linear=(LinearLayout)itemView.findViewById(R.id.image_select_linear);
        }
    }

    /**
     * Keeps the holder and index from the bind that created it, so a click changes that item's
     * data and that holder's views.
     */
    public class CommentClick implements View.OnClickListener{
        private ViewHolder viewHolder;
        private int index;
        public CommentClick(ViewHolder viewHolder, int index){
            this.viewHolder=viewHolder;
            this.index=index;
        }
        @Override
        public void onClick(View v) {
            // Branches on the clicked view's id, so one class serves all four clickable views. For
            // the three rating ids, the value returned by setCommentState becomes the item's
            // state.
            switch(v.getId()){
                case R.id.good_linear:
                    mCommentData.get(index).state = setCommentState(viewHolder,1);
                    break;
                case R.id.middle_good_linear:
                    mCommentData.get(index).state = setCommentState(viewHolder,2);
                    break;
                case R.id.bad_linear:
                    mCommentData.get(index).state = setCommentState(viewHolder,3);
                    break;
                case R.id.addPhoto:
                    // The photos are the children of image_select_linear before the add button. At 5
                    // or more the popup is never opened.
                    if (viewHolder.image_select_linear.getChildCount() - 1 >= max_pic_count) {
                        Toast.makeText(context, "最多上传" + max_pic_count + "张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // Constructing the popup already shows it, so the reference is not used
                        // afterwards.
                        PopupWindows popupWindows = new PopupWindows(context, viewHolder.addPhoto,viewHolder,index);
                    }
                    break;
            }
        }
    }

    public class PopupWindows extends PopupWindow {

        /**
         * Builds, animates and shows the sheet at once, anchored to the bottom of the window that
         * holds parent.
         */
        public PopupWindows(Context mContext, View parent, final ViewHolder viewHolder,final int  index) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable combined with focusable and outside-touchable lets a touch
            // outside the content dismiss the window.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Request code 0 is used for the camera, and only the first returned photo is
                    // taken. The sheet is dismissed right after the launch, so the result arrives
                    // later through the callback, which still holds the holder and index.
                    GalleryFinal.openCamera(0, new GalleryFinal.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                            String picUrl = resultList.get(0).getPhotoPath().toString();
                            addImageViewToLinear(picUrl,viewHolder,index);
                        }
                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {
                        }
                    });
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The gallery may return only the remaining quota. With 2 photos, up to 5 -
                    // 2 = 3 photos can be picked.
                    GalleryFinal.openGalleryMuti(1, max_pic_count - (viewHolder.image_select_linear.getChildCount() - 1), new GalleryFinal.OnHanlderResultCallback() {
                        @Override
                        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                            // Each path is inserted just before the add button, so the thumbnails
                            // appear in the order the paths were returned.
                            for(int i=0;i<resultList.size();i++) {
                                String picUrl = resultList.get(i).getPhotoPath().toString();
                                addImageViewToLinear(picUrl,viewHolder,index);
                            }
                        }
                        @Override
                        public void onHanlderFailure(int requestCode, String errorMsg) {}
                    });
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel only closes the sheet and leaves the row and its data unchanged.
                    dismiss();
                }
            });
        }
    }
    /**
     * Creates a thumbnail the same size as the add button's current laid-out width and height,
     * with a 2 px left margin. It is inserted at childCount - 1, just before the add button. With
     * only the button present it goes to index 0; with two photos plus the button it goes to index
     * 2. The button stays last, which the quota checks rely on.
     */
    private void addImageViewToLinear(String url, ViewHolder viewHolder, int index) {
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 0);
        params.width = viewHolder.addPhoto.getWidth();
        params.height = viewHolder.addPhoto.getHeight();
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.image_select_linear.addView(iv, viewHolder.image_select_linear.getChildCount() - 1);

        GlideUtil.ShowImage(context,url,iv);

        // The path is also recorded on the item, so the data list and not only the views holds the
        // attached photos.
        CommentData commentData= mCommentData.get(index);
        commentData.imageListPath.add(url);
    }

}
