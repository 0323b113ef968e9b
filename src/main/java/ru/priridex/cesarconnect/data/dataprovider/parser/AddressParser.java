/*
 * Pulls the formatted_address of the first entry in a JSON "results" array, and returns null when
 * the text is not JSON or lacks any of these fields.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressParser {

	public static String parseAddress(String address) {
		String result = null;
		JSONObject addressObj;
		try {
			JSONObject addressResultsObj = new JSONObject(address);
			JSONArray addressResultsArr = addressResultsObj
					.getJSONArray("results");
			addressObj = (JSONObject) addressResultsArr.get(0);
			result = addressObj.getString("formatted_address");
		} catch (Exception ex) {
		}
		return result;
	}
}
