/*
 * Close-icon handler for ToastshowDialogView's message; it dismisses the dialog and leaves the
 * activity and callback untouched.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Dialog;
import android.view.View;

/**
 * 通用Toast点击关闭
 *
 */
final class ToastDismissListener implements View.OnClickListener {
	private final Dialog dialog;

	ToastDismissListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
