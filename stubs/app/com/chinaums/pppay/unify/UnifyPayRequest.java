// Stand-in for the ChinaUMS unified pay plug-in's request.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
	public String payChannel;
	public String payData;
}
