/*
 * Walks an Android XML resource whose CarKey, Buttons, Button, Bliks and Blik tags describe car
 * keys, and reads their attributes by position, not by name. Each method advances the given parser
 * toward the end of the document, so one parser serves only one call. Errors are swallowed, and
 * the methods return whatever they had gathered so far, or null.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priridex.cesarconnect.model.CarKeyInfo;
import ru.priridex.cesarconnect.utils.Utils;

public class CarKeysParser {

	private CarKeysParser() {
	}

	/**
	 * Keeps attribute 0 of each CarKey start tag in document order, duplicates included; an error
	 * part way through returns the names read so far.
	 */
	public static List<String> getResourcesNames(XmlResourceParser xml) {
		List<String> names = new ArrayList<String>();
		try {
			xml.next();
			int state = xml.getEventType();
			while (state != XmlResourceParser.END_DOCUMENT) {
				if (state == XmlResourceParser.START_TAG) {
					if ("CarKey".equals(xml.getName())) {
						names.add(xml.getAttributeValue(0));
					} else {
						state = xml.next();
						continue;
					}
				}
				state = xml.next();
			}
		} catch (Exception e) {
		}
		return names;
	}

	public static String getResourceByName(XmlResourceParser xml, String name) {
		try {
			xml.next();
			int state = xml.getEventType();
			while (state != XmlResourceParser.END_DOCUMENT) {
				if (state == XmlResourceParser.START_TAG) {
					if ("CarKey".equals(xml.getName())) {
						// A null name throws here inside the try, so the method returns null, the
						// same result as when no CarKey matches.
						if (name.equals(xml.getAttributeValue(0))) {
							return xml.getAttributeValue(1);
						}
					} else {
						state = xml.next();
						continue;
					}
				}
				state = xml.next();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static CarKeyInfo getKeyInfo(Context context, XmlResourceParser xml) {
		CarKeyInfo info = new CarKeyInfo();
		try {
			xml.next();
			int state = xml.getEventType();
			while (state != XmlResourceParser.END_DOCUMENT) {
				if (state == XmlResourceParser.START_TAG) {
					if ("CarKey".equals(xml.getName())) {
						// Attribute 0 is the name; attributes 1 to 3 are resource names turned
						// into ids for the image, the layout and the map.
						info.setName(xml.getAttributeValue(0));
						info.setImageResource(Utils.getResIdByName(context,
								xml.getAttributeValue(1)));
						info.setLayout(Utils.getResIdByName(context,
								xml.getAttributeValue(2)));
						info.setMapResource(Utils.getResIdByName(context,
								xml.getAttributeValue(3)));
					} else if ("Buttons".equals(xml.getName())) {
						// The three button maps are created here and Button tags write into them,
						// so a Buttons tag must come before its Button tags.
						info.setColors(new HashMap<Integer, Integer>());
						info.setStates(new HashMap<Integer, Map<String, Integer>>());
						info.setButtonStates(new HashMap<Integer, Integer>());
					} else if ("Button".equals(xml.getName())) {
						// For id="3" color="#FF0000", colors maps -65536 (0xFFFF0000) to 3, states
						// maps 3 to the attributes from index 2 on, and buttonStates maps -65536
						// to 0.
						info.getColors().put(
								Color.parseColor(xml.getAttributeValue(1)),
								Integer.parseInt(xml.getAttributeValue(0)));
						Map<String, Integer> states = new HashMap<String, Integer>();
						for (int i = 2; i < xml.getAttributeCount(); i++) {
							states.put(xml.getAttributeName(i), Utils
									.getResIdByName(context,
											xml.getAttributeValue(i)));
						}
						info.getStates().put(
								Integer.parseInt(xml.getAttributeValue(0)),
								states);
						info.getButtonStates().put(
								Color.parseColor(xml.getAttributeValue(1)),
								0);
					} else if ("Bliks".equals(xml.getName())) {
						info.setBliks(new HashMap<String, Map<String, String>>());
					} else if ("Blik".equals(xml.getName())) {
						// Only attributes 1 to 4 are copied, keyed by their own names, and the map
						// is stored under attribute 0.
						Map<String, String> blikStates = new HashMap<String, String>();
						blikStates.put(xml.getAttributeName(1),
								xml.getAttributeValue(1));
						blikStates.put(xml.getAttributeName(2),
								xml.getAttributeValue(2));
						blikStates.put(xml.getAttributeName(3),
								xml.getAttributeValue(3));
						blikStates.put(xml.getAttributeName(4),
								xml.getAttributeValue(4));
						info.getBliks().put(xml.getAttributeValue(0), blikStates);
					}
				}
				state = xml.next();
			}
		} catch (Exception e) {
		}
		return info;
	}

}
