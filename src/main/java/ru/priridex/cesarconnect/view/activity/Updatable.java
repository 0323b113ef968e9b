/*
 * Contract for objects that refresh themselves through a single update call.
 */
package ru.priridex.cesarconnect.view.activity;

public interface Updatable {
	void update();
}
