/*
 * Confirm-area handler for PayshowDialogView's dialog, behaving exactly like its close icon: it
 * finishes the activity first when finishOnClick is true, then dismisses the dialog.
 */
package com.mirolio.sxpay.sxutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class PayDialogConfirmListener implements View.OnClickListener {
	private final boolean finishOnClick;	
	private final Activity activity;
	private final Dialog dialog;
	PayDialogConfirmListener(boolean finishOnClick, Activity activity,Dialog dialog) {
		this.finishOnClick = finishOnClick;
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if(finishOnClick){
			activity.finish();
		}
		dialog.dismiss();
	}
}
