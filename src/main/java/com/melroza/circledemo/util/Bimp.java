/*
 * Static picture state shared between screens, plus a decoder that scales large images down.
 */
package com.melroza.circledemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片：drr 为路径，max 为已压缩的张数，bmp 为压缩后的图片
 */
public class Bimp {
	public static int max = 0;
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	// 按边长不超过 1000 像素缩放读取图片
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The first decode reads bounds only. A width of 0 or less means the file could not be
		// read, and this is raised as an IOException instead of a null bitmap later.
		if (options.outWidth <= 0) {
			throw new IOException("无法读取图片：" + path);
		}
		options.inSampleSize = 1;
		// Doubles the sample size until the longer side fits in 1000 px. Example: for 4000x3000 it
		// goes 1, 2, 4 and stops because 4000/4 = 1000 is not above 1000, which decodes to about
		// 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1000) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
