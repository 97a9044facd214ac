package com.rennofen.incitee.client.operation;

import android.content.Context;

import com.rennofen.incitee.client.security.ThreeSureSecurityException;

/**
 * {@link Operation} interface default skeleton
 * implementation for the OOP hierarchy
 * 
 *
 * @param <K> Type of the Operation input
 * @param <V> Type of the Operation output
 */
public abstract class AbstractOperation<K, V> implements Operation<K, V> {

	/**
	 * Null until setInput is called, so subclasses must handle a missing input in execute.
	 */
	protected K input;
	
	protected Context context;
	
	/**
	 * Subclasses use this context to build their services.
	 */
	public AbstractOperation(Context context)
	{
		this.context=context;
	}
	
	@Override
	public K getInput() {
		return this.input;
	}

	@Override
	public void setInput(K input) {
		this.input=input;

	}

	@Override
	public abstract V execute() throws OperationException, ThreeSureSecurityException;

	
}
