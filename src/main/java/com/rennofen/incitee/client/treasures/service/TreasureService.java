/*
 * Contract for reading and changing treasures: paged search by criteria, lookup by id, a shop's
 * treasures and its owned ones, deletion and reporting. Every method reports failure by throwing
 * ServiceException.
 */
package com.rennofen.incitee.client.treasures.service;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.test.model.Report;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

public interface TreasureService {

    public List<Treasure> fetchTreasures(List<Criterion> criteria, int page, int pageSize) throws ServiceException;

    public Treasure fetchTreasureById(String treasureId) throws ServiceException;

    public List<Treasure> retrieveShopTreasures(Shop shop) throws ServiceException;

    public List<Treasure> retrieveOwnedShopTreasures(Shop shop) throws ServiceException;

    public int delete(Treasure treasure) throws ServiceException;

    public int inform(Report report) throws ServiceException;
}
