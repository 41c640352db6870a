/*
 * Stores the four edge coordinates of a dragged image; only setters exist.
 */
package com.belvolio.bean;

/**
 * B2 拖动图片的位置
 */
public class Model2Bean {
	private int top;
	private int left;
	private int right;
	private int bottom;

	public void setTop(int top) {
		this.top = top;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

}
