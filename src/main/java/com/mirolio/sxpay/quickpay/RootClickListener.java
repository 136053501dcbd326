/*
 * An empty tap handler for the code screen's root layout; it consumes taps and does nothing else.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

class RootClickListener implements View.OnClickListener {
	final PayCodeFragment fragment;
	RootClickListener(PayCodeFragment fragment) { this.fragment = fragment;}
	@Override
	public void onClick(View v) {}
}
