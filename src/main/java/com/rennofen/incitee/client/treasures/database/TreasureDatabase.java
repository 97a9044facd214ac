package com.rennofen.incitee.client.treasures.database;

import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

/**
 * Store of treasures keyed by treasure id. Each stored treasure carries a new/old flag:
 * markAllTreasuresAsOld clears it, and retrieveAllTreasures returns only the rows where it is
 * still set.
 */
public interface TreasureDatabase {

    /**
     * Not read by the code below.
     */
    String WALKED = "com.rennofen.treasures.walked";

    /**
     * Adds treasures into the database.
     * @param treasures List of the treasures to add.
     * @return Number of treasures added into the database.
     */
    int addTreasures(List<Treasure> treasures);

    /**
     * Deletes a list of treasures from the db.
     * @param treasures List of the tresures to delete.
     * @return Number of treasures deleted.
     */
    int deleteTreasures(List<Treasure> treasures);

    /**
     * Updates the db treasures from the List.
     * @param treasures List of the "new" treasures.
     * @return False.
     */
    boolean updateTreasures(List<Treasure> treasures);

    /**
     * Checks if the db has a specific treasure.
     * @param treasure Treasure to check if inside db.
     * @return True if the treasure is into the database, false otherwise.
     */
    boolean hasTreasure(Treasure treasure);

    /**
     * Deletes all entries from the database to have a fresh one.
     * @return True if cleanDatabase worked as expected, false otherwise
     */
    boolean cleanDatabase();

    /**
     * Sets all the new treasures (isNew = 1) as an old treasure (isNew = 0).
     * @return True if there has been no error, false otherwise.
     */
    boolean markAllTreasuresAsOld();

    /**
     * Gets all treasures in the database marked as new.
     * @return New treasures.
     */
    List<Treasure> retrieveAllTreasures();
}
