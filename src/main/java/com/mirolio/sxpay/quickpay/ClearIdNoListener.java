/*
 * Empties the bank-card form's ID-number field when its view is tapped.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

class ClearIdNoListener implements View.OnClickListener {
	final BankCardFragment fragment;
	ClearIdNoListener(BankCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.idNoEdit.setText("");
	}
}
