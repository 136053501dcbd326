// Stand-in for the UnionPay payment control: startPay hands the trade number to the UnionPay app
// by an intent (action com.unionpay.uppay.PAY, extras tn and mode). Nothing answers it here.
package com.unionpay;

import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent("com.unionpay.uppay.PAY");
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
		return 0;
	}
}
