/*
 * Shows and submits the signed-in member's audit record: name, phone, gender, organization and
 * avatar. onCreate reads member_id and username from the "user" preferences, binds the views and
 * starts MzzyTask, which fetches the existing record and fills the form, setting audit_mid, status
 * and the county fields. The region row opens SelectOrgActivity, and its result replaces county;
 * the avatar row runs pick or capture, then crop, then a rounded preview, with each step returning
 * through onActivityResult. save() validates on a worker thread, posts to the add or edit endpoint
 * depending on whether audit_mid was loaded, and reports back through a Handler that finishes with
 * RESULT_OK for any result code other than -1 or 0.
 */
package com.dormeza.shopapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.R;
import com.dormeza.shopapp.model.PrOrg;
import com.dormeza.shopapp.util.Utils;
import com.dormeza.shopapp.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MzzyActivity extends BaseActivity {
	
	private Spinner sexSpinner = null;  
    private ArrayAdapter<String> adapter;
    private Button changeBtn;
    private ImageView backIV;
    private EditText head_nameText;
    private EditText phoneText;
    private EditText positionText;
    private ProgressDialog progressDialog;
    private TextView regionTV;
    /**
     * Spinner options. Index 0 is sent as sex "1" and any other choice as "2"; MzzyTask selects
     * index 0 for a loaded sex of "1".
     */
    private static final String [] genderLabels = {"男","女"};
	/**
	 * Request code for SelectOrgActivity, distinct from the picture codes 0, 1 and 2 so
	 * onActivityResult can tell the results apart.
	 */
	private static final int SELECT_ORG = 3;
	/**
	 * Starts as an empty PrOrg so save() can call its getters before any organization is chosen.
	 * It is replaced by the SelectOrgActivity result or filled field by field by MzzyTask.
	 */
	private PrOrg county = new PrOrg();
	 /**
	  * Empty when no "member_id" is stored, in which case save() rejects the form.
	  */
	 String member_id = "";
	 /**
	  * Set from the loaded record. While it stays empty, save() sends status "0".
	  */
	 String status="";
	 private TextView memberNameText;
	 private TextView rejectReason;
	 
	 private ImageView iv_personal_icon; //头像框
	 protected static final int CHOOSE_PICTURE = 0;
	 protected static final int TAKE_PICTURE = 1;
	 private static final int CROP_SMALL_PICTURE = 2;
	 /**
	  * Holds the camera output file first, then the URI being cropped, and is also passed to
	  * toRoundBitmap. It is static, so every instance of this activity shares it.
	  */
	 protected static  Uri tempUri;
	 /**
	  * Null until MzzyTask loads an existing record. A non-null value switches save() to the edit
	  * endpoint and adds the id to the request.
	  */
	 Integer audit_mid = null;
	 /**
	  * Path of the last avatar bitmap written to storage by uploadPic.
	  */
	 private String facePath;//头像地址
	 private RelativeLayout per_layout;
	 private RelativeLayout selectAddressLayout;
	 private RelativeLayout reject_reason_layout;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mzzy_reg);
		
		iv_personal_icon = (ImageView)findViewById(R.id.iv_personal_icon);
		
		rejectReason = (TextView) findViewById(R.id.rejectReasonText);
		memberNameText = (TextView) findViewById(R.id.memberNameText);
		head_nameText = (EditText) findViewById(R.id.head_nameText);
		phoneText = (EditText) findViewById(R.id.phoneText);
		positionText = (EditText) findViewById(R.id.positionText);
		
		// member_id must be read here, before any save(), because save() rejects an empty id.
		SharedPreferences sh = getSharedPreferences("user",Context.MODE_PRIVATE);
		member_id = sh.getString("member_id", "");
		String username = sh.getString("username", "");
		memberNameText.setText(username);
		
		regionTV = (TextView) findViewById(R.id.place_content);
		per_layout = (RelativeLayout)findViewById(R.id.per_layout);
		per_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoosePicDialog();
			}
		});
		reject_reason_layout = (RelativeLayout)findViewById(R.id.reject_reason_layout);
		selectAddressLayout = (RelativeLayout)findViewById(R.id.place_layout);
		selectAddressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MzzyActivity.this, SelectOrgActivity.class);
				 // An orgLv of "1" makes SelectOrgActivity return the first item tapped instead of
				 // drilling into its children.
				 intent.putExtra("orgLv", "1" );
				startActivityForResult(intent,SELECT_ORG);
			}
		});
		
		 //将可选内容与ArrayAdapter连接起来  
        sexSpinner= (Spinner) findViewById(R.id.sexSpinner);  
        adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderLabels); 
       
        //设置下拉列表的风格  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        sexSpinner.setAdapter(adapter);
        
        sexSpinner.setVisibility(View.VISIBLE);  	
		
		changeBtn = (Button) findViewById(R.id.button);
		changeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		backIV = (ImageView) findViewById(R.id.title_back); // 返回按钮
		backIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Loads the existing record in the background. Its onPostExecute writes into the views, so
		// it has to start after they are bound above.
		new MzzyTask().execute();
	}
	
	/**弹出对话框**/
    protected void showChoosePicDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("设置头像");
    	String[] items = { "选择本地照片", "拍照" };
    	builder.setNegativeButton("取消", null);
    	// The item index doubles as the request code: 0 opens the album and 1 opens the camera,
    	// and the switch relies on that match.
    	builder.setItems(items, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case CHOOSE_PICTURE: // 选择本地照片
				Intent openAlbumIntent = new Intent(
						Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
				break;
			case TAKE_PICTURE:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this file, so the TAKE_PICTURE result crops
				// tempUri rather than reading the returned intent.
				tempUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "image.jpg"));
				// 指定照相机拍照照片的存储位置
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						tempUri);	
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				break;
			}
		}
	});
    	builder.create().show();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PICTURE:
				startPhotoZoom(data.getData());
				break;
			case TAKE_PICTURE:
				startPhotoZoom(tempUri);
				break;
			case CROP_SMALL_PICTURE:
				if (data != null) {
					setImageToView(data);
				}
				break;
			case SELECT_ORG:
				if (data != null) {

					// Replaces the whole county, so fields MzzyTask filled are dropped in favour
					// of the chosen organization, which already carries the org_path_name and
					// org_path built by SelectOrgActivity.
					county = (PrOrg) data.getSerializableExtra("county");
					String region = county.getName();
					regionTV.setText(region);
				}
			}
		}
	}
	
	/**
	 * Hands uri to the system crop action for a square 150x150 crop and records it in tempUri.
	 * Because return-data is true, the cropped bitmap comes back under "data" in the result
	 * extras, where the CROP_SMALL_PICTURE case picks it up.
	 */
	protected void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		tempUri = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		//return-data为true时，会直接返回bitmap数据，但是大多不是原图大小，压缩的很厉害，
		//return-data为false时，不会返回bitmap，但需要指定一个MediaStore.EXTRA_OUTPUT保存图片uri，此时返回的是原图
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_SMALL_PICTURE);
	}
	/**
	 * uploadPic runs before rounding. The stored file is therefore the square 150x150 crop, while
	 * the view shows the rounded version.
	 */
	protected void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			uploadPic(photo);
			photo = Utils.toRoundBitmap(photo,tempUri); // 这个时候的图片已经被处理成圆形的了
			iv_personal_icon.setImageBitmap(photo);
		}
	}
	
	/**
	 * Writes the bitmap through Utils.savePhoto into the faceformats folder on external storage,
	 * names it with the current time in milliseconds, and keeps the returned path in facePath.
	 */
	private void uploadPic(Bitmap bitmap) {

		// 把Bitmap保存为本地文件，并记录其路径
		String imagePath = Utils.savePhoto(bitmap, Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/faceformats", String.valueOf(System.currentTimeMillis())
		);
		Log.e("imagePath", imagePath + "");
		facePath = imagePath;

	}
	/**
	 * 以POST方式保存审核信息
	 */
	private void save() {
		// The handler dismisses this on every outcome, since each branch of the worker thread
		// sends exactly one message.
		progressDialog = ProgressDialog.show(this, null, "正在保存...");
		// Created on the UI thread, so handleMessage runs there. A what of -1 means a network or
		// parse failure, 0 means a validation message or a server result of 0, and any other value
		// means success.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch(msg.what){
					case -1:
						Toast.makeText(MzzyActivity.this, "保存失败，请您重试！", Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(MzzyActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(MzzyActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
						final Intent returnIntent = new Intent();
						setResult(RESULT_OK,returnIntent);
						finish();
						break;
				}
				super.handleMessage(msg);
			}
		};
		new Thread() {
			@Override
			public void run() {
				phoneText = (EditText)findViewById(R.id.phoneText);
				Map<String,String> params = new HashMap<String,String>();
				// One Message is reused by whichever branch reports. The failure paths send an
				// empty -1 message instead.
				Message message = Message.obtain();
				// The checks run in the order member, name, phone and stop at the first empty
				// value. Only an exact empty string fails, so whitespace-only input passes.
				if("".equals(member_id)){
					message.what = 0;
					message.obj = "用户名不能为空！";
					handler.sendMessage(message);
				}else{
					String hname = head_nameText.getText().toString();
						if("".equals(hname)){
							message.what = 0;
							message.obj = "真实姓名不能为空！";
							handler.sendMessage(message);
						}else{
							String mobile = phoneText.getText().toString();
							if("".equals(mobile)){
							message.what = 0;
							message.obj = "联系电话不能为空！";
							handler.sendMessage(message);
							}else {

					
							params.put("pbAuditMember.leader_name", hname);
							
							// Compares the selected label with the first entry of genderLabels. A
							// match maps to "1" and anything else to "2".
							if(sexSpinner.getSelectedItem().toString().equalsIgnoreCase("男")){
								params.put("pbAuditMember.sex", "1");
							}else{
								params.put("pbAuditMember.sex", "2");
							}	
							params.put("pbAuditMember.mobile", mobile);
							// Organization fields are sent only when non-null, so an untouched
							// county adds none of the ones that are null.
							if(county.getSn()!=null)params.put("pbAuditMember.org_sn", county.getSn());
							if(county.getName()!=null)params.put("pbAuditMember.name", county.getName());
							if(county.getOrg_path_name()!=null)params.put("pbAuditMember.org_path_name", county.getOrg_path_name());
							if(county.getOrg_path()!=null)params.put("pbAuditMember.org_path", county.getOrg_path());
							if(county.getId()!=null)params.put("pbAuditMember.org_id", county.getId()+"");//机构ID	
							params.put("pbAuditMember.member_id", member_id);
							// "0" is added only when no status was loaded from a record. An edit
							// of a loaded record therefore sends no status.
							if("".equals(status))params.put("pbAuditMember.status", "0");
							
							try {
								String url = "/api/pb/pbAuditMember!add.do";
								// An audit_mid set by MzzyTask selects the edit endpoint and
								// identifies the record; otherwise the add endpoint is used.
								if(audit_mid!=null){
									url = "/api/pb/pbAuditMember!edit.do";
									params.put("pbAuditMember.audit_mid", audit_mid+"");
								}
								String result = HttpUtils.post(url, params);
								if("".equals(result)){
									handler.sendEmptyMessage(-1);
								}else{
									JSONObject data = new JSONObject(result);
									if(data == null){
										handler.sendEmptyMessage(-1);
									}else{
										// The server's numeric result becomes what. For example,
										// {"result":1,...} shows the message and closes the screen
										// with RESULT_OK, 0 shows the message and stays, and -1
										// shows the generic failure toast.
										message.what=data.getInt("result");
										message.obj=data.getString("message");
										handler.sendMessage(message);
									}
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(-1);
								Log.e("Save Member Address", e.toString());
							}
						}
					}	
				}
			}
		}.start();
	}
	
	/**
	 * Opens url with HttpURLConnection and decodes the stream with BitmapFactory, blocking the
	 * calling thread. It returns null when decoding fails or any exception is caught, including
	 * the null URL left behind by a malformed address.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;

		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	
	/**
	 * 加载审核信息
	 */
	private class MzzyTask extends AsyncTask<Integer, Integer, JSONObject> {

		/**
		 * Fetches the record from the view endpoint and unwraps its "data" object. A parse failure
		 * or a missing "data" is logged and yields null, which onPostExecute skips.
		 */
		@Override
		protected JSONObject doInBackground(Integer... params) {
			JSONObject data = null;
			String strResult = HttpUtils.getJson("/api/pb/pbAuditMember!view.do");
			try{
			    data = new JSONObject(strResult).getJSONObject("data");
			}catch(Exception e){
				Log.e("LoadMzzyDetail", e.getMessage());
			}
			return data;
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			if(data != null){
				try {
					// Setting audit_mid here is what switches later saves to the edit endpoint.
					audit_mid=data.getInt("audit_mid");
					head_nameText.setText(data.getString("leader_name"));
					// Optional fields are read only after has() confirms the key exists.
					if(data.has("phone")&&data.getString("phone")!="null"){
					    phoneText.setText(data.getString("phone"));
					}
					if(data.has("position")&&data.getString("position")!="null"){
					    positionText.setText(data.getString("position"));
					}
					// A sex of "1" selects the first label; any other value selects the second.
					if(data.has("sex")&&data.getString("sex")!="null"){
						if(data.getString("sex").equalsIgnoreCase("1")){
							sexSpinner.setSelection(0, true); 
						}else{
							sexSpinner.setSelection(1, true); 
						}
					}
					// Rebuilds county field by field, so a later save resends the stored
					// organization even if the selector is never opened.
					if(data.has("org_sn")&&data.getString("org_sn")!="null")
							county.setSn(data.getString("org_sn"));
					if(data.has("org_id")&&data.getString("org_id")!="null")
							county.setId(data.getInt("org_id"));
					if(data.has("org_path_name")&&data.getString("org_path_name")!="null")
							county.setOrg_path_name(data.getString("org_path_name"));
					if(data.has("org_path")&&data.getString("org_path")!="null")
							county.setOrg_path(data.getString("org_path"));
					// optString gives an empty string when org_name is missing. The name is only
					// displayed here and is not copied into county.
					regionTV.setText(data.optString("org_name"));
					// Kept so save() can see that a record exists and leave out the default
					// status.
					status = data.getString("status");
					// Status "2" reveals the reject reason block and fills it from remark when
					// that key is present.
					if(data.has("status") && "2".equals(data.getString("status"))){
						if(data.has("remark")&&data.getString("remark")!="null"){
							rejectReason.setText(data.getString("remark"));
						}
						reject_reason_layout.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(data);
		}
	}
	
	

}
