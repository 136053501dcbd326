/*
 * Shows product comments in a ListView. Each row holds the author's name and face, a time, the
 * text, a star rating and up to five photo thumbnails laid out in two rows. Rows are recycled
 * through a ViewHolder stored as the view tag. Every bind first resets the photo slots so that
 * images from an earlier comment do not linger. Tapping a thumbnail opens its URL in one
 * ImageFullDialog, created with the adapter and shared by all rows.
 */
package com.dormeza.shopapp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.Glide.GlideUtil;
import com.dormeza.shopapp.Constants;
import com.dormeza.shopapp.GoodsCommentActivity;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.model.Comment;
import com.dormeza.shopapp.utils.ImageFullDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GoodsCommentAdapter extends BaseAdapter {

    public GoodsCommentAdapter(Activity context, List<Comment> commentList) {
        this.context=context;
        this.commentList=commentList;
        mImageFullDialog = new ImageFullDialog();
        mImageFullDialog.createDialog(context);
    }
    private Activity context;
    private List<Comment> commentList;
    private ImageFullDialog mImageFullDialog;
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if(null==convertView)
        {
            convertView=context.getLayoutInflater().inflate(R.layout.activity_goods_comment_item, null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();

        }
        // Both photo rows start hidden as GONE, and each slot is made INVISIBLE with its bitmap
        // cleared. INVISIBLE keeps a slot's space, so filled slots keep their place in a partly
        // filled row.
        viewHolder.image_linear.setVisibility(View.GONE);
        viewHolder.image_linear2.setVisibility(View.GONE);
        viewHolder.linear_image1.setVisibility(View.INVISIBLE);
        viewHolder.linear_image1.setImageBitmap(null);
        viewHolder.linear_image2.setVisibility(View.INVISIBLE);
        viewHolder.linear_image2.setImageBitmap(null);
        viewHolder.linear_image3.setVisibility(View.INVISIBLE);
        viewHolder.linear_image3.setImageBitmap(null);
        viewHolder.linear_image4.setVisibility(View.INVISIBLE);
        viewHolder.linear_image4.setImageBitmap(null);
        viewHolder.linear_image5.setVisibility(View.INVISIBLE);
        viewHolder.linear_image5.setImageBitmap(null);

        Comment comment=commentList.get(position);
        String img=comment.getImg();

        // A null field, an empty one (posted without photos) and the literal text "null" mean the
        // comment has no images.
        if(img!=null&&!"null".equals(img)&&!"".equals(img)){
            // The value is a comma-separated list of URLs. The first three fill image_linear, the
            // fourth and fifth fill image_linear2, and any entries past the fifth are ignored. For
            // "a,b,c,d", slots 1 to 4 are shown, both rows become visible, and slot 5 stays
            // invisible.
            String imgs[]=img.split(",");
            for(int i=0;i<imgs.length;i++){
                if(i==0){
                    GlideUtil.ShowImage(context,imgs[0],viewHolder.linear_image1);
                    viewHolder.linear_image1.setVisibility(View.VISIBLE);
                    viewHolder.image_linear.setVisibility(View.VISIBLE);
                    // Each bind gives the slot a new listener bound to that URL, replacing the
                    // previous one.
                    ImageOnclick io=new ImageOnclick(imgs[0]);
                    viewHolder.linear_image1.setOnClickListener(io);
                }else if(i==1){
                    GlideUtil.ShowImage(context,imgs[1],viewHolder.linear_image2);
                    viewHolder.linear_image2.setVisibility(View.VISIBLE);
                    viewHolder.image_linear.setVisibility(View.VISIBLE);
                    ImageOnclick io=new ImageOnclick(imgs[1]);
                    viewHolder.linear_image2.setOnClickListener(io);
                }else if(i==2){
                    GlideUtil.ShowImage(context,imgs[2],viewHolder.linear_image3);
                    viewHolder.linear_image3.setVisibility(View.VISIBLE);
                    viewHolder.image_linear.setVisibility(View.VISIBLE);
                    ImageOnclick io=new ImageOnclick(imgs[2]);
                    viewHolder.linear_image3.setOnClickListener(io);
                }else if(i==3){
                    GlideUtil.ShowImage(context,imgs[3],viewHolder.linear_image4);
                    viewHolder.linear_image4.setVisibility(View.VISIBLE);
                    viewHolder.image_linear2.setVisibility(View.VISIBLE);
                    ImageOnclick io=new ImageOnclick(imgs[3]);
                    viewHolder.linear_image4.setOnClickListener(io);
                }else if(i==4){
                    GlideUtil.ShowImage(context,imgs[4],viewHolder.linear_image5);
                    viewHolder.linear_image5.setVisibility(View.VISIBLE);
                    viewHolder.image_linear2.setVisibility(View.VISIBLE);
                    ImageOnclick io=new ImageOnclick(imgs[4]);
                    viewHolder.linear_image5.setOnClickListener(io);
                }
            }
        }

        // The stars are reset first. Grade 1 then lights all five stars, grade 2 lights three and
        // grade 3 lights one. Any other grade leaves all five unlit.
        int grade=comment.getGrade();
        viewHolder.star_1.setImageResource(R.drawable.star_nor);
        viewHolder.star_2.setImageResource(R.drawable.star_nor);
        viewHolder.star_3.setImageResource(R.drawable.star_nor);
        viewHolder.star_4.setImageResource(R.drawable.star_nor);
        viewHolder.star_5.setImageResource(R.drawable.star_nor);

        if(grade==1){
            viewHolder.star_1.setImageResource(R.drawable.star_sel);
            viewHolder.star_2.setImageResource(R.drawable.star_sel);
            viewHolder.star_3.setImageResource(R.drawable.star_sel);
            viewHolder.star_4.setImageResource(R.drawable.star_sel);
            viewHolder.star_5.setImageResource(R.drawable.star_sel);
        }else if(grade==2){
            viewHolder.star_1.setImageResource(R.drawable.star_sel);
            viewHolder.star_2.setImageResource(R.drawable.star_sel);
            viewHolder.star_3.setImageResource(R.drawable.star_sel);
            viewHolder.star_4.setImageResource(R.drawable.star_nor);
            viewHolder.star_5.setImageResource(R.drawable.star_nor);
        }else if(grade==3){
            viewHolder.star_1.setImageResource(R.drawable.star_sel);
            viewHolder.star_2.setImageResource(R.drawable.star_nor);
            viewHolder.star_3.setImageResource(R.drawable.star_nor);
            viewHolder.star_4.setImageResource(R.drawable.star_nor);
            viewHolder.star_5.setImageResource(R.drawable.star_nor);
        }
        viewHolder.uname.setText(comment.getUname());
        // getDateline is in seconds. Multiplying by the long 1000L keeps the product in long
        // arithmetic; 1,500,000,000 seconds times an int 1000 would overflow. The text uses the
        // device's default time zone.
        viewHolder.commentTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(comment.getDateline()*1000L)));
        viewHolder.commentContent.setText(comment.getContent());

        // The face is loaded through the shared Constants.imageLoader and its shared options,
        // while the photos go through GlideUtil.
        Constants. imageLoader.displayImage(comment.getFace(), viewHolder.face,Constants. displayImageOptions);
        return convertView;
    }
    private class ViewHolder{  //实现快速加载

        public TextView uname;
        public TextView commentTime;
        public TextView commentContent;
        public ImageView star_1;
        public ImageView star_2;
        public ImageView star_3;
        public ImageView star_4;
        public ImageView star_5;
        public ImageView face;
        public ImageView linear_image1;
        public ImageView linear_image2;
        public ImageView linear_image3;
        public ImageView linear_image4;
        public ImageView linear_image5;
        public View image_linear;
        public View image_linear2;
        /**
         * The five photo slots take their height from GoodsCommentActivity.imageViewWidth, read
         * once when the holder is created. Holders that already exist keep the value they read.
         */
        ViewHolder(View view){
            uname=(TextView)view.findViewById(R.id.comment_uname);
            commentTime=(TextView)view.findViewById(R.id.comment_time);
            commentContent=(TextView)view.findViewById(R.id.comment_content);
            face=(ImageView)view.findViewById(R.id.comment_face);
            star_1=(ImageView)view.findViewById(R.id.star_1);
            star_2=(ImageView)view.findViewById(R.id.star_2);
            star_3=(ImageView)view.findViewById(R.id.star_3);
            star_4=(ImageView)view.findViewById(R.id.star_4);
            star_5=(ImageView)view.findViewById(R.id.star_5);
            image_linear=view.findViewById(R.id.image_linear);
            image_linear2=view.findViewById(R.id.image_linear2);
            linear_image1=(ImageView)view.findViewById(R.id.linear_image1);
            linear_image1.getLayoutParams().height= GoodsCommentActivity.imageViewWidth;
            linear_image2=(ImageView)view.findViewById(R.id.linear_image2);
            linear_image2.getLayoutParams().height=GoodsCommentActivity.imageViewWidth;
            linear_image3=(ImageView)view.findViewById(R.id.linear_image3);
            linear_image3.getLayoutParams().height=GoodsCommentActivity.imageViewWidth;
            linear_image4=(ImageView)view.findViewById(R.id.linear_image4);
            linear_image4.getLayoutParams().height=GoodsCommentActivity.imageViewWidth;
            linear_image5=(ImageView)view.findViewById(R.id.linear_image5);
            linear_image5.getLayoutParams().height=GoodsCommentActivity.imageViewWidth;


        }
    }
    /**
     * Holds the URL of one thumbnail and opens it in the shared dialog.
     */
    private class ImageOnclick implements View.OnClickListener{
        private String url;
        public ImageOnclick(String url){
            this.url=url;
        }
        @Override
        public void onClick(View v) {

            // Only the five photo slot ids react. The stored URL, not the view, decides what is
            // shown, and 0 is passed through unchanged as the dialog's second argument.
            switch (v.getId()){
                case R.id.linear_image1:
                case R.id.linear_image2:
                case R.id.linear_image3:
                case R.id.linear_image4:
                case R.id.linear_image5:
                    mImageFullDialog.showDialog(url, 0);
                    break;
            }
        }
    }
}
