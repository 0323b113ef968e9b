/*
 * Receives the id of the map item whose balloon was tapped.
 */
package ru.priridex.cesarconnect.view.map;

public interface OnTapHandler {
    void onTap(int id);
}
