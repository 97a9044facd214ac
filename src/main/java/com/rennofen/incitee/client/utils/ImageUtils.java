package com.rennofen.incitee.client.utils;

import android.graphics.Bitmap;

/**
 * Provides methods for image manipulation tasks.
 */
public class ImageUtils {

	/**
	 * Receives a Bitmap and a new resolution and returns a scaled copy.
	 * 
	 * @param input Bitmap to be resized.
	 * @param newWidth New width to scale.
	 * @param newHeight New height to scale.
	 * @return New bitmap with the new size, or null if the input is null or a dimension is 0.
	 */
	public static Bitmap resizeBitmap(Bitmap input, int newWidth, int newHeight) {
		Bitmap output = null;
		// Only zero is filtered here, so a negative size still reaches createScaledBitmap.
		// Filtering is off, so scaling samples the nearest pixel.
		if (input != null && newWidth != 0 && newHeight != 0) {
			output = Bitmap.createScaledBitmap(input, newWidth, newHeight, false);
		}
		return output;
	}

	/**
	 * Calculates the new dimensions the image should have in order to keep its proportions.
	 * The smaller dimension is set to its bound and the other one follows the aspect ratio.
	 *  
	 * @param actualWidth Current width of the image.
	 * @param actualHeight Current height of the image.
	 * @param boundWidth Bound for the width.
	 * @param boundHeight Bound for the height.
	 * @return int[0] New width to be set, int[1] New height to be set.
	 */
	public static int[] calculateNewDimensions(int actualWidth, int actualHeight, int boundWidth, int boundHeight) {
		int[] output = new int[2];
		
		// With a zero current dimension both entries stay 0, which resizeBitmap treats as no
		// resize and returns null.
		if (actualWidth != 0 && actualHeight != 0) {
			double aspectRatio = (double) actualWidth / actualHeight;

			// Square images take this branch, so only boundHeight is used. Example: 400x200 with
			// boundHeight 100 has aspect 2.0 and gives 200x100. Portrait 200x400 with boundWidth
			// 100 has aspect 0.5 and gives 100x200. The casts truncate any fraction.
			if (actualWidth >= actualHeight) {
				//Height is the dimension that will be at its bound
				output[1] = boundHeight;
				//Width is adjusted according to the new height and the aspectRatio
				output[0] = (int) (boundHeight * aspectRatio);
			} else {
				//Width is the dimension that will be at its bound
				output[0] = boundWidth;
				//Height is adjusted according to the new width and the aspectRatio
				output[1] = (int) (boundWidth / aspectRatio);
			}
		}
		
		return output;
	}

	/**
	 * Crops the bitmap so that it becomes squared. Center of the image is kept
	 * and maximum square is determined using the minimum dimension.
	 * 
	 * @param bitmap Bitmap to crop.
	 * @return Bitmap cropped.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if (bitmap != null) {
			if (bitmap.getHeight() > bitmap.getWidth()) {
				// Example: 300x501 gives top offset 250 - 150 = 100 and a 300x300 square. That
				// leaves 100 rows above it and 101 below, because integer division rounds the
				// centre down.
				output = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(),
						bitmap.getWidth());
			}
			else {
				// Square bitmaps land here with both offsets 0, so the whole bitmap is copied.
				output = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(),
						bitmap.getHeight());
			}
		}
		
		return output;
	}

}
