/*
 * Empty marker interface for user session types.
 */
package com.rennofen.tastyclient.security;

public interface UserSession {

}
