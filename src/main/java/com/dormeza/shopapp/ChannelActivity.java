/*
 * Runs a live video shopping room: it joins an Agora channel named by the intent's "roomNo", shows
 * only the stream of the user whose uid equals sjuuid, and turns weighing messages from a
 * Socket.IO connection into a quantity and amount shown on screen. Two AsyncTasks ask the server
 * for member info and store its uuid in sjuuid, and UpdateStateTask also reports conncount (1 on
 * entry, 0 on leaving). The engine's event callbacks (onUserJoined, onFirstRemoteVideoDecoded,
 * onUserOffline, onError) drive the view and the dialogs. Leaving goes through onBackPressed,
 * which asks the engine to leave; the engine's onLeaveChannel callback then calls finish().
 * addToCart posts the displayed weight and price to the cart API and reports the result through a
 * main-thread Handler.
 */
package com.dormeza.shopapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dormeza.shopapp.model.Product;
import com.dormeza.shopapp.util.NetworkConnectivityUtils;
import com.dormeza.shopapp.utils.HttpUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives engine events because setupRtcEngine registers this instance with the application as
 * the event handler activity.
 */
public class ChannelActivity extends BaseEngineEventHandlerActivity {

    /**
     * Only the video type triggers the automatic channel join in onCreate; any other value leaves
     * the engine set up but not joined.
     */
    public static final int CALLING_TYPE_VIDEO = 256;
    public static final int CALLING_TYPE_VOICE = 257;

    public static final String EXTRA_VENDOR_KEY = "EXTRA_VENDOR_KEY";
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_CALLING_TYPE = "EXTRA_CALLING_TYPE";

    /**
     * Obtained from the application after setupRtcEngine asks it to create the engine with
     * vendorKey.
     */
    RtcEngine rtcEngine;
    private String vendorKey = "";
    private String channelId = "";

    private SurfaceView mLocalView;
    private LinearLayout mRemoteUserContainer;
    private TextView mDuration;
    private TextView mByteCounts;

	private View mCameraEnabler;
    private View mCameraSwitcher;

    private int mCallingType;

    /**
     * 80dp converted to pixels in onCreate, e.g. 160 px on a screen with density 2.0.
     */
    private int mRemoteUserViewWidth = 0;

    private AlertDialog alertDialog;

    /**
     * Seconds elapsed, incremented once per second on the UI thread by the task scheduled in
     * setupTime.
     */
    private int time = 0;

    /**
     * Counters from the previous stats callback, subtracted from the next one to get a
     * per-interval rate.
     */
    private int mLastRxBytes = 0;
    private int mLastTxBytes = 0;
    private int mLastDuration = 0;
    private double price;
    /**
     * Derived in the socket handler as weight in grams divided by the product's weight and rounded
     * to two decimals; addToCart refuses to send while it is 0.
     */
    private double sl = 0;//商品数量
    private int productid;
    private Product product;
    /**
     * The uid whose video is shown and whose leaving ends the session; it stays 0 until one of the
     * member-info tasks parses a uuid, and callbacks compare it with Math.abs(uid).
     */
    private int sjuuid;

    /**
     * Created lazily by getSocket; closed in onBackPressed and again in onDestroy.
     */
    private Socket mSocket;


    private ProgressDialog progressDialog;

    private LinearLayout qrjeLinearLayout;
    private TextView addToCartTV;

