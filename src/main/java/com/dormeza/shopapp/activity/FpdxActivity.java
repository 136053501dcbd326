/*
 * Lets the signed-in member fill in and submit a household record with an avatar and a region. On
 * start a background task fetches the existing record, fills the form and region, and downloads
 * the avatar. The avatar can come from the album or the camera; either way it is cropped to a
 * 150x150 square, saved to external storage and shown rounded. Saving checks the form on a worker
 * thread, then posts the fields and the avatar file as a multipart request. It uses the edit
 * endpoint when a family_id was loaded and the add endpoint otherwise, and reports the reply
 * through a Handler. The tempUri, facePath, county, family_id and status fields carry state
 * between loading, picking and saving.
 */
package com.dormeza.shopapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melroza.circledemo.util.FormFile;
import com.melroza.circledemo.util.SocketHttpRequester;
import com.dormeza.shopapp.BaseActivity;
import com.dormeza.shopapp.Constants;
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

public class FpdxActivity extends BaseActivity {
	
	/**拍照*/
	protected static final int TAKE_PICTURE = 1;  
	/**从相册中选择*/
	protected static final int CHOOSE_PICTURE = 0;  
	/**照片剪裁*/
	private static final int CROP_SMALL_PICTURE = 2;  
	/**选择地区*/
	private static final int SELECT_ORG = 3;
	
	/**
	 * Static, so it is shared by every instance of this activity. It is set to the camera output
	 * file before capture, then replaced by startPhotoZoom with whichever image is being cropped,
	 * and is also passed to Utils.toRoundBitmap.
	 */
	protected static Uri tempUri; 
	
	/**布局控件*/
	private RelativeLayout per_layout;
	private ImageView iv_personal_icon,backIV;
	private TextView memberNameText,regionTV,rejectReason;
	private RelativeLayout selectAddressLayout,reject_reason_layout;
	private EditText head_nameText,phoneText,addressText,familyNum;
	private Button changeBtn;
	
	/**所选地区*/
	private PrOrg county = new PrOrg();
	/**用户信息*/
	String member_id = "";
	/**
	 * Stays null unless loading returned a family_id; save() then posts to saveadd instead of
	 * saveedit.
	 */
	Integer family_id = null;
	/**
	 * Stays empty until loading reads a status; save() sends status "0" only while it is still
	 * empty.
	 */
	String status = "";
	
	/**进度条*/
	private ProgressDialog progressDialog;
	
	/**选择框*/
	private static final String[] sexOptions = new String[]{"男","女"};
	/**
	 * Position 0 ("男") is sent as head_sex 1 and position 1 as 2; loading maps the stored value
	 * back the same way.
	 */
	private Spinner sexSpinner = null;
	private ArrayAdapter<String> adapter;
	
