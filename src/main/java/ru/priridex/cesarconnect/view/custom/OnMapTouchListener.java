package ru.priridex.cesarconnect.view.custom;

/**
 *  Interface for view to handle user touches
 *
 */

public interface OnMapTouchListener {
    /**
     * Called with the id of whatever was touched.
     */
    void onTouch(int id);
}
