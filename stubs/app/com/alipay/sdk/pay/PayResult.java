// Stand-in for the Alipay SDK's PayResult: parses the pay call's answer
// resultStatus={..};result={..};memo={..}
package com.alipay.sdk.pay;

public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part);
			} else if (part.startsWith("result=")) {
				result = value(part);
			}
		}
	}

	private static String value(String part) {
		int start = part.indexOf("={") + 2;
		int end = part.lastIndexOf('}');
		return start > 1 && end >= start ? part.substring(start, end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
