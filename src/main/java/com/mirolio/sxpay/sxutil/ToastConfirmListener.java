/*
 * Click handler that closes the one dialog it was built with, used for that dialog's confirm
 * button.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Dialog;
import android.view.View;

/**
 * Toast点击“确认”按钮
 *
 */
final class ToastConfirmListener implements View.OnClickListener {
	private final Dialog dialog;

	ToastConfirmListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
