/*
 * The constructor builds, once, a map from template name to template resource name by reading
 * every CarKey element of the car_keys XML resource.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.priridex.cesarconnect.utils.Utils;

public class TrinketTemplateListParser {
	private static final String ITEM_TAG = "CarKey";
	private static final String XMLRESOURCE_ATTRIBUTE= "resource";
	private static final String NAME_ATTRIBUTE= "name";
	private static final String temlpateListXmlName = "xml/car_keys";
	@SuppressWarnings("unused")
	private static final String temlpateSubaruXmlName = "xml/subaru_key";	
	
	/**
	 * Keyed by the name attribute; when a name repeats, the resource from its last occurrence is
	 * kept.
	 */
	private HashMap<String, String> templatesByName = new HashMap<String, String>();

	public TrinketTemplateListParser(Context context){
		int eventType = -1;
		int templateListResourceID = Utils.getResIdByName(context, temlpateListXmlName);
		XmlResourceParser parser = context.getResources().getXml(templateListResourceID);
		while (eventType != XmlPullParser.END_DOCUMENT)
        {
            try {
				eventType = parser.getEventType();
				if (parser.getEventType() == XmlPullParser.START_TAG){
					String elementName = parser.getName();
					if (elementName.equals(ITEM_TAG)) {
						String nameTmlrStr = parser.getAttributeValue(null, NAME_ATTRIBUTE);
						String xmlTmplrStr = parser.getAttributeValue(null, XMLRESOURCE_ATTRIBUTE);
						// Elements missing either attribute are skipped rather than stored with a
						// null.
						if ((nameTmlrStr != null) && (xmlTmplrStr!= null)){
							templatesByName.put(nameTmlrStr, xmlTmplrStr);
						}
					}
				}
				parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
        }
		parser.close();
	}

	/**
	 * Returns the map itself, so edits made by one caller are seen by later callers.
	 */
	public HashMap<String, String> getTemplatesByName() {
		return templatesByName;
	}
	
}
