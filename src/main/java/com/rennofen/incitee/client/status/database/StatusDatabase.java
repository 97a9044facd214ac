package com.rennofen.incitee.client.status.database;

/**
 * An interface that accedes to the persistence layer (sqLite) in order to retrieve customer status
 * information.
 *
 */
public interface StatusDatabase {

    /**
     * Constant that indicates the attribute name that holds the number of unread notifications
     */
    public static final String NUM_UNREAD_NOTIFICATIONS = "NUM_UNREAD_NOTIFICATIONS";

	/**
     * Adds a new value if the attribute does not exist yet.
     *
     * @param attribute
     * @param value
     * @return the row id returned by the insertion, 0 if nothing was inserted.
     */
	int addValue(final String attribute, final String value);

    /**
     * Adds a new value if it does not exists. If it does, then it replaces it.
     *
     * @param attribute
     * @param value
     * @return the row id returned by the insertion, 0 if nothing was inserted.
     */
    int addOrReplaceValue(final String attribute, final String value);

   /**
     * Retrieves the value stored for the given attribute.
     *
     * @param attribute Attribute of the value to be queried
     *
     * @return value
    */
    String queryValue(final String attribute);

	/**
     * Removes a value.
     *
     * @param attribute
     * @return the number of removed rows.
     */
	int removeValue(final String attribute);

    /**
     * Method that checks if a given attribute exists.
     *
     * @param attribute Attribute to search
     * @return True if the attribute exists, false in other case.
     */
    boolean hasAttribute(String attribute);
}