	/**上传头像路径*/
	private String facePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fpdx_reg);
		
		per_layout = (RelativeLayout)findViewById(R.id.per_layout);
		per_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChoosePicDialog();
			}
		});
		iv_personal_icon = (ImageView)findViewById(R.id.iv_personal_icon);
		rejectReason = (TextView)findViewById(R.id.rejectReasonText);
		memberNameText = (TextView)findViewById(R.id.memberNameText);
		head_nameText = (EditText)findViewById(R.id.head_nameText);
		phoneText = (EditText)findViewById(R.id.phoneText);
		addressText = (EditText)findViewById(R.id.addressText);
		familyNum = (EditText)findViewById(R.id.familyNum);
		
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);		
		// Both values default to an empty string. An empty username leaves memberNameText blank,
		// and save() stops at its first check.
		member_id = sp.getString("member_id", "");
		String username = sp.getString("username", "");
		
		reject_reason_layout = (RelativeLayout)findViewById(R.id.reject_reason_layout);
		
		memberNameText.setText(username);
		
		regionTV = (TextView)findViewById(R.id.place_content);		
		selectAddressLayout = (RelativeLayout)findViewById(R.id.place_layout);
		selectAddressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FpdxActivity.this, SelectOrgActivity.class);
				startActivityForResult(intent, SELECT_ORG);				
			}
		});
		
		sexSpinner = (Spinner)findViewById(R.id.sexSpinner);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapter);
		sexSpinner.setVisibility(View.VISIBLE);		

		changeBtn = (Button) findViewById(R.id.button);
		changeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				save();
			}
		});
		backIV = (ImageView)findViewById(R.id.title_back);
		backIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Started last because onPostExecute writes into the views bound above.
		new FpdxTask().execute();
	}
	
	/**
     * 显示修改图像的对话框
     */
    protected void showChoosePicDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像"); 
        String[] items = { "选择本地照片", "拍照" };
        builder.setNegativeButton("取消", null);              
        builder.setItems(items, new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case CHOOSE_PICTURE: // 选择本地照片
                    Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    openAlbumIntent.setType("image/*");
                    startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                    break;
                case TAKE_PICTURE: // 拍照
                	Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                	// Every capture reuses the same image.jpg at the root of external storage,
                	// creating it if missing. A failed create is only printed, and the camera is
                	// launched anyway.
                	String path = Environment.getExternalStorageDirectory() + "";
                	File file = new File(path, "image.jpg");
                	if(!file.isFile()){
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Recorded before launch because the TAKE_PICTURE result reads tempUri rather
					// than the returned intent.
					tempUri = Uri.fromFile(file);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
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

        // Cancelled results from any request are ignored, leaving the avatar, region and tempUri
        // as they were.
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
            	if(data != null){
            		// The selected object replaces county entirely, so region fields loaded
            		// earlier are discarded.
            		county = (PrOrg) data.getSerializableExtra("county");
            		String region = county.getOrg_path_name();
            		regionTV.setText(region);
            	}
            	break;
            }
        }
    }

    /**
     * Sends the image to the crop activity with a 1:1 aspect and a 150x150 output. Because
     * return-data is true, the cropped bitmap comes back in the result extras under "data", which
     * setImageToView reads.
     */
    protected void startPhotoZoom(Uri uri) {  
        if (uri == null) {  
            Log.i("tag", "The uri is not exist.");  
        }  
        tempUri = uri;  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 150);  
        intent.putExtra("outputY", 150);  
        intent.putExtra("return-data", true);  
        startActivityForResult(intent, CROP_SMALL_PICTURE);  
        
    }
    
    
    /** 
    * 保存裁剪之后的图片数据 
    * @param data  
    */
    protected void setImageToView(Intent data) {  
        Bundle extras = data.getExtras();  
        if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Runs before photo is reassigned, so the file on disk holds the square crop; only the
			// displayed copy is rounded.
			uploadPic(photo);
			photo = Utils.toRoundBitmap(photo, tempUri); // 这个时候的图片已经被处理成圆形的了 
			iv_personal_icon.setImageBitmap(photo);			
        }  
    }

	/**
	 * Sends nothing over the network. It writes the bitmap under faceformats, named by the current
	 * time in milliseconds, and points facePath at that local file, replacing any server image
	 * value set by loading; save() uploads it later.
	 */
	private void uploadPic(Bitmap bitmap) {
        // 将图片保存到本地，并记录其路径以便保存时上传
        // bitmap是没有做个圆形处理的，但已经被裁剪了 
		String imagePath = Utils.savePhoto(bitmap, 
				Environment.getExternalStorageDirectory().getAbsolutePath() + "/faceformats",
				String.valueOf(System.currentTimeMillis()));
		Log.e("imagePath", imagePath + "");
		facePath = imagePath;
	}

	private void save() {
		// The dialog is shown before the worker starts. The worker answers through the handler on
		// each validation failure and on each outcome of the request, and the handler dismisses
		// the dialog.
		progressDialog = ProgressDialog.show(this, null, "正在保存...");
		// Created on the UI thread, so handleMessage can touch views. -1 means a failed save, 0
		// keeps the form open with its text, and any other value shows the text, returns RESULT_OK
		// and finishes.
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				switch (msg.what) {
				case -1:
					Toast.makeText(FpdxActivity.this, "保存失败，请您重试！", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(FpdxActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();					
					break;
				default:
					Toast.makeText(FpdxActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					//返回上一个界面
					Intent returnIntent = new Intent();    
					setResult(RESULT_OK, returnIntent);
					finish();
				}
	            super.handleMessage(msg);
			}
		};
		
		// Checks run in order: username, real name, phone, then avatar. The first empty one sends
		// what 0 with its text and nothing is posted.
		new Thread() {
			public void run() {
				phoneText = (EditText)findViewById(R.id.phoneText);
				addressText = (EditText)findViewById(R.id.addressText);				
				
				Map<String,String> params = new HashMap<String,String>();
				String name = memberNameText.getText().toString();
				Message message = Message.obtain();
				if("".equals(name)){
					message.what = 0;
					message.obj = "用户名不能为空！";
					handler.sendMessage(message);
				} else {
					String hname = head_nameText.getText().toString();
					if("".equals(hname)){
						message.what = 0;
						message.obj = "真实姓名不能为空！";
						handler.sendMessage(message);
					} else {
						String mobile = phoneText.getText().toString();
						if("".equals(mobile)){
							message.what = 0;
							message.obj = "联系电话不能为空！";
							handler.sendMessage(message);
						} else {
							params.put("family.head_name", hname);
							
							if(sexSpinner.getSelectedItem().toString().equalsIgnoreCase("男")){
								params.put("family.head_sex", "1");
							} else {
								params.put("family.head_sex", "2");
							}
							params.put("family.tel", mobile);
							params.put("family.address", addressText.getText().toString());
							
							// Region fields are added only when set, so a record loaded without a
							// region, and not reselected, posts none of them.
							if(county.getSn() != null){
								params.put("family.org_sn", county.getSn());
							}
							if(county.getOrg_path_name() != null){
								params.put("family.org_path_name", county.getOrg_path_name());
							}
							if(county.getOrg_path() != null){
								params.put("family.org_path", county.getOrg_path());
							}
							if(county.getId() != null){
								params.put("family.org_id", county.getId()+"");
							}
							
							// Sent exactly as typed, which can be an empty string.
							params.put("family.familyNum", familyNum.getText().toString());
							
							params.put("family.member_id", member_id);
							
							//头像信息校验
							if(facePath == null || "".equals(facePath)){
								message.what = 0;
								message.obj = "请上传头像信息！";
								handler.sendMessage(message);
								return;
							} else {
								// When loading read a status, no status field is sent at all.
								if("".equals(status)){
									params.put("family.status", "0");
								}
								File file = new File(facePath);
								FormFile formFile = new FormFile(file.getName(), file, "file", null);
								
								try {
									String pathUrl = "/api/pr/family!saveadd.do";
									
									// A loaded family_id switches to the edit endpoint and is also
									// sent, so the server updates that record instead of adding
									// one.
									if(family_id != null){
										pathUrl = "/api/pr/family!saveedit.do";
										params.put("family.family_id", family_id+"");
									}
									Log.e("pathUrl", Constants.baseUrl + pathUrl);
									String returnJson = SocketHttpRequester.post(Constants.baseUrl + pathUrl, params, formFile);
									Log.e("retrunJson", returnJson);
									if("".equals(returnJson)){
										handler.sendEmptyMessage(-1);
									} else {
										//返回结果
										JSONObject jb = new JSONObject(returnJson);
										if(jb == null){
											handler.sendEmptyMessage(-1);
										} else {
											// The server's result becomes the handler's what. A
											// reply of result 1 with its message toasts that
											// message and closes the screen, result 0 toasts it
											// and keeps the form, and result -1 shows the generic
											// failure text instead.
											message.what = jb.getInt("result");
											message.obj = jb.getString("message");
											handler.sendMessage(message);
										}
									}
								} catch (Exception e) {
									// Any failure in posting or parsing, including a reply without
									// result or message, ends here as a generic failure.
									handler.sendEmptyMessage(-1);
									Log.e("Save Member Address", e.toString());
								}
							}
						}
					}
				}
			};
		}.start();
	}
	
	/**
	 * 将从网络获取的地址转化为图片
	 * @param imgUrl
	 */
	public Bitmap returnBitMap(String imgUrl){ 
        // Blocks on the network, so it is only called from a worker thread. It returns null if the
        // URL cannot be parsed, because the null URL then fails in the catch-all, if the
        // connection fails, or if the stream does not decode as an image.
        URL myFileUrl = null; 
        Bitmap bitmap = null; 
        try { 
            myFileUrl = new URL(imgUrl); 
        } catch (MalformedURLException e) { 
            e.printStackTrace(); 
        } 
         
        try { 
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection(); 
            conn.setDoInput(true); 
            conn.connect(); 
            InputStream is = conn.getInputStream(); 
            try {
                bitmap = BitmapFactory.decodeStream(is); 
            } finally {
                // Closing the stream and disconnecting in finally releases the connection even
                // when decoding throws.
                is.close(); 
                conn.disconnect();
            }
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
        catch (Exception e) { 
            e.printStackTrace(); 
        } 
         
        return bitmap; 
    }
	
	/**
	 * doInBackground returns the reply's "data" object, or null if the request or parsing fails.
	 * onPostExecute runs on the UI thread and skips everything when given null.
	 */
	private class FpdxTask extends AsyncTask<Integer,Integer,JSONObject>{
		@Override
		protected JSONObject doInBackground(Integer... params) {
			//获取家庭基本信息
			String json = HttpUtils.getJson("/api/pr/family!view.do");
			JSONObject data = null;
			try {
				JSONObject jb = new JSONObject(json);				
				data = jb.getJSONObject("data");					
			} catch (Exception e) {				
				Log.e("LoadFpgbDetail", e.getMessage());
			}			
			return data;
		}
	
		@Override
		protected void onPostExecute(JSONObject result) {
			if(result != null){
				try {
					// getInt, getString and similar getters throw when a key is missing. A failure
					// on family_id, head_name, image or status stops the rest of the prefill
					// there, and fields set before it stay.
					family_id = result.getInt("family_id");
					head_nameText.setText(result.getString("head_name"));
						
					if(result.has("tel") && result.getString("tel") != "null"){
						phoneText.setText(result.getString("tel"));
					}
					if(result.has("address") && result.getString("address") != "null"){
						addressText.setText(result.getString("address"));
					}
					
					if(result.has("head_sex") && result.getString("head_sex") != "null"){
						if(result.getString("head_sex").equalsIgnoreCase("1")){
							// Stored value "1" selects "男"; any other value selects "女".
							sexSpinner.setSelection(0, true);
						} else {
							sexSpinner.setSelection(1, true);
						}
					}
					
					// With the server image held in facePath, save() can succeed without a new
					// photo being picked.
					facePath = result.getString("image");
					
					if(facePath != null && !"".equals(facePath)){
						final String url = facePath;
						// The download runs on its own thread because returnBitMap blocks. The
						// rounded result is handed back through runOnUiThread, since only the UI
						// thread may touch the ImageView.
						new Thread() {
							public void run() {
								Bitmap bitmap = returnBitMap(url);
								if (bitmap != null) {
									// 根据Bitmap对象创建
									final Bitmap round = Utils.toRoundBitmap(bitmap, tempUri);
									runOnUiThread(new Runnable() {
										public void run() {
											if (url.equals(facePath)) iv_personal_icon.setImageBitmap(round); // unless a new photo was picked meanwhile
										}
									});
								}
							}
						}.start();
					} 
					
					if(result.has("org_sn") && result.getString("org_sn") != "null"){
						county.setSn(result.getString("org_sn"));
					}
					if(result.has("org_id") && result.getString("org_id") != "null"){
						county.setId(result.getInt("org_id"));
					}
					if(result.has("org_path_name") && result.getString("org_path_name") != "null"){
						county.setOrg_path_name(result.getString("org_path_name"));
					}
					if(result.has("org_path") && result.getString("org_path") != "null"){
						county.setOrg_path(result.getString("org_path"));
					}
					// optString gives an empty string for a missing key, so the region label is
					// cleared rather than the prefill failing.
					regionTV.setText(result.optString("org_path_name"));
					
					status = result.getString("status");
					// Status "2" shows the reject layout, filled with reject_reason when present.
					if(result.has("status") && "2".equals(result.getString("status"))){
						if(result.has("reject_reason") && result.getString("reject_reason") != "null"){
							rejectReason.setText(result.getString("reject_reason"));
						}
						reject_reason_layout.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
		
	}
}
