/*
 * Mutable list query holding paging values and an ordered list of filter criteria. Criteria keep
 * the order in which they were added.
 */
package com.rennofen.tastyclient.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging and filter criteria of a list query. ResourceUtils encodes it as
 * "limit=pagesize&offset=offset" followed by the criteria.
 */
public class QueryDefinition {

	private int pagesize;
	private int offset;
	private List<Criterion> criteria = new ArrayList<Criterion>();

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public List<Criterion> getCriteria() {
		return criteria;
	}

	/**
	 * This may install null or a list shared with the caller; addCriteria then writes into that
	 * same list.
	 */
	public void setCriteria(List<Criterion> criteria) {
		this.criteria = criteria;
	}

	public void addCriteria(Criterion criterion) {
		// Recreates the list when setCriteria(null) removed it, so adding never throws on a
		// cleared query.
		if (criteria == null) {
			criteria = new ArrayList<Criterion>();
		}
		criteria.add(criterion);
	}
}
