/*
 * Writes JPEG copies into a fixed folder on external storage and can clear that folder. SDPATH is
 * computed once, when the class loads.
 */
package com.melroza.circledemo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片的缓存目录
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			new File(SDPATH).mkdirs();
			// The file name is picName plus ".JPEG", written at quality 90, and a file with the
			// same name is overwritten.
			FileOutputStream out = new FileOutputStream(SDPATH + picName + ".JPEG");
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only direct children are deleted. If a subfolder remains, the final delete of
				// the directory fails silently.
				file.delete();
			}
		}
		dir.delete();
	}
}
