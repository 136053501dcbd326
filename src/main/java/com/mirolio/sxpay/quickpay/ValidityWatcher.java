/*
 * Watches the validity input of BankCardFragment, toggling its clear icon and recomputing the next
 * button from isAllFieldsFilled on each change, including the clear from onClick.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirolio.sxpay.R;

class ValidityWatcher implements TextWatcher {
    final BankCardFragment cardFragment;

    ValidityWatcher(BankCardFragment cardfragment) {
        cardFragment = cardfragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only emptiness is checked here. The four-character layout that sendSmsCode slices for
        // cardType "2" is not enforced, and the button state does not depend on cardType.
        String validity = cardFragment.validityEdit.getText().toString();
        if (TextUtils.isEmpty(validity)) {
            cardFragment.validityDeleteIcon.setVisibility(View.GONE);
        } else {
            cardFragment.validityDeleteIcon.setVisibility(View.VISIBLE);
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
