package com.belvolio.bean;

/**
 * A4 答案区的一个位置
 */
public class ModelA4Bean {
	/**
	 * 填入的内容,空位为 ""
	 */
	private String name = "";
	/**
	 * 来源选项在内容区的下标,取消时用来恢复
	 */
	private int postion;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

}
