/*
 * Passes a tap on the code screen's title-bar back area to SXUtil.FragmentGoBack with the
 * fragment's stored activity.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

import com.mirolio.sxpay.sxutil.SXUtil;

class BackClickListener implements View.OnClickListener {
    final PayCodeFragment fragment;
    BackClickListener(PayCodeFragment fragment) { this.fragment = fragment;}
    @Override
    public void onClick(View v) {
        SXUtil.FragmentGoBack(fragment.activity);
    }
}
