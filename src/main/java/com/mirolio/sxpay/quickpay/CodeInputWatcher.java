/*
 * Keeps PayCodeFragment's delete icon and next button in step with the SMS code field on every
 * edit.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.mirolio.sxpay.R;

/**
 * 验证码输入：有内容时显示删除图标，满 6 位才可点下一步
 */
class CodeInputWatcher implements TextWatcher {
	final PayCodeFragment fragment;
	CodeInputWatcher(PayCodeFragment fragment) { this.fragment = fragment;}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.deleteView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		// Exactly 6 is required, so a 7-character entry also leaves next disabled.
		if (s.length() == 6) {
			fragment.nextButton.setEnabled(true);
			// The enabled state and its background always change together, so the button's look
			// matches whether it can be pressed.
			fragment.nextButton.setBackgroundResource(R.drawable.login_button_selector);
		} else {
			fragment.nextButton.setEnabled(false);
			fragment.nextButton.setBackgroundResource(R.drawable.gray_round_shap);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
