/*
 * Mutable holder pairing the treasure to upload with a bitmap of its image, handed to the treasure
 * operations as input; both fields start null, and the operations check them.
 */
package com.rennofen.incitee.client.treasures.operation.model;

import android.graphics.Bitmap;

import com.rennofen.tastyclient.test.model.Treasure;

public class UploadInput {

    private Treasure treasure;
    private Bitmap treasureImage;

    public Treasure getTreasure() {
        return treasure;
    }

    public void setTreasure(Treasure treasure) {
        this.treasure = treasure;
    }

    public Bitmap getTreasureImage() {
        return treasureImage;
    }

    public void setTreasureImage(Bitmap treasureImage) {
        this.treasureImage = treasureImage;
    }
}
