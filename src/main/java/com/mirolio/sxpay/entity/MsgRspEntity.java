/*
 * Response-body bean that Gson fills by matching JSON keys to these field names; OKManager decides
 * success from retcode and uses retshow as the error text.
 */
package com.mirolio.sxpay.entity;

public class MsgRspEntity {
	private String id;
	private String memberno;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMemberno() {
		return memberno;
	}
	public void setMemberno(String memberno) {
		this.memberno = memberno;
	}
	public String getTokenstr() {
		return tokenstr;
	}
	public String getKeystr() {
		return keystr;
	}

	public void setKeystr(String keystr) {
		this.keystr = keystr;
	}

	public void setTokenstr(String tokenstr) {
		this.tokenstr = tokenstr;
	}
	private String tokenstr;
	private String keystr;
	private String retcode;
	/**
	 * Declared as Object, so Gson stores whatever JSON value arrives here (a string, number, map
	 * or list); callers turn it into text by string concatenation, which gives the text null for a
	 * missing value.
	 */
	private Object retshow;
	
	public String getRetcode() {
		return retcode;
	}
	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}
	public Object getRetshow() {
		return retshow;
	}
	public void setRetshow(Object retshow) {
		this.retshow = retshow;
	}
}
