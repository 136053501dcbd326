/*
 * Click handler for OrderFragment's title bar back area; its onClick does nothing, and
 * OrderFragment hides that area.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

class OrderBackListener implements View.OnClickListener {

    final OrderFragment fragment;

    OrderBackListener(OrderFragment orderfragment) {
        fragment = orderfragment;
    }

    @Override
    public void onClick(View v) {
    }
}
