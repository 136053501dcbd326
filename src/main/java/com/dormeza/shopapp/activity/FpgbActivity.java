/*
 * Registers or edits a leader record for the signed-in member. On start, FpgbTask fetches the
 * existing record and fills the form, sex spinner, region and avatar. A new avatar comes through a
 * chain of activity results (gallery or camera, then crop, then setImageToView), which saves the
 * cropped bitmap and keeps its path in facePath. The region comes back from SelectOrgActivity into
 * the shared county object. save() checks the fields on a worker thread and posts a multipart form
 * with the avatar to the add or edit endpoint, chosen by whether leader_id was loaded. A Handler
 * on the UI thread then reports the outcome.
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

public class FpgbActivity extends BaseActivity {

    /**
     * Request code for SelectOrgActivity, kept apart from CHOOSE_PICTURE (0), TAKE_PICTURE (1) and
     * CROP_SMALL_PICTURE (2) so onActivityResult can tell the results apart.
     */
    private static final int SELECT_ORG = 3;

    private ImageView backIV;
    private Button changeBtn;

    private EditText head_nameText, phoneText, positionText;

    private Spinner sexSpinner = null;
    private ArrayAdapter<String> adapter;
    /**
     * Spinner positions carry meaning: index 0 ("男") maps to sex "1" and index 1 to "2", both when
     * saving and when loading.
     */
    private static final String[] sexItems = new String[]{"男", "女"};

    private ProgressDialog progressDialog;
    private RelativeLayout selectAddressLayout,per_layout,reject_reason_layout;
    private TextView rejectReason;
    private TextView regionTV;

    /**
     * Starts empty so save() sends only the organization fields whose getters return non-null; it
     * is filled from the loaded record or replaced by the SelectOrgActivity result.
     */
    private PrOrg county = new PrOrg();
    //相关信息
    String member_id = "";
    /**
     * Stays "" until FpgbTask reads the server status; while it is empty, save() sends
     * leader.status "0".
     */
    String status = "";
    /**
     * Null selects the saveadd endpoint; once FpgbTask loads an existing record, save() switches
     * to saveedit and sends this id.
     */
    Integer leader_id = null;
    private TextView memberNameText;

    private ImageView iv_personal_icon;
    /* 头像名称 */
    private static final String PHOTO_FILE_NAME = "image.jpg";
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Static and shared by the camera launch, the crop request and the round-bitmap calls;
     * startPhotoZoom overwrites it with the image being cropped.
     */
    protected static Uri tempUri;
    /**
     * Holds either the local file saved by uploadPic or the "image" value loaded from the server;
     * save() refuses to post while it is null or empty.
     */
    private String facePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpgb_reg);
        iv_personal_icon = (ImageView) findViewById(R.id.iv_personal_icon);
        rejectReason = (TextView) findViewById(R.id.rejectReasonText);
        memberNameText = (TextView) findViewById(R.id.memberNameText);
        head_nameText = (EditText) findViewById(R.id.head_nameText);
        phoneText = (EditText) findViewById(R.id.phoneText);
        positionText = (EditText) findViewById(R.id.positionText);

        // Missing preference keys fall back to "", and an empty member_id makes save() stop with
        // its first validation message.
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        member_id = sp.getString("member_id","");
        String username = sp.getString("username","");
        memberNameText.setText(username);
        regionTV = (TextView) findViewById(R.id.place_content);
        per_layout = (RelativeLayout) findViewById(R.id.per_layout);
        reject_reason_layout= (RelativeLayout) findViewById(R.id.reject_reason_layout);
        per_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePicDialog();
            }
        });

        // 选择县
        selectAddressLayout = (RelativeLayout) findViewById(R.id.place_layout);
        selectAddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FpgbActivity.this, SelectOrgActivity.class),
                        SELECT_ORG);
            }
        });

        // 性别选择
        sexSpinner = (Spinner) findViewById(R.id.sexSpinner);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexItems);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        sexSpinner.setAdapter(adapter);
        sexSpinner.setVisibility(View.VISIBLE);


        changeBtn = (Button) findViewById(R.id.button);
        // 保存结果
        changeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        backIV = (ImageView) findViewById(R.id.title_back);
        backIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Started after every view is bound, because onPostExecute writes into those views.
        new FpgbTask().execute();
    }

    /**
     * 显示修改头像的对话框
     */
    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        String[] items = {"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index, so items 0 and 1 line up with the
                // CHOOSE_PICTURE and TAKE_PICTURE request codes.
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE: // 拍照
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its full image to this file, so the TAKE_PICTURE
                        // result is read from tempUri rather than from the returned Intent.
                        tempUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), PHOTO_FILE_NAME));
                        // 将拍照所得的相片保存到SD卡根目录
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
        // Cancelled or failed results are ignored, which leaves the current avatar and region
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // The gallery returns the picked image's Uri in data, and that Uri is sent
                    // straight on to cropping.
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                    break;
                case TAKE_PICTURE:
                    startPhotoZoom(tempUri);
                    break;
                case CROP_SMALL_PICTURE:
                    if (data != null)
                        setImageToView(data);
                    break;
                case SELECT_ORG:
                    if (data != null) {
                        // Replaces county as a whole, so organization fields loaded earlier are
                        // dropped in favour of the returned object's values.
                        county = (PrOrg) data.getSerializableExtra("county");
                        String region = county.getName();
                        regionTV.setText(region);
                    }
                    break;
            }
        }
    }

    /**
     * 剪裁图片
     *
     * @param uri
     */
    protected void startPhotoZoom(Uri uri) {
        // A null uri is only logged; the crop request is still sent with it.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }

        // Kept so that setImageToView can pass the cropped image's source to toRoundBitmap.
        tempUri = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // With return-data true, the crop activity returns the 150x150 square bitmap in the "data"
        // extra, and setImageToView reads it from there.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param data
     */
    protected void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // The square cropped bitmap is written to disk before rounding, so only the on-screen
            // copy is round.
            uploadPic(photo);
            photo = Utils.toRoundBitmap(photo, tempUri);
            iv_personal_icon.setImageBitmap(photo);
        }
    }

    private void uploadPic(Bitmap bitmap) {
        // Each crop gets its own file under "faceformats" on external storage, named by the
        // current millisecond. The new path replaces facePath, which also makes a pending
        // server-image download skip its late update.
        String imagePath = Utils.savePhoto(bitmap, Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/faceformats",
                String.valueOf(System.currentTimeMillis()));
        Log.e("imagePath", imagePath + "");
        facePath = imagePath;
    }

    /**
     * 保存负责人信息
     */
    private void save() {
        // The dialog is shown before the worker starts, and each branch of the worker sends
        // exactly one message, so the handler always dismisses it.
        progressDialog = ProgressDialog.show(this, null, "正在保存...");
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // The server's "result" code decides the outcome: -1 (a failed save) shows a generic
                // failure, 0 shows the message and keeps the form open, and any other value shows
                // the message, returns RESULT_OK and closes the screen.
                switch (msg.what) {
                    case -1:
                        Toast.makeText(FpgbActivity.this, "保存失败，请您重试！",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(FpgbActivity.this, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(FpgbActivity.this, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();

                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }

        };

        // Checks run in a fixed order: member id, name, phone, then avatar. The first empty one
        // sends what = 0 with its message and nothing is posted.
        new Thread() {
            public void run() {
                //相关信息
                String head_name, phone, position;

                phoneText = (EditText) findViewById(R.id.phoneText);
                Map<String, String> params = new HashMap<>();
                Message message = Message.obtain();
                if (!"".equals(member_id)) {
                    head_name = head_nameText.getText().toString();
                    if (!"".equals(head_name)) {
                        phone = phoneText.getText().toString();
                        if (!"".equals(phone)) {
                            params.put("leader.leader_name", head_name);


                            // For example, selecting "女" sends leader.sex "2"; only "男" gives "1".
                            if (sexSpinner.getSelectedItem().toString().equalsIgnoreCase("男")) {
                                params.put("leader.sex", "1");
                            } else {
                                params.put("leader.sex", "2");
                            }

                            params.put("leader.phone", phone);
                            // If no region was ever loaded or picked, these three checks leave all
                            // organization parameters out of the request.
                            if(county.getSn()!=null){
                                params.put("leader.org_sn", county.getSn());
                            }
                            if(county.getName()!=null){
                                params.put("leader.name", county.getName());
                            }
                            if(county.getId()!=null){
                                params.put("leader.org_id",""+county.getId());
                            }
                            position = positionText.getText().toString();
                            params.put("leader.position", position);
                            params.put("leader.member_id", member_id);

                            // Once a record has been loaded, status holds the server value and no
                            // status parameter is sent.
                            if ("".equals(status)) {
                                params.put("leader.status", "0");
                            }


                            //需要传输的图片信息
                            //	定义要上传的文件
                            FormFile file = null;
                            if (facePath != null && !"".equals(facePath)) {
                                File f = new File(facePath);
                                file = new FormFile(f.getName(), f, "file", null);
                                try {
                                    String result = "";
                                    String url = "/api/pr/leader!saveadd.do";
                                    // For example, leader_id 12 switches the url to saveedit and
                                    // adds leader.leader_id "12".
                                    if(leader_id!=null){
                                        url = "/api/pr/leader!saveedit.do";
                                        params.put("leader.leader_id", ""+leader_id);
                                    }
                                    // The avatar is sent as form field "file" together with the
                                    // params, posted to Constants.baseUrl plus the chosen path.
                                    result = SocketHttpRequester.post(Constants.baseUrl+url, params, file);

                                    // An empty response is treated like a failure and shows the
                                    // generic retry toast.
                                    if ("".equals(result)) {
                                        handler.sendEmptyMessage(-1);
                                    } else {
                                        JSONObject jo = new JSONObject(result);
                                        if (jo == null) {
                                            handler.sendEmptyMessage(-1);
                                        } else {
                                            // The server's result and message go straight into the
                                            // Message; getInt or getString throw when a key is
                                            // missing, which the catch turns into -1.
                                            message.what = jo.getInt("result");
                                            message.obj = jo.getString("message");
                                            handler.sendMessage(message);
                                        }
                                    }
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(-1);
                                    Log.e("Save Member Address", e.toString());
                                }

                            } else {
                                message.what = 0;
                                message.obj = "请上传头像信息！";
                                handler.sendMessage(message);
                            }
                        } else {
                            message.what = 0;
                            message.obj = "联系电话不能为空！";
                            handler.sendMessage(message);
                        }
                    } else {
                        message.what = 0;
                        message.obj = "真实姓名不能为空！";
                        handler.sendMessage(message);
                    }
                } else {
                    message.what = 0;
                    message.obj = "用户名不能为空！";
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Blocking download that returns null on any failure. A malformed URL leaves myFileUrl null,
     * so openConnection throws and the generic catch returns null. It is called only from the
     * loader's worker thread.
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
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                // Closes the stream and disconnects even if decoding throws.
                is.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    private class FpgbTask extends AsyncTask<Integer, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Integer... params) {
            JSONObject jsonObject = null;
            // A parse failure or a missing "data" object leaves the result null, and onPostExecute
            // then changes nothing.
            String result = HttpUtils.getJson("/api/pr/leader!view.do");
            try {
                JSONObject jObj = new JSONObject(result);
                jsonObject = jObj.getJSONObject("data");
            } catch (Exception e) {
                Log.e("LoadFpgbDetail", e.getMessage());
            }
            return jsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    // getInt throws if leader_id is missing, and the catch then skips every later
                    // field. In that case the form stays blank and save() keeps using saveadd.
                    leader_id = jsonObject.getInt("leader_id");
                    head_nameText.setText(jsonObject.getString("leader_name"));

                    // org.json returns the text "null" for JSON null values, so these checks keep
                    // such fields from showing the word "null".
                    if (jsonObject.has("phone") && !"null".equals(jsonObject.getString("phone"))) {
                        phoneText.setText(jsonObject.getString("phone"));
                    }
                    if (jsonObject.has("position") && !"null".equals(jsonObject.getString("position"))) {
                        positionText.setText(jsonObject.getString("position"));
                    }
                    if (jsonObject.has("sex") && !"null".equals(jsonObject.getString("sex"))) {
                        if (jsonObject.getString("sex").equalsIgnoreCase("1")) {
                            // Server sex "1" selects index 0 ("男"); any other non-null value
                            // selects index 1.
                            sexSpinner.setSelection(0, true);
                        } else {
                            sexSpinner.setSelection(1, true);
                        }
                    }

                    // Keeping the server image here lets save() pass the avatar check without
                    // picking a new photo.
                    facePath = jsonObject.getString("image");
                    if (facePath != null && !"".equals(facePath)) {
                        final String url = facePath;
                        // The download runs off the UI thread, and only the view update is posted
                        // back with runOnUiThread.
                        new Thread() {
                            public void run() {
                                Bitmap bitmap = returnBitMap(url);
                                if (bitmap != null) {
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



                    if (jsonObject.has("org_sn") && !"null".equals(jsonObject.getString("org_sn"))) {
                        county.setSn(jsonObject.getString("org_sn"));
                    }
                    if (jsonObject.has("org_id") && !"null".equals(jsonObject.getString("org_id"))) {
                        county.setId(jsonObject.getInt("org_id"));
                    }
                    if (jsonObject.has("org_name") && !"null".equals(jsonObject.getString("org_name"))) {
                        county.setName(jsonObject.getString("org_name"));
                    }
                    // Shown even when org_name was skipped above, because optString does not throw
                    // on a missing key.
                    regionTV.setText(jsonObject.optString("org_name"));
                    // getString throws if status is missing, which skips the reject-reason
                    // handling below.
                    status = jsonObject.getString("status");
                    // Status "2" opens the reject-reason panel; the reason text is filled only
                    // when the server sends a non-null one.
                    if (jsonObject.has("status") && "2".equals(jsonObject.getString("status"))) {
                        if (jsonObject.has("reject_reason") && !"null".equals(jsonObject.getString("reject_reason"))) {
                            rejectReason.setText(jsonObject.getString("reject_reason"));
                        }
                        reject_reason_layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(jsonObject);
        }
    }

}
