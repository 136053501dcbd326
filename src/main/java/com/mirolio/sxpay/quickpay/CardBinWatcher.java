/*
 * Drives BankCardFragment's card number step by reaching into the fragment's package-visible views
 * and its queryCardBin method; only onTextChanged does any work.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 *  Text input watcher for the Card
 */
class CardBinWatcher implements TextWatcher {
	/**
	 * Every edit dereferences the fragment's views, so the watcher must only fire once those views
	 * exist.
	 */
	final BankCardFragment fragment;
    CardBinWatcher(BankCardFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // From 16 characters on, every further edit sends another card BIN query. Below 16, the
        // type, validity and CVV rows are hidden.
        if (s.length() >= 16) {
            // Reads cardNoEdit rather than s, so this watcher only makes sense on that field.
            String cardNo = fragment.cardNoEdit.getText().toString();
            fragment.queryCardBin(cardNo);
        } else {
            // Falling back to 15 characters or fewer hides all five views again, whatever a
            // previous query left visible.
            fragment.cardTypeText.setVisibility(View.GONE);
            fragment.validityLayout.setVisibility(View.GONE);
            fragment.cvvLayout.setVisibility(View.GONE);
            fragment.cvvValidityLine.setVisibility(View.GONE);
            fragment.cvvLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
