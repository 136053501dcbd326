/*
 * Shows and edits the signed-in member's profile: name, phones, zip, address, region, sex,
 * birthday and avatar. onCreate wires each row to its picker: GalleryFinal for the avatar,
 * SelectAddressActivity for the region and a date dialog for the birthday. It then starts
 * PersonTask, which fetches member!info.do off the main thread and fills the fields and the
 * province, city and county Regions. save() checks the form and builds the request on a worker
 * thread, then posts the server's answer to a Handler that closes the progress dialog and either
 * shows a toast or finishes with RESULT_OK. facePath and the three Regions are shared by the
 * loader, the pickers and save().
 */
package com.dormeza.shopapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.util.Glide.GlideUtil;
import com.melroza.circledemo.util.FormFile;
import com.melroza.circledemo.util.SocketHttpRequester;
import com.dormeza.shopapp.model.Region;
import com.dormeza.shopapp.util.Utils;
import com.dormeza.shopapp.utils.DateUtils;
import com.dormeza.shopapp.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的帐户信息
 */
public class MyMaterActivity extends BaseActivity {
    private ImageView backIV;

    /**
     * Shows the province, city and county names joined with no separator; rebuilt both in
     * onActivityResult and in PersonTask.onPostExecute.
     */
    private TextView regionTV;
    private EditText telText;
    private EditText mobileText;
    private EditText zipText;
    private TextView address;
    private EditText nameText;
    private Button changeBtn;

    /**
     * Rounded avatar decoded in PersonTask's background step and shown in onPostExecute; stays
     * null when the server has no face or the download fails.
     */
    private Bitmap bitmap;
    private ImageView iv_personal_icon;// 显示用户图片
    private RelativeLayout per_layout;// 点击图片
    // 选择地区的请求码
    private static final int SELECT_ADDRESS = 3;

    private RelativeLayout selectAddressLayout = null;

    /**
     * These start as empty Regions so save() can call getRegion_id() before any load, and it sends
     * a level only when its id is non-null; onActivityResult swaps in the picker's objects, while
     * PersonTask sets fields on whichever objects are current.
     */
    private Region province = new Region();
    private Region city = new Region();
    private Region county = new Region();

    private Spinner sexSpinner = null;
    private ArrayAdapter<String> adapter = null;

    /**
     * Id passed to showDialog and matched in onCreateDialog to pick which dialog to build.
     */
    private static final int DATE_DIALOG = 0;
    private static final int TIME_DIALOG = 1;
    /**
     * Order matters: index 0 pairs with server sex "1" in onPostExecute, and save() sends "1" only
     * when the selected text is "男".
     */
    private static final String[] genderNames = new String[]{"男", "女"};

    /**
     * These equal the item positions in showChoosePicDialog's list, so 0 opens the gallery and 1
     * the camera.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    protected static Uri tempUri;

    private TextView birth_content;
    private RelativeLayout birthLayout;

    /**
     * Re-read each time onCreateDialog runs, so the picker opens on the current day rather than
     * the saved birthday.
     */
    private Calendar calendar = null;
    private ProgressDialog progressDialog = null;

