/*
 * Image helpers: one crops a bitmap to a centred circle, the other writes a bitmap to disk as PNG
 * and returns its path, or null on failure.
 */
package com.dormeza.shopapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class Utils {

	/**
	 * 把图片裁成圆形（取中间的正方形）。uri 只是图片来源，不参与处理。
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, Uri uri) {
		// The circle's diameter is the shorter side. For a 400x300 source, side is 300, left is 50
		// and top is 0, so the middle 300x300 square is cut out.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was already drawn, so the corners stay
		// transparent in the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * 把图片以 PNG 存为 dir/name.png，返回文件路径；失败返回 null。
	 */
	public static String savePhoto(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		// The result of mkdirs is ignored. If the folder can't be made, opening the stream fails
		// and the catch returns null. A file with the same name is overwritten.
		folder.mkdirs();
		File file = new File(folder, name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
