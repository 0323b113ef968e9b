/*
 * Contract for a cache of CarKeyInfo entries looked up by string key.
 */
package ru.priridex.cesarconnect.view;

import ru.priridex.cesarconnect.model.CarKeyInfo;

public interface KeyCacheKeeper {
	void putKeyInfo(String key, CarKeyInfo info);
	CarKeyInfo getKeyInfo(String key);
	boolean hasKeyInfo(String key);
	void clear();
}
