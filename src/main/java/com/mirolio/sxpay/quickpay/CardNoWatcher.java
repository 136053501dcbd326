/*
 * Watches the card number input of BankCardFragment, toggling its clear icon and recomputing the
 * next button from isAllFieldsFilled on each change.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirolio.sxpay.R;

class CardNoWatcher implements TextWatcher {

    final BankCardFragment cardFragment;

    CardNoWatcher(BankCardFragment cardfragment) {
        cardFragment = cardfragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int j, int k) {
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int j, int k) {
        String cardNo = cardFragment.cardNoEdit.getText().toString();
        // The icon follows the raw text, so a number made only of spaces shows it while the button
        // check counts the card as empty. isAllFieldsFilled also requires validity and CVV, so
        // after a card edit the button stays disabled until those are filled, whatever cardType
        // is.
        if (TextUtils.isEmpty(cardNo)) {
            cardFragment.cardNoDeleteIcon.setVisibility(View.GONE);
        } else {
            cardFragment.cardNoDeleteIcon.setVisibility(View.VISIBLE);
        }
        // This runs after CardBinWatcher on the same change, so its enable decision is the one
        // that stays.
        if (cardFragment.isAllFieldsFilled()) {
            cardFragment.nextButton.setEnabled(true);
            cardFragment.nextButton.setBackground(cardFragment.getResources().getDrawable(R.drawable.login_button_selector));
        } else {
            cardFragment.nextButton.setEnabled(false);
            cardFragment.nextButton.setBackgroundResource(R.drawable.gray_round_shap);
        }
    }
}
