package com.dormeza.shopapp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class AgoraApplication extends Application {
	/** the scale relay (socket.io), from R.string.socketurl */
	public static String socketUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.baseUrl = getString(R.string.baseurl);
		socketUrl = getString(R.string.socketurl);
		// the shop server's session cookie, for HttpUtils_2 and SocketHttpRequester alike
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		if (!Constants.imageLoader.isInited()) {
			Constants.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
	}
}
