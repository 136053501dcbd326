/*
 * Watches the phone input of BankCardFragment, toggling its clear icon, and unlike the name, card,
 * ID and validity watchers it picks the button check by cardType.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirolio.sxpay.R;

class PhoneWatcher implements TextWatcher {

    final BankCardFragment cardFragment;

    PhoneWatcher(BankCardFragment cardfragment) {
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
        String phone = cardFragment.phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            cardFragment.phoneDeleteIcon.setVisibility(View.GONE);
        } else {
            cardFragment.phoneDeleteIcon.setVisibility(View.VISIBLE);
        }
        // For cardType "2" all six inputs must be non-empty, and for any other value, including
        // the initial empty string, only card, name, ID and phone count. So with cardType "" and
        // validity empty, typing the last phone digit enables the button, yet a later edit to the
        // name disables it again through isAllFieldsFilled.
        if ("2".equals(cardFragment.cardType)) {
            if (cardFragment.isAllFieldsFilled()) {
                cardFragment.nextButton.setEnabled(true);
                cardFragment.nextButton.setBackground(cardFragment.getResources().getDrawable(R.drawable.login_button_selector));
            } else {
                cardFragment.nextButton.setEnabled(false);
                cardFragment.nextButton.setBackgroundResource(R.drawable.gray_round_shap);
            }
        } else {
            if (cardFragment.isBasicFieldsFilled()) {
                cardFragment.nextButton.setEnabled(true);
                cardFragment.nextButton.setBackground(cardFragment.getResources().getDrawable(R.drawable.login_button_selector));
            } else {
                cardFragment.nextButton.setEnabled(false);
                cardFragment.nextButton.setBackgroundResource(R.drawable.gray_round_shap);
            }
        }
    }
}