    /**
     * Sent as the conncount query parameter by UpdateStateTask; set to 0 just before the leave and
     * destroy reports.
     */
    private int conncount = 1;
    private Timer timer;
    /**
     * 获取Socket
     */
    private Socket getSocket() {
        // The socket is created and connected only on the first call, with channelId as the
        // auth_token query value; if the URL cannot be parsed the exception is printed and null is
        // returned.
        try {
            if (mSocket == null) {
                mSocket = IO.socket(AgoraApplication.socketUrl+"?auth_token="+channelId);
                mSocket.connect();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return mSocket;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_room);
         Intent intent = getIntent();
        // channelId is used three ways: Agora channel name, socket auth token, and, after its last
        // "_", the memberid sent to the server.
        channelId = intent.getStringExtra("roomNo");
        price = intent.getDoubleExtra("price",0);//加载单价
        productid = intent.getIntExtra("productid",0);//产品id
        product = (Product) intent.getSerializableExtra("product");
        // 启动Socket
        initSocket();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRemoteUserViewWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        mCallingType = getIntent().getIntExtra(EXTRA_CALLING_TYPE, CALLING_TYPE_VIDEO);
        setupRtcEngine();
        initViews();
        setupTime();
        // For video calls a placeholder view carrying the bottom_actions_container id is passed to
        // onUserInteraction, which configures the streams and joins the channel without a real
        // tap.
        if (CALLING_TYPE_VIDEO == mCallingType) {
            View v = new View(getApplicationContext());
            v.setId(R.id.bottom_actions_container);
           onUserInteraction(v);
        }

        // Both tasks write sjuuid from their responses; until one of them succeeds, sjuuid is 0
        // and no remote uid matches it.
        new LoadStoreDetailTask().execute();
        new UpdateStateTask().execute();
        // Without a connection the network error text is shown at once through the code 104 branch
        // of onError.
        if (!NetworkConnectivityUtils.isConnectedToNetwork(getApplicationContext())) {
            onError(104);
        }
        qrjeLinearLayout = (LinearLayout) findViewById(R.id.qrjeLinearLayout);
        addToCartTV = (TextView)findViewById(R.id.add_to_cart);
        addToCartTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart();
            }
        });
    }

    /**
     * 处理socket 称重消息
     */
    void initSocket() {
        // Handles one weighing message on the main thread. Example: weight 0.5 with unit "kg"
        // becomes 500 g; with a product weight of 250, sl is 2.00; with price 12.5 the amount
        // shown is 25.0. If the product weight is 0, sl keeps its previous value.
        final Handler hand = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        JSONObject data = JSONObject.parseObject(msg.obj.toString());
                        String unit = data.getString("unit");
                        Double weight = data.getDouble("weight");
                        data.getString("roomid");
                        Double tprice = data.getDouble("tprice");
                        double jldw = product.getWeight();
                        // The comparison ignores case; any other unit is taken to be grams
                        // already.
                        if ("kg".equalsIgnoreCase(unit)) {
                            weight = weight * 1000;
                        }
                        if (jldw != 0) {
                            //如果单位有值，则计算数量
                            sl = weight / jldw;
                        }
                        BigDecimal b1 = new BigDecimal(sl);
                        // Rounding is HALF_UP to two places, so a raw quantity of 1.235 is stored
                        // as 1.24 before it is multiplied by price.
                        sl = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        double je = sl * price;
                        BigDecimal b = new BigDecimal(je);
                        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        TextView jetext = (TextView) findViewById(R.id.jetextView); // 金额
                        jetext.setText(String.valueOf(f1));
                        TextView djtext = (TextView) findViewById(R.id.djtextView); // 单价
                        djtext.setText(String.valueOf(price));
                        TextView sltext = (TextView) findViewById(R.id.sltextView); // 数量
                        // The quantity view holds the gram weight, not sl; addToCart sends this
                        // text as the weight parameter.
                        sltext.setText(String.valueOf(weight));//单位是g
                        TextView tjetext = (TextView) findViewById(R.id.tpriceView); // 体积金额
                        // A missing or zero tprice hides the confirm-amount row and clears its
                        // text, which makes addToCart fall back to the computed amount.
                        if(tprice==null||tprice==0){
                            qrjeLinearLayout.setVisibility(View.GONE);
                            tjetext.setText("");
                        }else{
                            qrjeLinearLayout.setVisibility(View.VISIBLE);
                            tjetext.setText(String.valueOf(tprice));
                        }
                    } catch (Exception  ex) {
                        Log.e("exception",ex.getMessage());
                        return;
                    }

                    super.handleMessage(msg);
                }
            };
            //设置监听的事件
            getSocket().on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = args[0];
                    hand.sendMessage(msg);
                }
            });

    }

    void setupChannel() {
        // Joins with vendorKey as the channel key and channelId as the channel name; the uid is a
        // random int below the absolute value of the current time truncated to int.
        rtcEngine.joinChannel(
                vendorKey /* const char* channelKey - pass in the key generated at your server, or NULL if that's not used */,
                channelId /* const char* channelName - the channelName you want to join */,
                "" /* const char* optionalInfo - additional info, or NULL */,
                new Random().nextInt(Math.abs((int)System.currentTimeMillis())) /* uid_t optionalUid - your own user id, or 0 if that's not needed */);
    }

    void setupRtcEngine() {
        // The same resource string is kept in vendorKey because setupChannel later passes it as
        // the channel key.
        String vendorKey = getString(R.string.vendorKey);
        this.vendorKey = vendorKey;
        ((AgoraApplication) getApplication()).setRtcEngine(vendorKey);
        rtcEngine = ((AgoraApplication) getApplication()).getRtcEngine();
        rtcEngine.setLogFile(getApplicationContext().getExternalFilesDir(null).toString() + "/agorasdk.log");
        ((AgoraApplication) getApplication()).setEngineEventHandlerActivity(this);
        rtcEngine.enableVideo();
    }

    /**
     * Creates the render view only once and puts it in the user_local_view container;
     * onFirstRemoteVideoDecoded binds the host's remote video to it, so later calls only reuse it.
     */
    void ensureLocalViewIsCreated() {
        if (mLocalView == null) {
            FrameLayout localViewContainer = (FrameLayout) findViewById(R.id.user_local_view);

            mLocalView = RtcEngine.CreateRendererView(getApplicationContext());
            localViewContainer.addView(mLocalView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            // Both z-order flags keep this SurfaceView drawn above the other views in the window.
            mLocalView.setZOrderOnTop(true);
            mLocalView.setZOrderMediaOverlay(true);
           rtcEngine.enableVideo();
        }
    }

    void initViews() {
        // Toggling the box switches the speakerphone and swaps the icon; setChecked(true) after
        // the listener is attached fires it when the box was unchecked, so the room starts on the
        // speaker.
        CheckBox speaker = (CheckBox) findViewById(R.id.action_speaker);
		speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean usesSpeaker) {
                rtcEngine.setEnableSpeakerphone(usesSpeaker);
                compoundButton.setBackgroundResource(usesSpeaker ? R.drawable.ic_room_loudspeaker : R.drawable.ic_room_loudspeaker_pressed);
            }
        });
        speaker.setChecked(true);

        // The action_hung_up case in onUserInteraction handles this id by calling onBackPressed.
        View viewToBeSet = findViewById(R.id.action_hung_up);
        viewToBeSet.setOnClickListener(getViewClickListener());

        mDuration = (TextView) findViewById(R.id.stat_time);
        mByteCounts = (TextView) findViewById(R.id.stat_bytes);

        mCameraEnabler = findViewById(R.id.wrapper_action_camera_enabler);
        mCameraSwitcher = findViewById(R.id.wrapper_action_camera_switcher);
        findViewById(R.id.user_local_voice_bg).setVisibility(View.GONE);

        mRemoteUserContainer = (LinearLayout) findViewById(R.id.user_remote_views);
        // The remote strip starts collapsed to zero height.
        setRemoteUserViewVisibility(false);
    }

    /**
     * Only the LayoutParams height is changed, without setLayoutParams, so the new height applies
     * on the next layout pass; visible means 80dp.
     */
    void setRemoteUserViewVisibility(boolean isVisible) {
        findViewById(R.id.user_remote_views).getLayoutParams().height =
                isVisible ? (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics())) :  0;
    }

    /**
     * The first tick comes after one second and then every second on the Timer thread; each tick
     * posts the counter update to the UI thread. Example: 125 seconds shows "02:05", and 3725
     * shows "1:02:05".
     */
    void setupTime() {
        TimerTask timerTask =new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time++;
                        if (time >= 3600) {
                            mDuration.setText(String.format("%d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60));
                        } else {
                            mDuration.setText(String.format("%02d:%02d", time % 3600 / 60, time % 60));
                        }
                    }
                });
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    public void onUserInteraction(View view) {
        switch (view.getId()) {
            case R.id.action_hung_up: {
                onBackPressed();
                break;
            }

            case R.id.bottom_actions_container: {
                // Video stays enabled while this device's own video is muted and its audio sent,
                // so the user is heard but not seen; remote video, including sjuuid's, is unmuted
                // before joining. At this point sjuuid may still be 0.
                mCallingType = CALLING_TYPE_VIDEO;
                mCameraEnabler.setVisibility(View.VISIBLE);
                mCameraSwitcher.setVisibility(View.VISIBLE);
               rtcEngine.enableVideo();
               rtcEngine.muteLocalVideoStream(true);
                rtcEngine.muteLocalAudioStream(false);
                rtcEngine.muteAllRemoteVideoStreams(false);
                rtcEngine.muteRemoteVideoStream(sjuuid,false);
                setupChannel();
                break;
            }

            default:
                super.onUserInteraction(view);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items shows an empty options menu.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onBackPressed() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                rtcEngine.leaveChannel();
            }

        }).start();
        if (mSocket!=null)
        {
            mSocket.close();
        }

        conncount = 0;
        new UpdateStateTask().execute();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onUpdateSessionStats(IRtcEngineEventHandler.RtcStats stats) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mByteCounts.setText(((stats.txBytes + stats.rxBytes - mLastTxBytes - mLastRxBytes) / 1024 / (stats.totalDuration - mLastDuration + 1) + "KB/s"));
                mLastRxBytes = stats.rxBytes;
                mLastTxBytes = stats.txBytes;
                mLastDuration = stats.totalDuration;
            }
        });
    }

    @Override
    public synchronized void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
        Log.e("ChannelActivity.class", "onFirstRemoteVideoDecoded: uid: " + uid + ",width: " + width + ", height: " + height);

        log("onFirstRemoteVideoDecoded: uid: " + uid + ", width: " + width + ", height: " + height);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Math.abs(uid)==sjuuid){
                    ensureLocalViewIsCreated(); //只显示主播的视频，用户的不显示
                    rtcEngine.setRemoteRenderMode(uid, VideoCanvas.RENDER_MODE_HIDDEN);
                    int code = rtcEngine.setupRemoteVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    if (code < 0) {
                        // 设置失败时延迟重试
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rtcEngine.setupRemoteVideo(new VideoCanvas(mLocalView, 3, uid));
                                mLocalView.invalidate();
                            }
                        }, 500);
                    }
                    TextView text = (TextView) findViewById(R.id.app_notification);
                    text.setText("");
                }
            }
        });
    }

    @Override
    public synchronized void onUserJoined(final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Math.abs(uid)==sjuuid){
                    ensureLocalViewIsCreated(); //只显示主播的视频，用户的不显示
                }
            }
        });
    }

    @Override
    public void onUserOffline(int uid) {
        log("onUserOffline: uid: " + uid);

        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(Math.abs(uid) == sjuuid){
                        onError(105);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.finish();
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        try {
            super.onLeaveChannel(stats);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        log("onUserMuteVideo uid: " + uid + ", muted: " + muted);
        if (isFinishing()) {
            return;
        }
    }

    @Override
    public synchronized void onError(int err) {
        if (!isFinishing()) {
            if (101 == err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (alertDialog == null) {
                            alertDialog = new AlertDialog.Builder(ChannelActivity.this).setCancelable(false).setMessage(getString(R.string.error_101)).setPositiveButton(getString(R.string.error_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rtcEngine.leaveChannel();
                                    finish();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                            alertDialog.show();
                        }
                    }
                });
            }
            if (105 == err){
                //主播断开连接，当前用户也退出.关闭
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (alertDialog == null) {
                        alertDialog = new AlertDialog.Builder(ChannelActivity.this).setCancelable(false).setMessage(getString(R.string.error_105)).setPositiveButton(getString(R.string.error_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rtcEngine.leaveChannel();
                                finish();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                        alertDialog.show();
                        }
                    }
                });
            }

            if (104 == err){
                // 如有断线情况，给当前界面予以提示消息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView text = (TextView) findViewById(R.id.app_notification);
                        text.setText(R.string.network_error);
                    }
                });
            }
        }
    }

    /**
     * The work runs on a new thread and reports through the Handler: -2 when sl is 0, -1 on an
     * empty reply or a parse failure, otherwise the server's "result". Result 0 toasts the server
     * message and 1 opens the success dialog; any other value only dismisses the progress dialog,
     * since the switch has no case for it.
     */
    public void addToCart() {
        progressDialog = ProgressDialog.show(this, null, "正在加入购物车…");
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                switch (msg.what) {
                    case 0:
                        Toast.makeText(ChannelActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        new AlertDialog.Builder(ChannelActivity.this).setTitle("添加成功！").setMessage("商品已成功加入购物车").setPositiveButton("去购物车", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ChannelActivity.this, CartActivity.class);
                                startActivity(intent);
                                // Going to the cart also leaves the channel and closes the socket
                                // through onBackPressed, then finishes this activity.
                                onBackPressed();
                                finish();
                            }
                        }).setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        }).create().show();
                        break;
                    case -1:
                        Toast.makeText(ChannelActivity.this, "添加到购物车失败！", Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(ChannelActivity.this, "数量不能为空", Toast.LENGTH_SHORT).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread() {
            public void run() {
                if(sl==0){
                    handler.sendEmptyMessage(-2);
                }else{
                    TextView tjetext = (TextView) findViewById(R.id.tpriceView); // 体积金额
                    TextView jetext = (TextView) findViewById(R.id.jetextView); // 金额
                    TextView sltext = (TextView) findViewById(R.id.sltextView); // 数量
                    String weight  = sltext.getText().toString();
                    String tje = tjetext.getText().toString();
                    String jsje = jetext.getText().toString();
                    // The price sent is the tprice text when present, otherwise the computed
                    // amount; num is always 1 and weight is the gram text.
                    if(tje==null||"".equals(tje)){
                        tje=jsje;
                    }
                    String json = HttpUtils.getJson("/api/shop/cart!addProductSh.do?productid=" + productid+"&num=1&price="+tje+"&weight="+weight);
                    if ("".equals(json)) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                            if (jsonObject == null) {
                                handler.sendEmptyMessage(-1);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = jsonObject.getInt("result");
                                if (msg.what == 0) {
                                    msg.obj = jsonObject.getString("message");
                                } else {
                                    msg.obj = 1;
                                }
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Log.e("AddToCart", json + e.getMessage());
                            handler.sendEmptyMessage(-1);
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancels the one-second timer, closes the socket if it exists, and reports conncount 0;
        // after onBackPressed this is a second report of the same value.
        timer.cancel();
        if (mSocket!=null)
        {
            mSocket.close();
        }
        conncount = 0;
        new UpdateStateTask().execute();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private class UpdateStateTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String memberid= null;
            if (channelId != null && !"".equals(channelId)) {
                String[] ary = channelId.split("_");
                if(ary.length>1){
                    memberid = ary[ary.length-1];
                }
            }
            return HttpUtils.getJson("/api/mobile/member!updateMemberInfo.do?memberid="+memberid+"&conncount="+conncount);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(response);
                org.json.JSONObject data = json.getJSONObject("data");
                org.json.JSONObject memberinfo = data.getJSONObject("member");
                sjuuid = memberinfo.getInt("uuid");
            } catch (Exception ex) {
                Log.e("loadCategories", ex.getMessage());
            }
            super.onPostExecute(response);
        }
    }


    @SuppressLint("NewApi")
    private class LoadStoreDetailTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String memberid= null;
            if (channelId != null && !"".equals(channelId)) {
                String[] ary = channelId.split("_");
                if(ary.length>1){
                    memberid = ary[ary.length-1];
                }
            }
            return HttpUtils.getJson("/api/mobile/member!getMemberInfo.do?memberid="+memberid);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(response);
                org.json.JSONObject data = json.getJSONObject("data");
                org.json.JSONObject memberinfo = data.getJSONObject("member");
                sjuuid = memberinfo.getInt("uuid");
            } catch (Exception ex) {
                Log.e("loadCategories", ex.getMessage());
            }
            super.onPostExecute(response);
        }
    }

}
