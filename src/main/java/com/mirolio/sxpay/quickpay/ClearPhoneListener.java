/*
 * Empties the bank-card form's phone-number field when its view is tapped.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

class ClearPhoneListener implements View.OnClickListener {
	final BankCardFragment fragment;
	ClearPhoneListener(BankCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.phoneEdit.setText("");
	}
}
