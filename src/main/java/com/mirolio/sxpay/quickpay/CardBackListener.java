/*
 * Handles a tap on the title bar back area of BankCardFragment by passing that fragment's activity
 * to SXUtil.FragmentGoBack.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

import com.mirolio.sxpay.sxutil.SXUtil;

class CardBackListener implements View.OnClickListener {

    final BankCardFragment cardFragment;

    CardBackListener(BankCardFragment cardfragment) {
        cardFragment = cardfragment;
    }

    @Override
    public void onClick(View v) {
        SXUtil.FragmentGoBack(cardFragment.activity);
    }
}
