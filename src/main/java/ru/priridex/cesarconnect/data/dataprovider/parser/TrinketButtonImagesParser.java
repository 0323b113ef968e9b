/*
 * Reads a button name and up to eight image strings keyed by state name from the start tag the
 * given XML parser is positioned on, one string for each state constant declared here. Only
 * attributes present on the tag are stored, so a state with no attribute has no map entry.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import android.content.res.XmlResourceParser;

import java.util.HashMap;

public class TrinketButtonImagesParser {

	public static final String NAME_ATTRIBUTE = "name";
	public static final String DEFAULT_STATE = "default";
	public static final String DEFAULT_IN_PROGRESS_STATE = "default_in_progress";
	public static final String DEFAULT_OK_STATE = "default_ok";
	public static final String DEFAULT_ERROR_STATE = "default_error";
	public static final String ENABLED_STATE = "enabled";
	public static final String ENABLED_IN_PROGRESS_STATE = "enabled_in_progress";
	public static final String ENABLED_OK_STATE = "enabled_ok";
	public static final String ENABLED_ERROR_STATE = "enabled_error";

	private String name;
	/**
	 * Maps state names such as "enabled_ok" to the image string given for that state;
	 * TrinketButtonTemplate keeps its current state in the same names.
	 */
	private HashMap<String, String> imagesStringForSates = new HashMap<String, String>();

	public void setImagesStringForSates(
			HashMap<String, String> imagesStringForSates) {
		// Replaces the whole map and drops the entries the constructor read.
		this.imagesStringForSates = imagesStringForSates;
	}

	public TrinketButtonImagesParser(XmlResourceParser parser) {
		name = parser.getAttributeValue(null, NAME_ATTRIBUTE);
		addImageStrToHeshMap(parser, DEFAULT_STATE);
		addImageStrToHeshMap(parser, DEFAULT_IN_PROGRESS_STATE);
		addImageStrToHeshMap(parser, DEFAULT_OK_STATE);
		addImageStrToHeshMap(parser, DEFAULT_ERROR_STATE);
		addImageStrToHeshMap(parser, ENABLED_STATE);
		addImageStrToHeshMap(parser, ENABLED_IN_PROGRESS_STATE);
		addImageStrToHeshMap(parser, ENABLED_OK_STATE);
		addImageStrToHeshMap(parser, ENABLED_ERROR_STATE);
	}

	private void addImageStrToHeshMap(XmlResourceParser parser, String state) {
		String imageResourceStr = parser.getAttributeValue(null, state);
		if (imageResourceStr != null) {
			imagesStringForSates.put(state, imageResourceStr);
		}
	}

	public String getName() {
		return name;
	}

	public HashMap<String, String> getImagesStringForSates() {
		return imagesStringForSates;
	}

}
