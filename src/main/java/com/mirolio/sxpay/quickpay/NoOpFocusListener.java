/*
 * A focus listener for the bank-card form that ignores every focus change; it keeps the fragment
 * but never reads it.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

class NoOpFocusListener implements View.OnFocusChangeListener {
	final BankCardFragment fragment;
	NoOpFocusListener(BankCardFragment fragment) { this.fragment = fragment; }
	@Override
	public void onFocusChange(View v, boolean hasFocus) {}
}
