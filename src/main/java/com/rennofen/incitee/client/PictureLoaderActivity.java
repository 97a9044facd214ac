package com.rennofen.incitee.client;

/**
 *
 * Implemented by activities that can start the picture activity.
 *
 */
public interface PictureLoaderActivity {

    /**
     * Callers only need this interface to open the picture screen, not the concrete activity
     * class.
     */
    public void startPictureActivity();
}
