/*
 * Resends the SMS code from the code-entry screen by showing a progress dialog, then calling
 * requestSendCode with the order number and request mode taken from the fragment's arguments.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

import com.mirolio.sxpay.sxutil.SXUtil;

class SendCodeClickListener implements View.OnClickListener {
    final PayCodeFragment fragment;
    SendCodeClickListener(PayCodeFragment fragment) { this.fragment = fragment;}
    @Override
    public void onClick(View v) {
        SXUtil.showMyProgressDialog(fragment.activity, "正在加载");
        //发送验证码
        fragment.requestSendCode(fragment.platTransNo, fragment.reqWay);
    }
}
