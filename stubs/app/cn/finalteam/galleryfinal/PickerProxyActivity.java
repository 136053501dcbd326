// Stand-in for the GalleryFinal library's own picker screens: a window-less step that asks the
// device's gallery or camera (then, when cropping is on, its crop app) and reports the files.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PickerProxyActivity extends Activity {
	private static final int PICK = 1;
	private static final int CAMERA = 2;
	private static final int CROP = 3;
	private File outFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("mode", GalleryFinal.MODE_GALLERY) == GalleryFinal.MODE_CAMERA) {
			outFile = newFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			startActivityForResult(intent, CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("max", 1) > 1);
			startActivityForResult(intent, PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		try {
			if (resultCode != RESULT_OK) {
				// 用户取消，不返回图片
			} else if (requestCode != PICK) {
				photos.add(new PhotoInfo(outFile.getPath()));
			} else if (data != null && data.getClipData() != null) {
				ClipData clip = data.getClipData();
				int max = getIntent().getIntExtra("max", 1);
				for (int i = 0; i < clip.getItemCount() && i < max; i++) {
					photos.add(new PhotoInfo(toPath(clip.getItemAt(i).getUri())));
				}
			} else if (data != null && data.getData() != null) {
				photos.add(new PhotoInfo(toPath(data.getData())));
			}
		} catch (Exception e) {
			photos.clear();
		}
		if (requestCode != CROP && photos.size() == 1
				&& GalleryFinal.getCoreConfig().getFunctionConfig().isEnableCrop()) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(new File(photos.get(0).getPhotoPath())), "image/*");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			outFile = newFile();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			startActivityForResult(intent, CROP);
			return;
		}
		finish();
		if (photos.isEmpty()) {
			GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "没有选择图片");
		} else {
			GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, photos);
		}
	}

	/** 新图片文件：外部存储的 GalleryFinal 目录下 */
	private File newFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), "GalleryFinal");
		dir.mkdirs();
		return new File(dir, "IMG_" + System.nanoTime() + ".jpg");
	}

	/** file: 地址直接取路径，其他（content:）复制成本地文件 */
	private String toPath(Uri uri) throws Exception {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = newFile();
		InputStream in = getContentResolver().openInputStream(uri);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		return file.getPath();
	}
}
