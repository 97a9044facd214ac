/*
 * Declares six upload operations, for images returning a string and for treasure records returning
 * a boolean, each in plain, modify and copy forms, any of which may throw DAOException.
 */
package com.rennofen.incitee.client.treasures.dao;

import android.graphics.Bitmap;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.test.model.Treasure;

public interface TreasureUploadDAO {
	String uploadImage(String path, Bitmap image) throws DAOException;

	boolean uploadTreasure(Treasure treasure) throws DAOException;

	String uploadImageModify(String path, Bitmap image) throws DAOException;

	boolean uploadTreasureModify(Treasure treasure) throws DAOException;

	String uploadImageCopy(String path, Bitmap image) throws DAOException;

	boolean uploadTreasureCopy(Treasure treasure) throws DAOException;
}
