/*
 * Thin static wrapper over one Glide with, load and into chain, adding no options or placeholders.
 */
package com.util.Glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

	/** 用 Glide 把网址或本地路径的图片显示到 imageView */
	public static void ShowImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}
}
