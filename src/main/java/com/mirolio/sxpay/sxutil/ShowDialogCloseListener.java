/*
 * Close-icon handler for showDialogView's prompt; it only dismisses the dialog, with no callback
 * and no activity finish.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Dialog;
import android.view.View;

/**
 * 提示框点击关闭
 *
 */
final class ShowDialogCloseListener implements View.OnClickListener {
	private final Dialog dialog;

	ShowDialogCloseListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
