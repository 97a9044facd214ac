/*
 * Mutable input for a treasure search, holding criteria plus paging. The criteria list is created
 * once and never replaced, so criteria added by one operation stay visible to every later holder
 * of this object. Offset and page size start at 0 until set.
 */
package com.rennofen.incitee.client.treasures.operation.model;

import com.rennofen.tastyclient.resources.Criterion;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the criteria and the page (offset and page size) of a treasure search. getCriteria
 * returns the live list, which the search operations extend in place.
 */
public class SearchInput {

    private final List<Criterion> criteria = new ArrayList<Criterion>();
    private int offset;
    private int pagesize;

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public void addCriterion(Criterion criterion) {
        criteria.add(criterion);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }
}
