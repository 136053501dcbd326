// Stand-in for the GalleryFinal library (picture picker): PickerProxyActivity asks the device's
// gallery (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE) and hands the files back as
// PhotoInfo paths through the callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
	static final int MODE_GALLERY = 0;
	static final int MODE_CAMERA = 1;

	private static CoreConfig coreConfig;
	static OnHanlderResultCallback callback;
	static int requestCode;

	public static void init(CoreConfig config) {
		coreConfig = config;
	}

	static CoreConfig getCoreConfig() {
		return coreConfig;
	}

	public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
		open(requestCode, MODE_GALLERY, 1, callback);
	}

	public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
		open(requestCode, MODE_GALLERY, maxSize, callback);
	}

	public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
		open(requestCode, MODE_CAMERA, 1, callback);
	}

	private static void open(int code, int mode, int max, OnHanlderResultCallback cb) {
		if (coreConfig == null || max <= 0) {
			cb.onHanlderFailure(code, "无法选择图片");
			return;
		}
		requestCode = code;
		callback = cb;
		Context context = coreConfig.getContext();
		Intent intent = new Intent(context, PickerProxyActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("max", max);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public interface OnHanlderResultCallback {
		void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

		void onHanlderFailure(int requestCode, String errorMsg);
	}
}
