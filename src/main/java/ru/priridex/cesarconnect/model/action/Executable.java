/*
 * Contract for runnable actions that may receive extra key-value pairs before execute.
 */
package ru.priridex.cesarconnect.model.action;

import java.util.HashMap;

public interface Executable {
	public void execute();
	public void additionalExtra(HashMap<String, String> keyValueExtras);
}
