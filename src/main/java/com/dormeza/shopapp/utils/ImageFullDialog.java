/*
 * Shows one image full screen on black, fitted to the screen, until it is tapped. createDialog
 * must run once before showDialog, which only swaps the image and shows the dialog again, so one
 * dialog can be reused for many URLs.
 */
package com.dormeza.shopapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormeza.shopapp.Constants;

/**
 * 全屏查看图片，点击关闭
 */
public class ImageFullDialog {
    private Dialog mDialog;
    private ImageView mImageView;

    public void createDialog(Activity activity) {
        mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mImageView = new ImageView(activity);
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param loadingRes 加载完成前显示的图片，0 为不显示
     */
    public void showDialog(String url, int loadingRes) {
        // The placeholder is set first so the previous image does not stay visible while the
        // shared image loader fetches the new one.
        mImageView.setImageResource(loadingRes);
        mImageView.setTag(url);
        Constants.imageLoader.displayImage(url, mImageView, Constants.displayImageOptions);
        mDialog.show();
    }
}
