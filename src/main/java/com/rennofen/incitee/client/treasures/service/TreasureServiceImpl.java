/*
 * Implements the treasure service over a REST-backed treasure DAO created in the constructor. Each
 * method logs its start, returns early for a null argument where it checks one, calls the matching
 * DAO method and returns its value unchanged. A DAOException is logged and rethrown wrapped in a
 * ServiceException, so callers handle only the service-level exception.
 */
package com.rennofen.incitee.client.treasures.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.treasures.dao.TreasureDAO;
import com.rennofen.incitee.client.treasures.dao.TreasureDAORest;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.test.model.Report;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.List;

public class TreasureServiceImpl extends AbstractTreasureService implements TreasureService {

    private final TreasureDAO treasureDAO;
    private final LocationService locationService;

    /**
     * Each instance builds its own DAO and location service from the given context, so creating a
     * service per call gives fresh instances each time.
     */
    public TreasureServiceImpl(Context context) {
        super(context);
        treasureDAO = new TreasureDAORest(context);
        locationService = new LocationServiceImpl(context);
    }

    @Override
    public List<Treasure> fetchTreasures(List<Criterion> criteria, int page, int pageSize) throws ServiceException {
        List<Treasure> output = new ArrayList<Treasure>();

        Log.d("TreasureServiceImpl.fetchTreasures", "init");

        if(criteria == null) {
            return output;
        }

        try {
            output = treasureDAO.retrieveTreasures(criteria, page, pageSize);
        } catch (DAOException daoe) {
            Log.e("TreasureServiceImpl.fetchTreasures","Error " + daoe.getMessage());
            // The failure is logged and rethrown rather than swallowed, so a failed fetch reaches
            // the caller as an exception, not as an empty list.
            throw new ServiceException(daoe);
        }

        Log.d("TreasureServiceImpl.fetchTreasures", "end");

        return output;
    }

    @Override
    public Treasure fetchTreasureById(String treasureId) throws ServiceException {
        Treasure output = null;

        Log.d("TreasureServiceImpl.fetchTreasureById", "init");

        if(treasureId == null) {
            return output;
        }

        try {
            output = treasureDAO.retrieveTreasureById(treasureId);
        } catch (DAOException daoe) {
            Log.e("TreasureServiceImpl.fetchTreasureById","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureServiceImpl.fetchTreasureById", "end");

        return output;
    }

    @Override
    public List<Treasure> retrieveShopTreasures(Shop shop) throws ServiceException {
        List<Treasure> output = new ArrayList<Treasure>();

        Log.d("TreasureServiceImpl.retrieveShop", "init");

        if(shop == null) {
            return output;
        }

        try {
            output = treasureDAO.retrieveShopTreasures(shop);
        } catch (DAOException daoe) {
            Log.e("TreasureServiceImpl.retrieveShop","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureServiceImpl.retrieveShop", "end");

        return output;
    }

    @Override
    public List<Treasure> retrieveOwnedShopTreasures(Shop shop) throws ServiceException {
        List<Treasure> output = new ArrayList<Treasure>();

        Log.d("TreasureServiceImpl.retrieveOwnedShopTreasures", "init");

        if(shop == null) {
            return output;
        }

        try {
            output = treasureDAO.retrieveOwnedShopTreasures(shop);
        } catch (DAOException daoe) {
            Log.e("TreasureServiceImpl.retrieveOwnedShopTreasures","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureServiceImpl.retrieveOwnedShopTreasures", "end");

        return output;
    }

    @Override
    public int delete(Treasure treasure) throws ServiceException {

        int output = 0;

        Log.d("TreasureServiceImpl.delete", "init");

        try {
            output = treasureDAO.delete(treasure);
        } catch (DAOException daoe) {
            Log.e("TreasureServiceImpl.delete","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureServiceImpl.delete", "end");

        return output;
    }

    @Override
    public int inform(Report report) throws ServiceException {
        int output = 0;

        Log.d("TreasureServiceImpl.inform", "init");

        try {
            output = treasureDAO.inform(report);
        } catch (DAOException daoe) {
            Log.e("TreasureServiceImpl.inform","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureServiceImpl.inform", "end");

        return output;
    }
}
