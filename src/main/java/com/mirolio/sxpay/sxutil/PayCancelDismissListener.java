/*
 * Click handler for the cancel-payment prompt's other button; it closes the prompt and the payment
 * screen stays open.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Dialog;
import android.view.View;

final class PayCancelDismissListener implements View.OnClickListener {
	private final Dialog dialog;
	PayCancelDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
			dialog.dismiss();
	}
}
