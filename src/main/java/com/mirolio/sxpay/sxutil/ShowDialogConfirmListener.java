/*
 * Confirm-area handler for showDialogView's prompt; it dismisses the dialog just as the close icon
 * does and reports nothing.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Dialog;
import android.view.View;

/**
 * 提示框点击确认按钮关闭
 *
 */
final class ShowDialogConfirmListener implements View.OnClickListener {
	private final Dialog dialog;

	ShowDialogConfirmListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
