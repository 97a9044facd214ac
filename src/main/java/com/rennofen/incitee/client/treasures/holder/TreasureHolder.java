package com.rennofen.incitee.client.treasures.holder;

import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

/**
 * This holder must define a simple interface
 * that defines some basic operation over
 * treasures collections
 */
public interface TreasureHolder {

    int removeTreasures(List<Treasure> treasureList);

    boolean hasTreasure(Treasure treasure);

    boolean markAllTreasuresAsOld();

    List<Treasure> getTreasures();

    void clear();

    int addTreasures(List<Treasure> treasureList);

    /**
     * In SQLiteTreasureHolderImpl, this and sortTreasures change the passed list in place and
     * return it.
     */
    List<Treasure> recalculateDistances(List<Treasure> treasureList);

    List<Treasure> sortTreasures(List<Treasure> treasures);


}
