/*
 * Holds one shared instance, backed by an enum constant, that keeps CarKeyInfo entries in an
 * in-memory HashMap where putting an existing key overwrites its entry. It also holds a separate
 * Integer-to-Integer actions map, exposed through a getter and setter, which clear does not touch.
 */
package ru.priridex.cesarconnect.view;

import java.util.HashMap;
import java.util.Map;

import ru.priridex.cesarconnect.model.CarKeyInfo;

public enum KeyCacheKeeperImpl implements KeyCacheKeeper {
	INSTANCE;
	
	private Map<String, CarKeyInfo> keysInfo;	
	private Map<Integer, Integer> actions;
	
	private KeyCacheKeeperImpl() {
		keysInfo = new HashMap<>();	
		actions = new HashMap<>();
	}

	@Override
	public void putKeyInfo(String key, CarKeyInfo info) {
		if (keysInfo != null){
			keysInfo.put(key, info);
		}
	}

	@Override
	public CarKeyInfo getKeyInfo(String key) {
		// Returns null both for an absent key and for a key stored with a null value; hasKeyInfo
		// tells the two apart.
		return keysInfo != null ? keysInfo.get(key) : null;
	}
	
	@Override
	public boolean hasKeyInfo(String key) {
		return keysInfo != null ? keysInfo.containsKey(key) : false;
	}

	@Override
	public void clear() {
		if (keysInfo != null)
			keysInfo.clear();
	}

	public Map<Integer, Integer> getActions() {
		return actions;
	}

	public void setActions(Map<Integer, Integer> actions) {
		this.actions = actions;
	}	
}
