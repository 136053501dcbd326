// Stand-in for the ChinaUMS unified pay plug-in: sendPayRequest hands the request to the pay app
// by an intent (action com.chinaums.pppay.unify.PAY, extras payChannel and payData). Nothing answers it here.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.content.Intent;

public class UnifyPayPlugin {
	private final Context context;

	private UnifyPayPlugin(Context context) {
		this.context = context;
	}

	public static UnifyPayPlugin getInstance(Context context) {
		return new UnifyPayPlugin(context);
	}

	public void sendPayRequest(UnifyPayRequest request) {
		Intent intent = new Intent("com.chinaums.pppay.unify.PAY");
		intent.putExtra("payChannel", request.payChannel);
		intent.putExtra("payData", request.payData);
		context.startActivity(intent);
	}
}
