/*
 * Payment screen that shows only the SX pay option. It reads the platform transaction id from
 * payInfo, hands it to the SXUtil plugin, and turns the plugin's result states into
 * paymentCallback calls. Page-tracking analytics start in onResume and end in onPause. mHandler
 * separately decodes result-string messages by status code and shows check-result toasts.
 */
package com.dormeza.shopapp.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.pay.PayResult;
import com.umeng.analytics.MobclickAgent;
import com.mirolio.sxpay.sxutil.PayResultCallback;
import com.mirolio.sxpay.sxutil.SXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SxPaymentActivity extends PaymentActivity {
    private final String mPageName = "SxPaymentActivity";
    /**
     * This is set in onCreate. The Android lifecycle runs onCreate before onResume and onPause, so
     * the analytics calls get this activity.
     */
    private Context mContext;

    public String partner = "";
    public String seller = "";
    public String rsa_private = "";

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName); // 统计页面
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //调用了Super的方法后，再来隐藏微信免密支付和支付宝支付的选项卡
        //保证控件存在
        this.wechatLayout.setVisibility(View.GONE);
        this.alipayLayout.setVisibility(View.GONE);
        // This leaves the SX pay layout as the only visible payment option.
        this.sxpayLayout.setVisibility(View.VISIBLE);
        this.mContext = this;//保存当前环境
    }

    @Override
    public void pay() {
            Map<String, String> req = new HashMap<>();
            try {
                JSONObject jo = new JSONObject(payInfo);
                // 这些字段必须存在，缺失时抛出 JSONException
                jo.getString("out_trade_no");
                String transaction_id = jo.getString("transaction_id");
                jo.getString("retcode");
                req.put("PlatTransNo", transaction_id);
                // Only transaction_id goes to the plugin, along with the fixed mode "00" and the
                // server URL from the payurl string resource.
                req.put("mode", "00");
                req.put("HttpUrl", getString(com.dormeza.shopapp.R.string.payurl));
                // The plugin reports the result later through this callback. Any state other than
                // success, fail or cancel produces no paymentCallback.
                SXUtil.GoPayMapPlugin(SxPaymentActivity.this, req, new PayResultCallback() {
                    @Override
                    public void payResult(String state) {
                        if ("success".equals(state)) {//成功支付
                            paymentCallback(1, "成功支付");
                        } else if ("fail".equals(state)) {//支付失败
                            // Failure and cancellation both pass code 0 and differ only in their
                            // message text.
                            paymentCallback(0, "支付失败");
                        } else if ("cancel".equals(state)) {//取消支付
                            paymentCallback(0, "取消支付");
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Dispatches on msg.what: 1 carries a pay-result string, 2 carries a value to show.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:{
                    // msg.obj must be a String here, or the cast throws.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paymentCallback(1, "订单支付成功！");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // 8000 still reports code 0, but with a "confirming" message, because
                            // the final outcome is not yet known.
                            paymentCallback(0, "支付结果确认中！");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            paymentCallback(0, "支付失败，请您重试！");
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG:{
                    // msg.obj is shown through string concatenation, so a null prints as "null".
                    Toast.makeText(SxPaymentActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Any other message type is ignored.
                default:
                    break;
            }
        };
    };
}
