/*
 * Read-only holder of a response header's service name and transaction date-time.
 */
package com.mirolio.sxpay.entity;

/**
 * 返回报文头 msghead
 */
public class MsgHeadEntity {
	private String servicename;
	private String trandatetime;

	public String getServicename() {
		return servicename;
	}

	public String getTrandatetime() {
		return trandatetime;
	}
}
