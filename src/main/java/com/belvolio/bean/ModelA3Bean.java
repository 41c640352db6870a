/*
 * One letter slot in the spelling area: click marks a slot open for input, and position links a
 * filled letter back to the content area; name starts as "".
 */
package com.belvolio.bean;

/**
 * A3 拼写区的一个字母位置
 */
public class ModelA3Bean {
	/**
	 * 字母,待填的空位为 "#"
	 */
	private String name = "";
	/**
	 * 能否点击(原题中的空位)
	 */
	private boolean click;
	/**
	 * 填入字母在内容区的下标
	 */
	private int position;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
