/*
 * Builds the request messages that OKManager sends, plus the device, time and version values that
 * go into their header. SetJsonHeadReqMsg gathers a header from the other helpers, nests header
 * and body under the service's base name, and either encrypts the result with MessageCipher or
 * returns it as plain JSON. Most helpers catch their own failures and return a fallback instead of
 * throwing.
 */
package com.mirolio.sxpay.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mirolio.sxpay.secure.codec.MessageCipher;
import com.mirolio.sxpay.sxutil.SXLogs;

import java.lang.reflect.Method;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {


    /**
     * Shared static instance reused by every GetNowDateTime call; no locale is passed, so it
     * formats with the device's default locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 设置请求报文头
     *
     * @param jbody     消息体
     * @param isEnrc    是否需要加密
     */
    public static String SetJsonHeadReqMsg(Activity mActivity, JSONObject jbody,
                                           ServiceCodeEnum serCode, int isEnrc) {
        // Stays null when a JSONException stops the build, so callers get null rather than a
        // partial message.
        String bodystr = null;
        JSONObject jhead;
        JSONObject jbase = new JSONObject();
        jhead = new JSONObject();
        try {
            JSONObject jmsg = new JSONObject();

            jhead.put("authcode", "");
            jhead.put("", getClientDeviceInfo(mActivity));
            jhead.put("", getReqsn());
            jhead.put("trandatetime", GetNowDateTime());
            jhead.put("tranchannel", "007");
            jhead.put("servicename", serCode.getServiceName());
            jhead.put("version", getVersionName(mActivity));
            // Header and body go into one message object, which is itself nested under the
            // service's base name, so the receiver finds the whole request under that single key.
            jmsg.putOpt("msghead", jhead);
            jmsg.putOpt("", jbody);
            jbase.putOpt(serCode.getBaseName(), jmsg);

            SXLogs.i("", jbase.toString());

            // Only the value 1 turns on encryption; any other value sends the JSON as is. The
            // cipher call is keyed by the service's common id.
            if (isEnrc == 1) {
                bodystr = MessageCipher.getInstance().encrypt(jbase.toString(), serCode.getCommonId());

            } else
                bodystr = jbase.toString();
        } catch (JSONException e) {
            e.printStackTrace();


        }

        return bodystr;
    }

    /**
     * 获取本地设备信息
     */
    public static String getClientDeviceInfo(Context context) {
        // The result is the device id, a bar, then the word system followed by the OS release; for
        // example, an id of 123 on release 9 gives 123|system9.
        StringBuilder json = new StringBuilder();
        String deviceId = JsonData.getDeviceId(context);
        String systemVersion = "system";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            String sn = (String) get.invoke(clazz, "ro.serialno");
        } catch (Exception e) {
        }
        systemVersion += Build.VERSION.RELEASE;
        json.append(deviceId).append("|").append(systemVersion);
        return json.toString();
    }

    public static String getDeviceId(Context context) {
        StringBuilder json = new StringBuilder();
        json.append("");
        String imei;
        try {
            json.append("[");
            TelephonyManager phone = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);

            // String concatenation converts the telephony result to text; any exception here, such
            // as a missing phone-state permission, falls through to the catch.
            imei = "" + phone.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            // The closing bracket is added only on failure, so the fallback id is the bracket text
            // accumulated in json, which is also logged.
            json.append("]");
            SXLogs.i("getDeviceId : ", json.toString());
            imei = json.toString();
        }
        return imei;
    }

    /**
     * 设置流水号
     */
    public static String getReqsn() {
        String resSn = "";
        Date now = new Date();
        Format df = new SimpleDateFormat("", Locale.US);
        Random rom = new Random();
        String t1 = df.format(now);
        // nextDouble lies in [0,1), so the prefix is a whole number from 0 to 999999 with no zero
        // padding; for example, 0.0421 gives 42100, followed by the formatted time text.
        t1 = String.valueOf((long) (rom.nextDouble() * (1000000))) + t1;

        com.mirolio.sxpay.secure.codec.HashCodec hashCodec = new com.mirolio.sxpay.secure.codec.HashCodec();
        try {
            // The serial is a hash of that text encoded by HashCodec; if hashing throws, the stack
            // trace is printed and resSn keeps its initial value.
            resSn = com.mirolio.sxpay.secure.codec.HashCodec.encode(hashCodec.hash(t1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resSn;
    }

    /**
     * 获取现在时间
     *
     * @return 返回时间类型 yyyy-MM-dd HH:mm:ss
     */
    public static String GetNowDateTime() {
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * 获取当前程序版本名
     */
    public static String getVersionName(Context context) {

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            // Flag 0 asks only for basic package info about this app's own package; on
            // NameNotFoundException the initial versionName is returned.
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前程序版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, the method returns its starting value of 0.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


}
