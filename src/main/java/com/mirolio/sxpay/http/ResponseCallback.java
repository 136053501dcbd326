/*
 * Receives the outcome of one queued request and routes it: a successful HTTP reply goes to
 * OKManager for decrypting and parsing, while transport failures and non-success statuses go
 * straight to the caller's error callback with a fixed network message.
 */
package com.mirolio.sxpay.http;

import com.mirolio.sxpay.sxutil.SXLogs;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

class ResponseCallback implements Callback {
    final OKManager manager;
    final String tag;
    final OKManager.Func4  callback;

    ResponseCallback(OKManager manager,String tag,OKManager.Func4 callback){
        this.manager = manager;
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
                SXLogs.i(tag + "", e.toString() + "");

                // After a connection failure, the manager's shared client is replaced with one
                // that uses RetryHostnameVerifier and the same timeouts; the failed call is not
                // resent, and only later requests use the new client.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.hostnameVerifier(new RetryHostnameVerifier(this))
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS);

                manager.client = builder.build();
                callback.onResponseError("无法连接到服务器，请检查网络连接");
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    //回调的方法执行在子线程。
                    String json = response.body().string();
                    manager.onSuccessJsonObjectMethod(json, tag, callback);
                } else {
                    if (response != null) response.close();
                    callback.onResponseError("无法连接到服务器，请检查网络连接");
                }
    }
}
