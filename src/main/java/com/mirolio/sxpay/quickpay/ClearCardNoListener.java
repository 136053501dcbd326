/*
 * Empties the bank-card form's card-number field when its view is tapped, touching no other form
 * state.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

//清除卡号
class ClearCardNoListener implements View.OnClickListener {
	final BankCardFragment fragment;

	ClearCardNoListener(BankCardFragment fragment) { this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.cardNoEdit.setText("");
	}
}
