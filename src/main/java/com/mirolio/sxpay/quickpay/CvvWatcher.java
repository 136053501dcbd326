/*
 * Watches BankCardFragment's CVV field and, on each edit, recomputes the CVV clear icon and the
 * next button from the fragment's current state.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirolio.sxpay.R;

//状态监听
class CvvWatcher implements TextWatcher {
	final BankCardFragment fragment;

	CvvWatcher(BankCardFragment fragment) { this.fragment = fragment;}
	/**
	 * Runs on every edit. It shows the CVV clear icon only when CVV has text, and enables next
	 * only when isAllFieldsFilled is true.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads cvvEdit rather than s, so it is correct only while attached to that field.
		if (TextUtils.isEmpty(fragment.cvvEdit.getText().toString())) {
			fragment.cvvDeleteIcon.setVisibility(View.GONE);
		} else {
			fragment.cvvDeleteIcon.setVisibility(View.VISIBLE);
		}
		// This check runs only on CVV edits, so edits to other fields refresh the button only
		// through whatever watchers they have themselves.
		if (fragment.isAllFieldsFilled()) {
			fragment.nextButton.setEnabled(true);
			// Enabled uses the selector background; disabled uses the gray shape.
			fragment.nextButton.setBackground(fragment.getResources().getDrawable(
					R.drawable.login_button_selector));
		} else {
			fragment.nextButton.setEnabled(false);
			fragment.nextButton.setBackgroundResource(R.drawable.gray_round_shap);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
