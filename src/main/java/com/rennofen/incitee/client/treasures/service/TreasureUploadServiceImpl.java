/*
 * Validates treasures and forwards uploads to a REST-backed upload DAO built in the constructor.
 * checkTreasure gathers localized messages instead of throwing, so one call reports every problem
 * found. The six upload methods share one shape: log, call the DAO method of the same name, return
 * its result unchanged, and turn a DAOException into a ServiceException. The upload operation
 * sends the image first so that the treasure can carry the returned address.
 */
package com.rennofen.incitee.client.treasures.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.treasures.dao.TreasureUploadDAO;
import com.rennofen.incitee.client.treasures.dao.TreasureUploadDAORest;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasureUploadServiceImpl extends AbstractTreasureUploadService implements TreasureUploadService {

    private final TreasureUploadDAO treasureUploadDAO;

    public TreasureUploadServiceImpl(Context context) {
        super(context);
        treasureUploadDAO = new TreasureUploadDAORest(context);
    }

    @Override
    public List<String> checkTreasure(Treasure treasure) {

        List<String> output = new ArrayList<String>();
        // Read once, so the past-expiry check compares against the moment of the call.
        Date now = new Date();

        if(treasure.getShop() == null) {
            output.add(context.getString(R.string.captureErrorShop));
        }
        // Only null and the empty string fail here; a title made of spaces passes. The description
        // check that follows uses the same rule.
        if(treasure.getShortTitle() == null || "".equals(treasure.getShortTitle())) {
            output.add(context.getString(R.string.captureErrorTitle));
        }
        if(treasure.getShortDescription() == null || "".equals(treasure.getShortDescription())) {
            output.add(context.getString(R.string.captureErrorDescription));
        }
        if(treasure.getPromo() == null) {
            output.add(context.getString(R.string.captureErrorPromo));
        }
        // With both dates set, only their order matters: publishing in 5 days with expiration in 2
        // days is rejected, while an expiration already past still passes if it follows
        // publishing. Because before is strict, equal dates pass.
        if(treasure.getPublishingDate() != null  && treasure.getExpirationDate() != null){
            if(treasure.getExpirationDate().before(treasure.getPublishingDate())) {
                output.add(context.getString(R.string.captureErrorExpirationBeforePublishing));
            }
        }else{
            if(treasure.getExpirationDate() != null  && treasure.getExpirationDate().before(now)) {
                output.add(context.getString(R.string.captureErrorExpirationBeforeNow));
            }
        }

        return output;
    }

    @Override
    public String uploadImage(String treasureId, Bitmap bitmap) throws ServiceException {

        String output = null;

        Log.d("TreasureUploadServiceImpl.uploadImage", "init");

        try {
            output = treasureUploadDAO.uploadImage(treasureId, bitmap);
        } catch (DAOException daoe) {
            Log.e("TreasureUploadServiceImpl.uploadImage","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureUploadServiceImpl.uploadImage", "end");

        return output;
    }

    @Override
    public boolean uploadTreasure(Treasure treasure) throws ServiceException {

        boolean output = false;

        Log.d("TreasureUploadServiceImpl.uploadTreasure", "init");

        try {
            output = treasureUploadDAO.uploadTreasure(treasure);
        } catch (DAOException daoe) {
            Log.e("TreasureUploadServiceImpl.uploadTreasure","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureUploadServiceImpl.uploadTreasure", "end");

        return output;
    }

    @Override
    public String uploadImageModify(String treasureId, Bitmap bitmap) throws ServiceException {

        String output = null;

        Log.d("TreasureUploadServiceImpl.uploadImageModify", "init");

        try {
            output = treasureUploadDAO.uploadImageModify(treasureId, bitmap);
        } catch (DAOException daoe) {
            Log.e("TreasureUploadServiceImpl.uploadImageModify","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureUploadServiceImpl.uploadImageModify", "end");
        return output;
    }

    @Override
    public boolean uploadTreasureModify(Treasure treasure) throws ServiceException {
        boolean output = false;

        Log.d("TreasureUploadServiceImpl.uploadTreasureModify", "init");

        try {
            output = treasureUploadDAO.uploadTreasureModify(treasure);
        } catch (DAOException daoe) {
            Log.e("TreasureUploadServiceImpl.uploadTreasureModify","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureUploadServiceImpl.uploadTreasureModify", "end");

        return output;
    }

    @Override
    public String uploadImageCopy(String treasureId, Bitmap bitmap) throws ServiceException {
        String output = null;

        Log.d("TreasureUploadServiceImpl.uploadImageCopy", "init");

        try {
            output = treasureUploadDAO.uploadImageCopy(treasureId, bitmap);
        } catch (DAOException daoe) {
            Log.e("TreasureUploadServiceImpl.uploadImageCopy","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureUploadServiceImpl.uploadImageCopy", "end");

        return output;
    }

    @Override
    public boolean uploadTreasureCopy(Treasure treasure) throws ServiceException {
        boolean output = false;

        Log.d("TreasureUploadServiceImpl.uploadTreasureCopy", "init");

        try {
            output = treasureUploadDAO.uploadTreasureCopy(treasure);
        } catch (DAOException daoe) {
            Log.e("TreasureUploadServiceImpl.uploadTreasureCopy","Error " + daoe.getMessage());
            throw new ServiceException(daoe);
        }

        Log.d("TreasureUploadServiceImpl.uploadTreasureCopy", "end");

        return output;
    }
}
