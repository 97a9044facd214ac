/*
 * Exposes a single shared holder over the walked-treasure database. It is created on the first
 * getInstance call, using that call's Context. Later calls return the same object and ignore
 * whatever context they pass.
 */
package com.rennofen.incitee.client.treasures.holder;

import android.content.Context;
import android.util.Log;

public class WalkedTreasureHolderImpl extends SQLiteTreasureHolderImpl implements TreasureHolder {

    private static TreasureHolder instance = null;

    private WalkedTreasureHolderImpl(Context context) {
        super(context);
    }

    public static TreasureHolder getInstance(Context context) {
        Log.d("WalkedTreasureHolderImpl.getInstance", "init");
        if(instance == null) {
            instance = new WalkedTreasureHolderImpl(context);
        }

        Log.d("WalkedTreasureHolderImpl.getInstance", "end");
        return instance;
    }
}
