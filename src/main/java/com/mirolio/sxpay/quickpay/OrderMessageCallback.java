/*
 * Applies the order query outcome on the Handler's thread: what 1000 shows the fetched order and
 * stores it in the shared arguments, and what 1001 shows the error text in a dialog.
 */
package com.mirolio.sxpay.quickpay;

import android.os.Handler;
import android.os.Message;

import com.mirolio.sxpay.sxutil.SXUtil;

class OrderMessageCallback implements Handler.Callback {

    final OrderFragment fragment;

    OrderMessageCallback(OrderFragment orderfragment) {
        fragment = orderfragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String errorMsg;
        switch (msg.what) {
            case 1000:
                fragment.detailText.setText("" + fragment.orderDetail);
                fragment.nameText.setText("" + fragment.orderName);
                fragment.priceText.setText(fragment.orderPrice + "元");

                fragment.arguments.putString("orderDetail", fragment.orderDetail);
                fragment.arguments.putString("orderName", fragment.orderName);
                fragment.arguments.putString("orderPrice", fragment.orderPrice);
                break;

            case 1001:
                errorMsg = (String) msg.obj;
                SXUtil.PayshowDialogView(fragment.activity, "温馨提示", "" + errorMsg, "确定", true);
                break;
        }

        // Reached for every message, including unknown what values, so the loading dialog closes
        // after both success and error.
        SXUtil.DialogDismiss(fragment.activity);
        return true;
    }
}
