// Stand-in for the Alipay SDK's pay call (PayTask): there is no Alipay client here, so every
// payment answers 6001 (cancelled, unpaid) unless a test's own call to answer() sets the next status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String next;

	public PayTask(Activity activity) {
	}

	/** a test's own call: the next pay() answers this resultStatus (e.g. "9000" paid) */
	public static synchronized void answer(String resultStatus) {
		next = resultStatus;
	}

	private static synchronized String take() {
		String status = next == null ? "6001" : next;
		next = null;
		return status;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = take();
		return "resultStatus={" + status + "};result={" + ("9000".equals(status) ? orderInfo : "")
				+ "};memo={" + ("6001".equals(status) ? "用户中途取消" : "") + "}";
	}
}
