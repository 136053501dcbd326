/*
 * Confirm handler for the cancel-payment prompt: reports "cancel" through the shared SXAppClient
 * callback, then finishes the activity and closes the dialog.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class PayCancelOkListener implements View.OnClickListener {
	private final Dialog dialog;
	private final Activity activity;
	PayCancelOkListener(Activity activity,Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// mCallback must already be set, as GoPayMapPlugin does, or this call throws
		// NullPointerException.
		SXAppClient.mCallback.payResult("cancel");
		activity.finish();
		dialog.dismiss();
	}
}
