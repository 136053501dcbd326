/*
 * Static state shared across screens: the server base URL, which stays null until the application
 * starts, plus one image loader and display options that cache in memory and on disk.
 */
package com.dormeza.shopapp;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Constants {
	/** the shop server, from R.string.baseurl (set by AgoraApplication) */
	public static String baseUrl;

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();
}
