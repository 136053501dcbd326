/*
 * Empties the SMS-code field when the delete icon beside it on the code-entry screen is tapped.
 */
package com.mirolio.sxpay.quickpay;

import android.view.View;

class ClearCodeListener implements View.OnClickListener {
    final PayCodeFragment fragment;
    ClearCodeListener(PayCodeFragment fragment) { this.fragment = fragment;}
    @Override
    public void onClick(View v) {
        fragment.codeInput.setText("");
    }
}
