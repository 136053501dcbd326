/*
 * Lists the four quick-pay calls, each fixing a service name, a request message name and a channel
 * id, readable through getters.
 */
package com.mirolio.sxpay.http;

/**
 * 快捷支付的服务码：服务名、请求报文名、加密通道号
 */
public enum ServiceCodeEnum {

	PAYNOINFO("payNoInfo", "memberBindReqMsg", "1001"),// 反查支付流水
	CARDBINSELECT("cardBinSelect", "cabinQryReqMsg", "1002"),// 卡bin查询
	PAYSENDCODE("paySendCode", "quickPaySendCodeReqMsg", "1003"),// 发送短信验证码
	PAYCODE("payCode", "checkPayCodeReqMsg", "1004");// 验证码支付

	/**
	 * All three values are final and set once by the constructor, so a constant never changes.
	 */
	private final String serviceName;
	private final String baseName;
	private final String commonId;

	ServiceCodeEnum(String serviceName, String baseName, String commonId) {
		this.serviceName = serviceName;
		this.baseName = baseName;
		this.commonId = commonId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getBaseName() {
		return baseName;
	}

	public String getCommonId() {
		return commonId;
	}
}
