package com.rennofen.incitee.client.treasures.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.test.model.Report;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

/**
 * Data access for treasures, the shops they belong to, and reports about them. Every operation
 * reports backend failures as DAOException. The int results of delete and inform are status codes
 * whose values are set by the implementation. Both shop queries take the same Shop argument but
 * may filter on it differently.
 */
public interface TreasureDAO {
	/**
	 * Retrieves a list of treasures as specified by the criteria parameter.
	 * 
	 * @param criteria
	 *            criteria while search over the treasures
	 * @param offset
	 *            the offset of the query to execute
	 * @param pagesize
	 *            the size of the query to execute
	 * @return List of treasures
	 * @throws DAOException
	 */
	List<Treasure> retrieveTreasures(List<Criterion> criteria, int offset,
			int pagesize) throws DAOException;

	/**
	 * Retrieves a treasure by its id.
	 * 
	 * @param id
	 *            id of the treasure
	 * @return Treasure
	 * @throws DAOException
	 */
	Treasure retrieveTreasureById(String id) throws DAOException;

	/**
	 * Removes a treasure
	 * 
	 * @param treasure
	 *            treasure to delete
	 * @return an integer with the delete
	 * @throws DAOException
	 */
	int delete(Treasure treasure) throws DAOException;

	/**
	 * Sends a report
	 * 
	 * @param report
	 *            report to inform
	 * @return an integer with the inform result
	 * @throws DAOException
	 */
	int inform(Report report) throws DAOException;

	/**
	 * Retrieves the list of treasures associated to a shop.
	 * 
	 * @param shop
	 *            the shop where we are searching the associated treasures to it
	 * @return a list of treasures
	 * @throws DAOException
	 */
	List<Treasure> retrieveShopTreasures(Shop shop) throws DAOException;
	
	/**
	 * Retrieves the list of treasures associated to a shop.
	 * 
	 * @param shop
	 *            the shop where we are searching the associated treasures to it
	 * @return a list of treasures
	 * @throws DAOException
	 */
	List<Treasure> retrieveOwnedShopTreasures(Shop shop) throws DAOException;
}
