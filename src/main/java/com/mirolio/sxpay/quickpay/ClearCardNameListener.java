/*
 * Gives BankCardFragment a click handler that blanks its card name field; it holds the fragment
 * and touches nothing else.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

class ClearCardNameListener implements View.OnClickListener {
	final BankCardFragment fragment;
	ClearCardNameListener(BankCardFragment fragment) { this.fragment = fragment;}
	/**
	 * On click, empties cardNameEdit, whatever text it holds.
	 */
	@Override
	public void onClick(View v) {
		fragment.cardNameEdit.setText("");
	}
}