    /**
     * Holds either a local file path from GalleryFinal or the server's face URL; save() refuses to
     * run without it and uploads a file only when it lacks "http:".
     */
    private String facePath;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mater);
        // Kept so the GalleryFinal callbacks can pass the activity to GlideUtil.
        mContext = this;
        regionTV = (TextView) findViewById(R.id.place_content);
        telText = (EditText) findViewById(R.id.fixedText);
        mobileText = (EditText) findViewById(R.id.phoneText);
        zipText = (EditText) findViewById(R.id.zipEdit);
        address = (TextView) findViewById(R.id.addressText);
        nameText = (EditText) findViewById(R.id.nameText);
        iv_personal_icon = (ImageView) findViewById(R.id.iv_personal_icon);
        per_layout = (RelativeLayout) findViewById(R.id.per_layout);
        per_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoosePicDialog();
            }
        });
        selectAddressLayout = (RelativeLayout) findViewById(R.id.place_layout);
        selectAddressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen Regions come back in onActivityResult under SELECT_ADDRESS.
                startActivityForResult(new Intent(MyMaterActivity.this, SelectAddressActivity.class), SELECT_ADDRESS);
            }
        });
        birthLayout = (RelativeLayout) findViewById(R.id.birth_layout);
        birthLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A managed dialog: the activity calls onCreateDialog for this id the first time
                // and reuses that dialog afterwards.
                showDialog(DATE_DIALOG);
            }
        });

        sexSpinner = (Spinner) findViewById(R.id.sexSpinner);

        // Item positions here are the indexes onPostExecute selects, so the adapter must keep
        // genderNames' order.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter);
        sexSpinner.setVisibility(View.VISIBLE);

        birth_content = (TextView) findViewById(R.id.birth_content);
        // 完成更改.
        changeBtn = (Button) findViewById(R.id.button);
        changeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // save() shows its own progress dialog and does the checks, so the click does
                // nothing else.
                save();
            }
        });

        // 返回键.
        backIV = (ImageView) findViewById(R.id.title_back);
        backIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 开启任务.
        new PersonTask().execute();
        // Configures GalleryFinal for this activity, so the picker calls in showChoosePicDialog
        // come after it; PersonTask runs asynchronously, so the fields may be edited before the
        // load fills them.
        AgoraApplication.configurationGalleryFinal(this, true);
    }

    /**
     * Offers gallery or camera; both success callbacks store the path in facePath and show it
     * through Glide, and a failure leaves facePath and the image as they were.
     */
    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        String[] items = {"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE:
                        // In the gallery callback the loop overwrites facePath each pass, so if
                        // several photos came back the last one is kept and shown.
                        GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
                            @Override
                            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                for (int i = 0; i < resultList.size(); i++) {
                                    facePath = resultList.get(i).getPhotoPath().toString();
                                    GlideUtil.ShowImage(mContext, facePath, iv_personal_icon);
                                }
                            }

                            @Override
                            public void onHanlderFailure(int requestCode, String errorMsg) {}
                        });
                        break;
                    case TAKE_PICTURE:
                        GalleryFinal.openCamera(0, new GalleryFinal.OnHanlderResultCallback() {
                            @Override
                            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                                // Only the first result is used; the list is assumed to hold at
                                // least one photo.
                                facePath = resultList.get(0).getPhotoPath().toString();
                                GlideUtil.ShowImage(mContext, facePath, iv_personal_icon);
                            }

                            @Override
                            public void onHanlderFailure(int requestCode, String errorMsg) {
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled; a cancelled address pick keeps the current Regions and
        // text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_ADDRESS:
                    province = (Region) data.getSerializableExtra("province");
                    city = (Region) data.getSerializableExtra("city");
                    county = (Region) data.getSerializableExtra("county");
                    // The province must be present, while a missing city or county adds "", so
                    // province "A", no city and county "C" display as "AC".
                    String region = province.getLocal_name();
                    region += (city != null ? city.getLocal_name() : "");
                    region += (county != null ? county.getLocal_name() : "");
                    regionTV.setText(region);
                    break;
                default:
                    break;
            }
        }


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                calendar = Calendar.getInstance();
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, so index 2 is shown as 3, and nothing
                        // is zero-padded: day 5 of that month ends in "-3-5"; save() turns this
                        // text back into a number through DateUtils.getDateline.
                        birth_content.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case TIME_DIALOG:
                calendar = Calendar.getInstance();
                dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The time dialog also writes into birth_content, as hours "时" and minutes
                        // "分".
                        birth_content.setText(hourOfDay + "时" + minute + "分");
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                break;

        }
        return dialog;
    }

    @SuppressLint("HandlerLeak")
    private void save() {
        progressDialog = ProgressDialog.show(MyMaterActivity.this, null, "正在保存...");
        // Created during the click on the main thread, so handleMessage runs there and may touch
        // views and finish the activity.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                // what -1 is a generic failure toast; 0 shows msg.obj and keeps the screen open;
                // any other value, such as a server result of 1, shows the message and returns
                // RESULT_OK to the caller.
                switch (msg.what) {
                    case -1:
                        Toast.makeText(MyMaterActivity.this, "保存失败，请您重试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        Toast.makeText(MyMaterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(MyMaterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The worker reads the views' text directly; all output goes through the handler.
        new Thread() {

            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                String name = nameText.getText().toString();
                // A blank name stops here with what 0, so the dialog closes and the user stays on
                // the form.
                if ("".equals(name)) {
                    // 通过 handler 在主线程提示并关闭进度框
                    Message emptyNameMessage = Message.obtain();
                    emptyNameMessage.what = 0;
                    emptyNameMessage.obj = "真实姓名不能为空！";
                    handler.sendMessage(emptyNameMessage);
                    return;
                }
                String tel = telText.getText().toString();
                String mobile = mobileText.getText().toString();
                // At least one of fixed line or mobile is required; both blank stops with what 0.
                if ("".equals(tel) && "".equals(mobile)) {
                    Message emptyPhoneMessage = Message.obtain();
                    emptyPhoneMessage.what = 0;
                    emptyPhoneMessage.obj = "手机或固定电话必填一项！";
                    handler.sendMessage(emptyPhoneMessage);
                    return;
                }

                params.put("member.name", name);
                // An empty birthday is sent as "0"; otherwise the text is converted by
                // DateUtils.getDateline.
                if (birth_content.getText() != null && !"".equalsIgnoreCase(birth_content.getText().toString())) {
                    params.put("member.birthday", Long.toString(DateUtils.getDateline(birth_content.getText().toString())));
                } else {
                    params.put("member.birthday", "0");
                }
                // Any selection other than "男" is sent as "0".
                if (sexSpinner.getSelectedItem().toString().equalsIgnoreCase("男")) {
                    params.put("member.sex", "1");
                } else {
                    params.put("member.sex", "0");
                }
                params.put("member.zip", zipText.getText().toString());
                params.put("member.tel", tel);
                params.put("member.mobile", mobile);
                params.put("member.address", address.getText().toString());
                // Each level is sent only with an id, from either the loaded profile or the
                // picker; names alone are not sent.
                if (province.getRegion_id() != null) {
                    params.put("member.province_id", Integer.toString(province.getRegion_id()));
                    params.put("member.province", province.getLocal_name());
                }
                if (city.getRegion_id() != null) {
                    params.put("member.city_id", Integer.toString(city.getRegion_id()));
                    params.put("member.city", city.getLocal_name());
                }
                if (county.getRegion_id() != null) {
                    params.put("member.region_id", Integer.toString(county.getRegion_id()));
                    params.put("member.region", county.getLocal_name());
                }
                Message message = Message.obtain();

                // An avatar is required; with no path the request is skipped and the "请上传头像信息！"
                // toast is shown.
                if(facePath != null && !"".equals(facePath)) {
                    try {
                        String json = null;
                        // A path containing "http:" is still the server URL from PersonTask, so
                        // only the fields are posted through HttpUtils with the relative path;
                        // otherwise the file goes as multipart field "file" to Constants.baseUrl
                        // plus the same path.
                        if(facePath.indexOf("http:") > -1){
                            json = HttpUtils.post("/api/mobile/member!save.do", params);
                        }else{
                            File file = new File(facePath);
                            FormFile formFile = new FormFile(file.getName(), file, "file", null);
                            json = SocketHttpRequester.post(Constants.baseUrl + "/api/mobile/member!save.do", params, formFile);
                        }
                        // An empty response body counts as a failure (what -1).
                        if("".equals(json)){
                            handler.sendEmptyMessage(-1);
                        }else{
                            JSONObject jsonObject = new JSONObject(json);
                            if(jsonObject == null){
                                handler.sendEmptyMessage(-1);
                            }else{
                                // The server's "result" becomes what and "message" becomes the
                                // toast, so result 0 keeps the form open and, for example, 1
                                // closes it.
                                message.what = jsonObject.getInt("result");
                                message.obj = jsonObject.getString("message");
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        // Network errors, bad JSON and missing keys all end here as what -1, which
                        // still closes the progress dialog.
                        handler.sendEmptyMessage(-1);
                        Log.e("Save Member Address", e.getMessage());
                    }
                }else{
                    message.what = 0;
                    message.obj = "请上传头像信息！";
                    handler.sendMessage(message);
                }

            }
        }.start();
    }

    // 读取网络图片，并转为Bitmap格式
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            // A malformed URL leaves myFileUrl null; openConnection below then throws, the general
            // catch takes it and the method returns null.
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
     * Loads the profile: the request and avatar download run in doInBackground, and onPostExecute
     * copies the result into the views on the main thread.
     */
    private class PersonTask extends AsyncTask<Integer, Integer, JSONObject> {

        @Override
        protected JSONObject doInBackground(Integer... params) {
            // Relative API path, resolved by HttpUtils.
            String json = HttpUtils.getJson("/api/mobile/member!info.do");
            JSONObject jsonObject;
            try {
                // Only the "data" object is returned; any parse error, or a missing "face" key,
                // makes the result null so onPostExecute changes nothing.
                jsonObject = new JSONObject(json).getJSONObject("data");
                // facePath is set from the server here, so an unchanged avatar later counts as
                // remote in save(). An avatar the user picked before this load keeps its path.
                String face = jsonObject.getString("face");
                if (facePath == null && face != null && !"".equals(face)) {
                    facePath = face;
                    // The download happens here because doInBackground is off the main thread; the
                    // result waits in the bitmap field for onPostExecute.
                    bitmap = returnBitMap(facePath);
                    if (bitmap != null) {
                        bitmap = Utils.toRoundBitmap(bitmap, tempUri);
                    }
                }
            } catch (Exception e) {
                Log.e("LoadGoodsDetail", e.getMessage());
                jsonObject = null;
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            // A null result from a failed load leaves every field as it is.
            if (data != null) {
                try {
                    // "name" is read without a has() check; if it is missing the JSONException
                    // skips all the later fields.
                    nameText.setText(data.getString("name"));

                    if (data.has("tel") && data.getString("tel") != "null") {
                        telText.setText(data.getString("tel"));
                    }

                    if (data.has("mobile") && data.getString("mobile") != "null") {
                        mobileText.setText(data.getString("mobile"));


                    }
                    if (data.has("zip") && data.getString("zip") != "null") {
                        zipText.setText(data.getString("zip"));
                    }
                    if (data.has("address") && data.getString("address") != "null") {
                        address.setText(data.getString("address"));
                    }
                    if (data.has("birthday") && data.getString("birthday") != "null") {
                        // The server's long birthday is shown as yyyy-MM-dd, the text save() later
                        // converts back.
                        String birth = DateUtils.toString(data.getLong("birthday"), "yyyy-MM-dd");
                        birth_content.setText(birth);
                    }
                    if (data.has("province") && data.getString("province") != "null") {
                        // Sets fields on the existing Region objects, so save() sends these ids
                        // unless the address picker replaces the objects.
                        province.setLocal_name(data.getString("province"));
                    }
                    if (data.has("province_id") && data.getString("province_id") != "null") {
                        province.setRegion_id(data.getInt("province_id"));
                    }
                    if (data.has("city") && data.getString("city") != "null") {
                        city.setLocal_name(data.getString("city"));
                    }
                    if (data.has("city_id") && data.getString("city_id") != "null") {
                        city.setRegion_id(data.getInt("city_id"));
                    }
                    if (data.has("region") && data.getString("region") != "null") {
                        county.setLocal_name(data.getString("region"));
                    }
                    if (data.has("region_id") && data.getString("region_id") != "null") {
                        county.setRegion_id(data.getInt("region_id"));
                    }
                    // Joins the three names, using "" for any missing one, the same order
                    // onActivityResult uses.
                    String region = null;
                    if (province != null) {
                        region = (province.getLocal_name() != null ? province.getLocal_name() : "");
                    }
                    if (city != null) {
                        region = (region + (city.getLocal_name() != null ? city.getLocal_name() : ""));
                    }
                    if (county != null) {
                        region = (region + (county.getLocal_name() != null ? county.getLocal_name() : ""));
                    }
                    if (data.has("sex") && data.getString("sex") != "null") {
                        // Server sex "1" selects index 0 ("男"); any other present value selects
                        // index 1.
                        if (data.getString("sex").equalsIgnoreCase("1")) {
                            sexSpinner.setSelection(0, true);
                        } else {
                            sexSpinner.setSelection(1, true);
                        }
                    }
                    // Set only when the background step decoded an avatar; otherwise the layout's
                    // image stays.
                    if (bitmap != null) {
                        iv_personal_icon.setImageBitmap(bitmap);
                    }
                    regionTV.setText(region);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(data);
        }
    }
}
