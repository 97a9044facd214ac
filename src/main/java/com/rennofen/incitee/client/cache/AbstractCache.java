/*
 * Abstract base for key-value caches: subclasses supply the lookup, save, delete and emptiness
 * operations, and init stores the Android context they share.
 */
package com.rennofen.incitee.client.cache;

import android.content.Context;

public abstract class AbstractCache<K,V> {
	
	protected int cacheSize = 0;
	protected Context context;
	
	public void init(Context context) {
		this.context = context;
	}
	
	public abstract boolean isEmpty();
	public abstract boolean hasElement(K key);
	public abstract void saveElement(K key, V value);
	public abstract V retrieveElement(K key);
	public abstract boolean deleteElement(K key);

}
