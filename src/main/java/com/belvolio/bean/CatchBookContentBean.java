/*
 * Holds only the books list, which is null until set.
 */
package com.belvolio.bean;

import java.util.List;

/**
 * 本地缓存(jsondata)中的 content 部分:已下载的书本列表
 */
public class CatchBookContentBean {
	private List<BookBean> books;

	public List<BookBean> getBooks() {
		return books;
	}

	public void setBooks(List<BookBean> books) {
		this.books = books;
	}
}
