/*
 * Holds the payment method id that PaymentActivity sends as paymentid when asking for pay info.
 */
package com.dormeza.shopapp.model;

import java.io.Serializable;

/**
 * 支付方式
 */
public class Payment implements Serializable {
	private int id;

	public Payment(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
