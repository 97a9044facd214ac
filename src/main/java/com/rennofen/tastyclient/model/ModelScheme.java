package com.rennofen.tastyclient.model;

/**
 * Used to obtain the description of a model.
 *
 */

public interface ModelScheme {
    
    /**
     * Get the property value 
     * @param fieldName
     * @return
     */
    public String getPropertyValue(String fieldName);

}
