/*
 * Pays with the typed SMS code: a progress dialog is shown first, then platTransNo and the trimmed
 * code go to PayCodeFragment.verifyPayCode.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

import com.mirolio.sxpay.sxutil.SXUtil;

//验证短信验证码并支付
class NextClickListener implements View.OnClickListener {
	final PayCodeFragment fragment;
	NextClickListener(PayCodeFragment fragment) { this.fragment = fragment;}
	@Override
	public void onClick(View v) {
		SXUtil.showMyProgressDialog(fragment.activity, "正在支付", true);
		fragment.verifyPayCode(fragment.platTransNo, fragment.codeInput.getText().toString().trim());
	}
}
