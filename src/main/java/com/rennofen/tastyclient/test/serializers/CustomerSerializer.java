/*
 * Converts Customer objects to and from JSON using the CustomerScheme keys id and name. Unlike the
 * other serializers here, it writes with JSONObject.put directly and omits the id key when the id
 * is null.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Customer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSerializer extends AbstractJSONSerializer<Customer> {

	@Override
	protected Customer parseEntity(JSONObject jsonObject) {
		Customer s = new Customer();
		try {
			s.setId(getEntityId(jsonObject, CustomerScheme.ID.toString()));
			s.setName(getString(jsonObject, CustomerScheme.NAME.toString()));
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}
	
	@Override
	protected JSONObject serializeEntity(Customer o) {
		JSONObject jso = new JSONObject();
		try {
			// The id is put only when it is non-null, so a new customer produces JSON with a name
			// alone.
			if(o.getId()!=null&&o.getId()!=null){
				jso.put(CustomerScheme.ID.toString(),o.getId());
			}
			// In org.json, put with a null value removes the key, so a null name leaves no name
			// key.
			jso.put(CustomerScheme.NAME.toString(), o.getName());
			return jso;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}


	/**
	 * Package-private, unlike the other scheme enums, so these keys are visible only inside this
	 * package.
	 */
	enum CustomerScheme {
		ID("id"), NAME("name");

		private String name;

		private CustomerScheme(String propertyName) {
			name = propertyName;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
