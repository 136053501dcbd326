/*
 * Sends request messages over HTTPS with OkHttp and turns the encrypted replies into success or
 * error callbacks. The constructor builds a client with host-name checking and 15-second connect
 * and read timeouts. sendStringByPostMethod queues a POST whose ResponseCallback hands the body
 * back to onSuccessJsonObjectMethod, which decrypts it, maps the part under the request's tag to
 * HeadRspMsgEntity and picks the callback by retcode. The client field is package-visible so
 * ResponseCallback can replace it after a failure, and later sends then use the new client.
 */
package com.mirolio.sxpay.http;

import android.app.Activity;

import com.google.gson.Gson;
import com.mirolio.sxpay.entity.HeadRspMsgEntity;
import com.mirolio.sxpay.secure.codec.MessageCipher;
import com.mirolio.sxpay.sxutil.SXAppClient;
import com.mirolio.sxpay.sxutil.SXLogs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OKManager {

    public Activity activity;
    private volatile OKManager manager;
    OkHttpClient  client;
    private final String TAG = OKManager.class.getSimpleName();

    /**
     * 客户端发起请求类
     */
    public OKManager(Activity activity) {
        this.activity = activity;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(new ServerHostnameVerifier(this))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);

        client = builder.build();
    }


    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    /**
     * Post请求方法
     *
     * @param reqJson 请求json串
     * @param tag     消息体简称
     * @param res     回调
     */

    public void sendStringByPostMethod(String reqJson, final String tag, final Func4 res) {
        // Every request goes to the single address held in SXAppClient.httpUrl.
        String api = SXAppClient.httpUrl;
        Request request = new Request.Builder()
                .url(api)
                .addHeader("Accept","application/json")
                .post(RequestBody.create(JSON, reqJson))
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once; the reply arrives on an OkHttp worker thread, so the res
        // callbacks also run off the main thread.
        call.enqueue(new ResponseCallback(this, tag, res));
    }

    /**
     * 解析方法
     * json解析
     */
     final void onSuccessJsonObjectMethod(String json, String tag, Func4 res) {

        SXLogs.i("返回报文解密前=====",json);
        try {
            JSONObject jsonObject = new JSONObject(json);
         // The raw reply is a JSON object that MessageCipher turns back into plain JSON text;
         // every step after this works on that decrypted text.
         json = MessageCipher.getInstance().decrypt(jsonObject);
            SXLogs.i("返回报文解密后=====",json);
            HeadRspMsgEntity mHeadRspMsg = GetMsgData (json, tag);
         // A reply that fails to map, or that has no msgrsp, is reported as an error rather than
         // passed on.
         if (mHeadRspMsg==null||mHeadRspMsg.getMsgrsp()==null){
          res.onResponseError("");
         }else{
             String code = mHeadRspMsg.getMsgrsp().getRetcode();
            // Only 0000 counts as success, and the caller then gets the whole decrypted JSON. For
            // the checkPayCodeRspMsg tag, code 0001 gets the code prefixed to the message, e.g.
            // retshow abc becomes 0001abc, so the caller can tell that case apart.
            if ("0000".equals(code)) {
                res.onResponse(json);
            } else if ("checkPayCodeRspMsg".equals(tag)) {
                if ("0001".equals(code)) {
                    res.onResponseError(code + mHeadRspMsg.getMsgrsp().getRetshow());
                } else {
                    // String concatenation turns retshow into text, so a missing retshow arrives
                    // as the text null.
                    res.onResponseError(mHeadRspMsg.getMsgrsp().getRetshow() + "");
                }
            } else {
                res.onResponseError(mHeadRspMsg.getMsgrsp().getRetshow() + "");
            }
         }
        } catch (JSONException e) {
         // A reply that is not valid JSON ends here.
         res.onResponseError("");
        }
    }


    /**
     * 解析返回报文消息体，验证是否请求成功，不成功获得错误码
     */
    private Map<String, String> GetRspMsgRetcode(String jsData, String subTag) {
        // Both values are put only after both reads succeed, so a JSONException leaves the map
        // empty rather than half filled.
        Map<String, String> restatus = new HashMap<String, String>();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(jsData);
            String retShow = "";
            JSONObject jsBase = jsonObject.getJSONObject(subTag);
            JSONObject jsBody = jsBase.getJSONObject("");

            String retcode = jsBody.getString("retcode") ;

            retShow = jsBody.getString("retshow");
            restatus.put("retcode", retcode);
            restatus.put("retshow", retShow);


        } catch (JSONException e) {

            e.printStackTrace();

        }
        return restatus;
    }

    private HeadRspMsgEntity GetMsgData(String jsData, String subTag) {
        HeadRspMsgEntity mHeadRspMsg = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(jsData);
            JSONObject jsBase = jsonObject.getJSONObject(subTag);
            // Gson maps the object found under subTag onto the entity; any failure, including a
            // missing subTag key, returns null, which the caller treats as an error.
            mHeadRspMsg = new Gson().fromJson(jsBase.toString(), HeadRspMsgEntity.class);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return mHeadRspMsg;
    }


    /***
     * 接口回调
     */
    public interface Func4 {
        /**
         * 请求成功，返回解密后的报文
         */
        void onResponse(Object json);

        /**
         * Gets the retshow text, a code-prefixed retshow, or a fixed network message, depending on
         * where the failure happened.
         */
        void onResponseError(String message);
    }


}
