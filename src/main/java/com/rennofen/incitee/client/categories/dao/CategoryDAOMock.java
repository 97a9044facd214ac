/*
 * Supplies a fixed, in-memory list of fifteen categories through the CategoryDAO contract, so code
 * that needs categories can run without a server or database. The list is rebuilt on every call
 * and nothing is cached or shared between calls.
 */
package com.rennofen.incitee.client.categories.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.test.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAOMock implements CategoryDAO {
	

	@Override
	public List<Category> fetchCategories() throws DAOException {
		// The declared DAOException is never thrown here.
		return getHarcodedCategories();
	}

	/**
	 * Ids are the strings "1" to "15" in list order, so the element at index i has id i+1; for
	 * example index 0 is "Academias" with id "1".
	 */
	private List<Category> getHarcodedCategories() {
		List<Category> output = new ArrayList<Category>();
		// One variable is reused, but each block assigns a fresh Category before adding it, so
		// every list element is a distinct object.
		Category category;
		
		category = new Category();
		category.setId(new EntityId("1"));
		category.setName("Academias");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("2"));
		category.setName("Alimentación");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("3"));
		category.setName("Café y copas");
		output.add(category);

		category = new Category();
		category.setId(new EntityId("4"));
		category.setName("Comida y restauración");
		output.add(category);

		category = new Category();
		category.setId(new EntityId("5"));
		category.setName("Compras");
		output.add(category);

		category = new Category();
		category.setId(new EntityId("6"));
		category.setName("Deportes");
		output.add(category);

		category = new Category();
		category.setId(new EntityId("7"));
		category.setName("Empleo");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("8"));
		category.setName("Hobbies");
		output.add(category);

		category = new Category();
		category.setId(new EntityId("9"));
		category.setName("Hogar");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("10"));
		category.setName("Hoteles");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("11"));
		category.setName("Moda");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("12"));
		category.setName("Ocio y cultura");
		output.add(category);

		category = new Category();
		category.setId(new EntityId("13"));
		category.setName("Salud y belleza");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("14"));
		category.setName("Tecnología");
		output.add(category);
		
		category = new Category();
		category.setId(new EntityId("15"));
		category.setName("Vehículos y accesorios");
		output.add(category);
		
		// A new ArrayList on each call, so callers may add to or remove from it without affecting
		// later calls.
		return output;
	}
}
