package com.rennofen.incitee.client.operation;

import com.rennofen.incitee.client.security.ThreeSureSecurityException;

/**
 * Represents a self-encapsulated unit of action that does something
 * 
 * 
 *
 * @param <K> Type of the Operation input
 * @param <V> Type of the Operation output
 */
public interface Operation<K, V> {
	
	public K getInput();
	
	/**
	 * Must be called before execute, which reads the input when it runs.
	 */
	public void setInput(K input);
	
	/**
	 * Runs the unit using the current input.
	 */
	public V execute() throws OperationException, ThreeSureSecurityException;

}
