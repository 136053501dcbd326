/*
 * Applies results that the send-code and verify listeners post to the fragment's handler, then
 * dismisses the progress dialog whatever the message code.
 */
package com.mirolio.sxpay.quickpay;

import android.os.Handler;
import android.os.Message;

import com.mirolio.sxpay.R;
import com.mirolio.sxpay.sxutil.SXUtil;

/**
 * 1000 重新发送成功，重新倒计时；1001 提示错误；1002 显示支付结果页
 */
class PayCodeHandlerCallback implements Handler.Callback {
	final PayCodeFragment fragment;
	PayCodeHandlerCallback(PayCodeFragment fragment) { this.fragment = fragment;}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			fragment.sendCodeView.setEnabled(false);
			// A full minute again, also after onResume left a shorter countdown here.
			fragment.countDownTimer = fragment.new CodeCountDownTimer(60000, 1000);
			fragment.countDownTimer.start();
			break;
		case 1001:
			SXUtil.ToastCenter(fragment.activity, "" + msg.obj);
			break;
		case 1002:
			// The result page is added on top without addToBackStack, so it gets no back-stack
			// entry of its own.
			PayResultFragment resultFragment = new PayResultFragment();
			// resultMsg goes into the fragment's own arguments bundle, so the order values in it
			// reach the result page too.
			fragment.arguments.putString("resultMsg", "" + msg.obj);
			resultFragment.setArguments(fragment.arguments);
			fragment.getFragmentManager().beginTransaction()
					.add(R.id.main_content, resultFragment, "payresult").commit();
			break;
		}
		// Unknown codes also reach this dismissal, and returning true marks every message as
		// handled.
		SXUtil.DialogDismiss(fragment.activity);
		return true;
	}
}
