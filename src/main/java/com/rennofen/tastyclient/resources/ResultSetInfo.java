/*
 * Mutable holder for the paging metadata of a list response: page size, offset, total count,
 * current page and the links to the next and previous pages. The values are set only through
 * setters.
 */
package com.rennofen.tastyclient.resources;

/**
 * Pagination data ("meta" block) of a list response.
 */
public class ResultSetInfo {

	private int limit;
	private int offset;
	private int total_count;
	private int current_page;
	/**
	 * The next and previous links are strings, which stay null when not set.
	 */
	private String next;
	private String previous;

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public void setCurrent_page(int current_page) {
		this.current_page = current_page;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public void setPrevious(String previous) {
		this.previous = previous;
	}
}
