/*
 * Reads a directions JSON reply and returns one Polyline per route step, in leg order and then
 * step order; any failure while parsing leaves the result null.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.priridex.cesarconnect.view.custom.map.Polyline;

public class DirectionParser {

	/**
	 * Returns one still encoded Polyline per step of the first route
	 * (routes[0].legs[*].steps[*].polyline.points), or null on bad JSON or no route.
	 */
	public static List<Polyline> parsePointsFromResponse(String response) {
		List<Polyline> result = null;
		try {
			JSONObject responseObj = new JSONObject(response);
			// Only routes[0] is read. An empty routes array makes getJSONObject(0) throw a
			// JSONException, which the catch below turns into a null result.
			JSONObject routeObj = responseObj.getJSONArray("routes").getJSONObject(0);
			JSONArray legsArr = routeObj.getJSONArray("legs");
			List<Polyline> polylines = new ArrayList<Polyline>();
			// Steps of all legs go into one flat list. For example, two legs with 3 and 2 steps
			// give 5 polylines, the first leg's three coming first.
			for (int i = 0; i < legsArr.length(); i++) {
				JSONArray stepsArr = legsArr.getJSONObject(i).getJSONArray("steps");
				for (int j = 0; j < stepsArr.length(); j++) {
					String points = stepsArr.getJSONObject(j)
							.getJSONObject("polyline").getString("points");
					polylines.add(new Polyline(points));
				}
			}
			// The list is assigned only after every step has parsed, so a missing key partway
			// through gives null, not a partial list.
			result = polylines;
		} catch (Exception ex) {
		}
		return result;
	}
}
