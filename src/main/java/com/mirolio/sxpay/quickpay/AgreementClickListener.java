/*
 * Opens the agreement screen when its view is tapped, adding an AgreementFragment over the main
 * content and onto the back stack so Back returns to the bank-card form.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

import com.mirolio.sxpay.R;

//查看协议
class AgreementClickListener implements View.OnClickListener {
	final BankCardFragment fragment;
	AgreementClickListener(BankCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		AgreementFragment endFragment = new AgreementFragment();
		fragment.getFragmentManager().beginTransaction()
				.add(R.id.main_content, endFragment, "agreement")
				.addToBackStack(null).commit();
	}
}
