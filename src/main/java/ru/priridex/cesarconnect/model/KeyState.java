/*
 * Keeps an integer state for each integer key given as pressedColor, plus a second map of named
 * integer values under each integer key. getState returns 0 for an unknown key.
 */
package ru.priridex.cesarconnect.model;

import java.util.Map;

public class KeyState {

    private Map<Integer, Integer> buttonStates;
    private Map<Integer, Map<String, Integer>> states;

    /**
     * buttonStates must be set through setButtonStates first, since this method and setState use
     * the map directly.
     */
    public int getState(int pressedColor) {
        int buttonState = 0;
        if (buttonStates.containsKey(pressedColor)) {
            buttonState = buttonStates.get(pressedColor);
        }
        return buttonState;
    }

    public void setState(int pressedColor, int state) {
        buttonStates.put(pressedColor, state);
    }

    public Map<Integer, Integer> getButtonStates() {
        return buttonStates;
    }

    public void setButtonStates(Map<Integer, Integer> buttonStates) {
        this.buttonStates = buttonStates;
    }

    public Map<Integer, Map<String, Integer>> getStates() {
        return states;
    }

    public void setStates(Map<Integer, Map<String, Integer>> states) {
        this.states = states;
    }
}
