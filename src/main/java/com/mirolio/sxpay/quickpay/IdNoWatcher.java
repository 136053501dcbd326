/*
 * Watches the ID number input of BankCardFragment, toggling its clear icon and recomputing the
 * next button from isAllFieldsFilled on each change.
 */
package com.mirolio.sxpay.quickpay;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mirolio.sxpay.R;

class IdNoWatcher implements TextWatcher {

    final BankCardFragment cardFragment;

    IdNoWatcher(BankCardFragment cardfragment) {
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
        String idNo = cardFragment.idNoEdit.getText().toString();
        // Suppose card, name, phone, validity and CVV are filled: deleting the last ID character
        // leaves the ID empty, so the icon hides and the button turns gray and disabled.
        if (TextUtils.isEmpty(idNo)) {
            cardFragment.idNoDeleteIcon.setVisibility(View.GONE);
        } else {
            cardFragment.idNoDeleteIcon.setVisibility(View.VISIBLE);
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
