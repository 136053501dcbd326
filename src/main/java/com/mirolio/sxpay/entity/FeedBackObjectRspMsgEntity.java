/*
 * Holds one HeadRspMsgEntity as the feedback response, exposed through a plain getter and setter
 * pair.
 */
package com.mirolio.sxpay.entity;

public class FeedBackObjectRspMsgEntity{
	
	private HeadRspMsgEntity feedBackRspMsg;

	public HeadRspMsgEntity getFeedBackRspMsg() {
		return feedBackRspMsg;
	}

	public void setFeedBackRspMsg(HeadRspMsgEntity feedBackRspMsg) {
		this.feedBackRspMsg = feedBackRspMsg;
	}
}
