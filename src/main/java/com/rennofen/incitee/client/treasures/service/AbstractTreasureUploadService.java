/*
 * Base for upload services: keeps the Android context, which the implementation's checkTreasure
 * uses to load message strings, and redeclares the image and treasure uploads as abstract for
 * subclasses to supply.
 */
package com.rennofen.incitee.client.treasures.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Treasure;

public abstract class AbstractTreasureUploadService implements TreasureUploadService {

    Context context;

    public AbstractTreasureUploadService(Context context) {
        this.context = context;
    }

    @Override
    public abstract boolean uploadTreasure(Treasure treasure) throws ServiceException;

    @Override
    public abstract String uploadImage(String treasureId, Bitmap bitmap) throws ServiceException;

}
