/*
 * Plain getter/setter holder whose result and content names match the keys of the cached book
 * JSON; there is no validation.
 */
package com.belvolio.bean;

/**
 * 写入本地 jsondata 的书本列表,结构与 getBookListForFlags 的返回一致:{"result":..,"content":{"books":[..]}}
 */
public class CatchBookBean {
	private int result;
	private CatchBookContentBean content;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public CatchBookContentBean getContent() {
		return content;
	}

	public void setContent(CatchBookContentBean content) {
		this.content = content;
	}
}
