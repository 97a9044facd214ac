/*
 * Criterion on a field of a related resource: relationField and "__" are written before the
 * property name, so "user", "name", EXACT and "bob" encode as "user__name__exact=bob".
 */
package com.rennofen.tastyclient.resources;

import java.util.List;

public class RelationCriterion extends Criterion {
	
	private String relationField;
	

	public RelationCriterion(String relationField, String property,OPERATOR operator, String value) {
		super(property, operator, value);
		this.relationField = relationField;
	}
	
	public RelationCriterion(String relationField, String property,OPERATOR operator, List<String> valueList) {
		super(property, operator, valueList);
		this.relationField = relationField;
	}

	public String getRelationField() {
		return relationField;
	}

	public void setRelationField(String relationField) {
		this.relationField = relationField;
	}
	
	

}
