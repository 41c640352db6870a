/*
 * Holds one option in the content area: its text and whether it has already been picked.
 */
package com.belvolio.bean;

/**
 * A2 选项块(内容区)
 */
public class A2ModelBean {
	/**
	 * 选项内容
	 */
	private String content;
	/**
	 * 是否已选过,true 为已选(显示灰色)
	 */
	private boolean change;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isChange() {
		return change;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

}
