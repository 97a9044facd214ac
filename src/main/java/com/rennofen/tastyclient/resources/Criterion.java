/*
 * One filter condition for a list query: a field name, an operator, and either a single value or,
 * for IN, a list of values. ResourceUtils turns it into query parameters.
 */
package com.rennofen.tastyclient.resources;

import java.util.List;

public class Criterion {
	private String name;
	private String value;
	private OPERATOR operator;
	private List<String> valueList;
	
	public Criterion(String name, String value){
		this.name = name;
		this.value = value;
		operator = OPERATOR.DEFAULT;
	}
	
	public Criterion(String name, OPERATOR operator, String value){
		this.name = name;
		this.value = value;
		this.operator = operator;
	}
	
	/**
	 * Leaves value null, which suits IN, since ResourceUtils reads only the list for that
	 * operator.
	 */
	public Criterion(String name, OPERATOR operator, List<String> valueList){
		this.name = name;
		this.operator = operator;
		this.valueList = valueList;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public List<String> getValueList() {
		return valueList;
	}

	public void setValueList(List<String> valueList) {
		this.valueList = valueList;
	}

	public OPERATOR getOperator() {
		return operator;
	}

	public void setOperator(OPERATOR operator) {
		this.operator = operator;
	}

	/**
	 * toString gives the text written between name and value, including "=", so name "age", GTE
	 * and "30" encode as "age__gte=30".
	 */
	public enum OPERATOR {
		
		DEFAULT ("="),
		EXACT ("__exact="),
		IN ("__in="),
		LT ("__lt="),
		LTE ("__lte="),
		GT ("__gt="),
		GTE ("__gte=");
		
		private String prefix;
		
		
		private OPERATOR(String prefix) {
			this.prefix = prefix;
		}
		
		@Override
		public String toString() {
			return prefix;
		}
		
		
	}

}
