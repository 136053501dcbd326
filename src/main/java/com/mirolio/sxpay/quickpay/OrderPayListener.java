/*
 * Opens BankCardFragment over OrderFragment on a pay tap, passing the order fields, platTransNo
 * and a reqWay of "3" in OrderFragment's own arguments Bundle.
 */
package com.mirolio.sxpay.quickpay;

import android.app.Fragment;
import android.view.View;

import com.mirolio.sxpay.R;

class OrderPayListener implements View.OnClickListener {

    final OrderFragment fragment;

    OrderPayListener(OrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Fragment bankFragment = new BankCardFragment();
        fragment.arguments.putString("orderDetail", fragment.orderDetail);
        fragment.arguments.putString("orderName", fragment.orderName);
        fragment.arguments.putString("orderPrice", fragment.orderPrice);
        fragment.arguments.putString("reqWay", "3");
        bankFragment.setArguments(fragment.arguments);
        // The fragment is added rather than replacing the order view and goes on the back stack
        // under the tag bankinfo, so popping it shows the order view again.
        fragment.getFragmentManager().beginTransaction().add(R.id.main_content, bankFragment, "bankinfo").addToBackStack(null).commit();
    }
}
