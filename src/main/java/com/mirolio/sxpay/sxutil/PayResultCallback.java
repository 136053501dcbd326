/*
 * Hands the payment outcome back to the host app as "success", "fail" or "cancel".
 */
package com.mirolio.sxpay.sxutil;

/**
 * 返回支付结果的接口
 *
 */
public interface PayResultCallback {

	void payResult(String code);
}
