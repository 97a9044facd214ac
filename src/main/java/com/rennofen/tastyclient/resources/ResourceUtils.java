/*
 * Encodes a QueryDefinition as a query string: paging first, then one "&name=value" parameter per
 * criterion, or one per value for IN. The result has no leading "?", which the caller adds.
 */
package com.rennofen.tastyclient.resources;

import java.util.List;

public class ResourceUtils {
	private static final String AMPERSAND = "&";
	private static final String TWO_UNDERSCORES = "__";

	public static String encodeQueryDefinition(QueryDefinition query) {
		StringBuffer stb = new StringBuffer("");
		if (query != null) {
			
			int limit = query.getPagesize();
			int offset = query.getOffset();
			// Paging is always written when a query is given, e.g. "limit=20&offset=40"; a null
			// query gives an empty string.
			stb.append("limit="+limit+"&offset="+offset);
			encodeQueryCriteria(stb, query);
		}
		return stb.toString();
	}
	
	private static void encodeQueryCriteria(StringBuffer stb, QueryDefinition query){
		List<Criterion> lst = query.getCriteria();
		if (lst == null || lst.size() == 0 ) {
			return;
		}
		for (Criterion c : lst) {
			Criterion.OPERATOR op = c.getOperator();
			if (op != Criterion.OPERATOR.IN) {
				stb.append(AMPERSAND);
				if (c instanceof RelationCriterion) {
					stb.append(((RelationCriterion)c).getRelationField() + TWO_UNDERSCORES);
				} 
				stb.append(c.getName());
				stb.append(op);
				stb.append(c.getValue());
			} else {
				// IN expands to repeated parameters: name "id" with values ["1","2"] gives
				// "&id__in=1&id__in=2". An IN criterion without values throws the unchecked
				// IllegalArgumentException.
				List<String> valueList = c.getValueList();
				if (valueList == null || valueList.size() == 0) {
					throw new IllegalArgumentException("No values found to apply IN operator");
				}
				
				//One parameter per value of the IN operator
				for (String v : valueList) {
					stb.append(AMPERSAND);
					if (c instanceof RelationCriterion) {
						stb.append(((RelationCriterion)c).getRelationField() + TWO_UNDERSCORES);
					} 
					stb.append(c.getName());
					stb.append(op);
					stb.append(v);
				}
			}
		}
	}
}
