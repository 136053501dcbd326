package com.mirolio.sxpay.quickpay;

import android.view.View;

class ClearIdNameListener implements View.OnClickListener {
	final BankCardFragment fragment;
	ClearIdNameListener(BankCardFragment fragment) {
		this.fragment = fragment;
	}
	/**
	 * On click, empties idNoEdit, whatever text it holds.
	 */
	@Override
	public void onClick(View v) {
		fragment.idNoEdit.setText("");
	}
}
