/*
 * Extends HashMap into a size-bounded cache of Closeable values, keeping keys in a linked list
 * ordered from least to most recently used. Both get and put move the key to the tail of that
 * list. When a put pushes the size above the maximum, the head key is removed. Every path through
 * remove or clear closes the removed values and logs any IOException.
 */
package com.lorsalix.android.queeryme;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A simple cache that keeps a maximum number of elements.  When the elements are
 * removed they are closed.
 */
public class ResourceManager<K,T extends Closeable> extends HashMap<K,T> {

	private static final long serialVersionUID = 799603214279473635L;
	private int mMax;
	private List<K> mQueue = new LinkedList<K>();
	
	public ResourceManager(int max) {
		super();
		mMax = max;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (size() > 0) {
			clear();
		}
		super.finalize();
	}

	@Override
	public void clear() {
		// Each value is closed and its key dropped from the queue before the map itself is
		// emptied.
		Iterator<Map.Entry<K,T>> it = entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<K,T> e = it.next();
			mQueue.remove(e.getKey());
			close(e.getValue());
		}
		super.clear();
	}

	@Override
	public T remove(Object key) {
		T retval = super.remove(key);
		if (retval != null) {
			mQueue.remove(key);
			close(retval);
		}
		return retval;
	}

	@Override
	public T put(K key, T value) {
		T retval = super.put(key, value);
		mQueue.remove(key);
		mQueue.add(key);
		// With max 2: put a, put b, get a, put c leaves the queue as [b, a, c] at size 3. So b is
		// evicted and its value is closed.
		if (size() > mMax) {
			// Evict the least recently used key
			remove(mQueue.get(0));
		}
		return retval;
	}

	@Override
	public T get(Object key) {
		K theKey = (K)key; 
		T retval = super.get(key);
		if (retval != null) {
			mQueue.remove(theKey);
			mQueue.add(theKey);
		}
		return retval;
	}

	private void close(T v) {
		try {
			v.close(); 
		} catch (IOException e) {
			Log.e("", "", e);
		}
	}

	private void removeRandom(K notK) {
		LinkedList<K> set = new LinkedList<K>(keySet());
		set.remove(notK);
		Collections.shuffle(set);
		Iterator<K> it = set.iterator();
		if (it.hasNext()) {
			remove(it.next());
		}
	}
}
