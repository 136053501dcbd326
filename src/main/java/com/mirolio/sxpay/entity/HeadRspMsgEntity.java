/*
 * Mirrors a response's base object: Gson fills msghead and msgrsp from it in OKManager.GetMsgData,
 * and OKManager then reads the retcode inside msgrsp to choose a callback.
 */
package com.mirolio.sxpay.entity;

public class HeadRspMsgEntity {
	private MsgRspEntity msgrsp;
	
	public MsgRspEntity getMsgrsp() {
		return msgrsp;
	}

	public void setMsgrsp(MsgRspEntity msgrsp) {
		this.msgrsp = msgrsp;
	}

	private MsgHeadEntity msghead;

	public MsgHeadEntity getMsghead() {
		return msghead;
	}

	public void setMsghead(MsgHeadEntity msghead) {
		this.msghead = msghead;
	}
}
