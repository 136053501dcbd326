/*
 * Handles a back tap built for an AgreementFragment; it does not use owner and passes the static
 * MainFragment.activity to SXUtil.FragmentGoBack.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

import com.mirolio.sxpay.MainFragment;
import com.mirolio.sxpay.sxutil.SXUtil;

class GoBackListener implements View.OnClickListener {
    final AgreementFragment owner;

    GoBackListener(AgreementFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View arg0) {
        SXUtil.FragmentGoBack(MainFragment.activity);
    }
}
