/*
 * Holds one feedback message: a flag saying who sent it, and the message text.
 */
package com.belvolio.bean;

/**
 * 在线反馈的一条消息
 * 
 */
public class FreedBackBean {

	private int flag;// 8客服回复 9用户发送
	private String content;// 内容

	public int getFlag() {
		return flag;
	}
	public String getContent() {
		return content;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
