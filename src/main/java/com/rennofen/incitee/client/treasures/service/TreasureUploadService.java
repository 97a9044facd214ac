/*
 * Contract for validating treasures and uploading them with their images, in three variants:
 * plain, modify and copy. checkTreasure returns a list of error messages, empty when valid. Each
 * image upload returns a string that the operations store as the treasure's icon URL.
 */
package com.rennofen.incitee.client.treasures.service;

import android.graphics.Bitmap;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

public interface TreasureUploadService {
    List<String> checkTreasure(Treasure treasure);

    boolean uploadTreasure(Treasure treasure) throws ServiceException;

    String uploadImage(String treasureId, Bitmap bitmap) throws ServiceException;

    boolean uploadTreasureModify(Treasure treasure) throws ServiceException;

    String uploadImageModify(String treasureId, Bitmap bitmap) throws ServiceException;

    boolean uploadTreasureCopy(Treasure treasure) throws ServiceException;

    String uploadImageCopy(String treasureId, Bitmap bitmap) throws ServiceException;
}
