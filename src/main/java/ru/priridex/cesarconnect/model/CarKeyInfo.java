/*
 * Keeps the display settings of one key fob: a name, three resource ids and maps that link button
 * colors to press states and other keyed values. The button state for a color is read and written
 * through getState and setState, and the colors map can be searched in reverse by value. clone
 * gives the copy its own top-level maps so that states changed on the copy do not touch the
 * original.
 */
package ru.priridex.cesarconnect.model;

import java.util.HashMap;
import java.util.Map;

public class CarKeyInfo implements Cloneable {

    private String name;
    private int imageResource, layout, mapResource;
    private Map<Integer, Integer> buttonStates;
    private Map<Integer, Integer> colors;
    private Map<Integer, Map<String, Integer>> states;
    private Map<String,Map<String,String>> bliks;

    /**
     * The press states a button goes through, with DEFAULT_STATE returned when no state is
     * recorded.
     */
    public static final int DEFAULT_STATE = 0,
            LOADING_STATE = 1,
            OK_STATE = 2,
            ERROR_STATE = 3;

    public int getState(int pressedColor) {
        // Without a map or an entry for the color, DEFAULT_STATE is returned instead of null.
        if (buttonStates != null && buttonStates.containsKey(pressedColor))
            return buttonStates.get(pressedColor);
        else
            return DEFAULT_STATE;
    }

    public void setState(int color, int state) {
        // buttonStates must be set first; unlike getState, this does not check for null.
        buttonStates.put(color, state);
    }

    public int getColorByState(Integer value) {
        // Linear search for the first key whose value equals the one given; HashMap order is
        // unspecified, so when several keys share a value, any one of them may be returned.
        for (Integer key : colors.keySet()) {
            if (colors.get(key).equals(value))
                return key;
        }

        // 0 means no key had that value.
        return 0;
    }

    @Override
    public Object clone() {
        CarKeyInfo keyInfo = new CarKeyInfo();

        keyInfo.setName(name);
        keyInfo.setImageResource(imageResource);
        keyInfo.setLayout(layout);
        keyInfo.setMapResource(mapResource);

        // buttonStates, colors and states must be non-null here, since putAll of a null map throws
        // NullPointerException; only bliks is checked.
        Map<Integer, Integer> tmp = new HashMap<Integer, Integer>();
        tmp.putAll(buttonStates);
        keyInfo.setButtonStates(tmp);

        Map<Integer, Integer> tmp1 = new HashMap<Integer, Integer>();
        tmp1.putAll(colors);

        keyInfo.setColors(tmp1);

        Map<Integer, Map<String, Integer>> tmp2 = new HashMap<Integer, Map<String, Integer>>();
        // Copies only the outer map: the inner maps of states, and later bliks, stay shared
        // between the original and the clone.
        tmp2.putAll(states);
        keyInfo.setStates(tmp2);

        // When bliks is null the clone's bliks also stays null.
        if(bliks!=null){
            Map<String,Map<String,String>> tmp3 = new HashMap<String, Map<String, String>>();
            tmp3.putAll(bliks);
            keyInfo.setBliks(tmp3);
        }

        return keyInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getMapResource() {
        return mapResource;
    }

    public void setMapResource(int mapResource) {
        this.mapResource = mapResource;
    }

    public Map<Integer, Integer> getColors() {
        return colors;
    }

    public void setColors(Map<Integer, Integer> colors) {
        this.colors = colors;
    }

    public Map<Integer, Map<String, Integer>> getStates() {
        return states;
    }

    public void setStates(Map<Integer, Map<String, Integer>> states) {
        this.states = states;
    }

    public Map<Integer, Integer> getButtonStates() {
        return buttonStates;
    }

    public void setButtonStates(Map<Integer, Integer> buttonStates) {
        this.buttonStates = buttonStates;
    }

    public Map<String, Map<String, String>> getBliks() {
        return bliks;
    }

    public void setBliks(Map<String, Map<String, String>> bliks) {
        this.bliks = bliks;
    }
}
