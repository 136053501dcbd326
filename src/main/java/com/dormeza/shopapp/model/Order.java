/*
 * Order summary built from server JSON by toOrder; PaymentActivity reads it back as a serializable
 * extra and shows need_pay_money.
 */
package com.dormeza.shopapp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 */
public class Order implements Serializable {
	private int order_id;
	/**
	 * Shown by PaymentActivity to two decimals, e.g. 12.5 as "12.50".
	 */
	private double need_pay_money;
	private double order_amount;
	private int payment_id;
	private String payment_type;

	/**
	 * order_id is required, and a missing key throws JSONException; the amounts fall back to 0,
	 * payment_id to 0 and payment_type to null.
	 */
	public static Order toOrder(JSONObject obj) throws JSONException {
		Order order = new Order();
		order.order_id = obj.getInt("order_id");
		order.need_pay_money = obj.optDouble("need_pay_money", 0);
		order.order_amount = obj.optDouble("order_amount", 0);
		order.payment_id = obj.optInt("payment_id");
		order.payment_type = obj.optString("payment_type", null);
		return order;
	}

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public double getNeed_pay_money() {
		return need_pay_money;
	}

	public void setNeed_pay_money(double need_pay_money) {
		this.need_pay_money = need_pay_money;
	}

	public void setOrder_amount(double order_amount) {
		this.order_amount = order_amount;
	}

	public int getPayment_id() {
		return payment_id;
	}

	public void setPayment_id(int payment_id) {
		this.payment_id = payment_id;
	}

	public String getPayment_type() {
		return payment_type;
	}
}
