/*
 * Tells the connection layer that every URI needs securing and supplies the shared SessionHolder
 * instance to do it.
 */
package com.rennofen.incitee.client.tastyclient;

import com.rennofen.tastyclient.connection.RequestSecurizer;
import com.rennofen.tastyclient.connection.SecurityRules;
import com.rennofen.tastyclient.security.SessionHolder;

/**
 * Implementation of the {@link com.rennofen.tastyclient.connection.SecurityRules}
 *
 */
public class SecurityRulesImpl implements SecurityRules {


    public SecurityRulesImpl(){
        super();
    }

    @Override
    public boolean needsSecurity(String uri) {
        // The uri is ignored, so no endpoint is sent unsecured.
        return true; // all endpoints need security
    }

    @Override
    public RequestSecurizer getSecurizer(String uri) {
        return SessionHolder.instance();
    }
}
