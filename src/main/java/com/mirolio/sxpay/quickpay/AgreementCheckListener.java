/*
 * Keeps BankCardFragment's next button in step with the agreement checkbox: checking it enables
 * the button and sets the login_button_selector background, and unchecking disables it and sets
 * the gray round shape.
 */
package com.mirolio.sxpay.quickpay;

import android.widget.CompoundButton;

import com.mirolio.sxpay.R;

class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BankCardFragment cardFragment;

    AgreementCheckListener(BankCardFragment cardfragment) {
        cardFragment = cardfragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checkbox state is read, so checking it enables the button even while inputs are
        // empty; the next text watcher to run recomputes it from the inputs.
        if (isChecked) {
            cardFragment.nextButton.setEnabled(true);
            cardFragment.nextButton.setBackground(cardFragment.getResources().getDrawable(R.drawable.login_button_selector));
        } else {
            cardFragment.nextButton.setEnabled(false);
            cardFragment.nextButton.setBackgroundResource(R.drawable.gray_round_shap);
        }
    }
}
