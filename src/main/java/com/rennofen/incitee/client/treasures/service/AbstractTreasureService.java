/*
 * Base for treasure services, holding the Android context given at construction for subclasses in
 * this package.
 */
package com.rennofen.incitee.client.treasures.service;

import android.content.Context;

public abstract class AbstractTreasureService implements TreasureService {

    Context context;

    public AbstractTreasureService(Context context) {
        this.context = context;
    }
}
