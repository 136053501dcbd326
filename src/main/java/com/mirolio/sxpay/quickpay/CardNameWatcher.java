/*
 * Watches the cardholder name input of BankCardFragment. On each change it shows the clear icon
 * only while the input has text, and enables the next button only when isAllFieldsFilled finds all
 * six inputs non-empty.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirolio.sxpay.R;

class CardNameWatcher implements TextWatcher {

    final BankCardFragment cardFragment;

    CardNameWatcher(BankCardFragment cardfragment) {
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
        // Reads the EditText, which already holds the new text during onTextChanged. A name of
        // only spaces still shows the icon, but isAllFieldsFilled trims it and counts it as empty.
        String cardName = cardFragment.cardNameEdit.getText().toString();
        if (TextUtils.isEmpty(cardName)) {
            cardFragment.cardNameDeleteIcon.setVisibility(View.GONE);
        } else {
            cardFragment.cardNameDeleteIcon.setVisibility(View.VISIBLE);
        }
        if (cardFragment.isAllFieldsFilled()) {
            cardFragment.nextButton.setEnabled(true);
            cardFragment.nextButton.setBackground(cardFragment.getResources().getDrawable(R.drawable.login_button_selector));
        } else {
            cardFragment.nextButton.setEnabled(false);
            cardFragment.nextButton.setBackgroundResource(R.drawable.gray_round_shap);
        }
    }
}
