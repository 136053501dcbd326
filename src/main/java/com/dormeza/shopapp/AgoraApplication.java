/*
 * Application-wide setup. onCreate copies the shop server and socket relay addresses from string
 * resources into static fields, installs one in-memory cookie store for the whole process that
 * accepts every cookie, and starts the shared image loader. The class also owns the app's single
 * RtcEngine, which setRtcEngine creates lazily, and one EngineEventHandler that passes engine
 * events to whichever activity registered last.
 */
package com.dormeza.shopapp;

import android.app.Application;
import android.content.Context;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.agora.rtc.RtcEngine;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class AgoraApplication extends Application {
	/** the scale relay (socket.io), from R.string.socketurl */
	public static String socketUrl;

	private RtcEngine rtcEngine;
	private final EngineEventHandler engineEventHandler = new EngineEventHandler();

	/** 视频引擎（一个应用一个），事件交给 engineEventHandler */
	public void setRtcEngine(String vendorKey) {
		// Only the first call creates the engine; later calls, even with another key, keep the
		// existing one.
		if (rtcEngine == null) {
			rtcEngine = RtcEngine.create(this, vendorKey, engineEventHandler);
		}
	}

	public RtcEngine getRtcEngine() {
		return rtcEngine;
	}

	/** 引擎事件转到这个页面 */
	public void setEngineEventHandlerActivity(BaseEngineEventHandlerActivity activity) {
		engineEventHandler.setActivity(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.baseUrl = getString(R.string.baseurl);
		socketUrl = getString(R.string.socketurl);
		// the shop server's session cookie, for HttpUtils and SocketHttpRequester alike
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		// The loader is a process-wide singleton, so this guard keeps a second init from running.
		if (!Constants.imageLoader.isInited()) {
			Constants.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * 设置图片选择：从 context 打开相册或相机，crop 为 true 时单张图片先裁剪成正方形
	 */
	public static void configurationGalleryFinal(Context context, boolean crop) {
		GalleryFinal.init(new CoreConfig(context, new FunctionConfig(crop)));
	}
}
