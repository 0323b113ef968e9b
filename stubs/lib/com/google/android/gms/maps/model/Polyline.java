// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps.model), which no registry serves.
// Written from the app's callers (controller/*MapScreenController.java, LocationScreenController.java).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line added to a GoogleMap. */
public final class Polyline {
	private final List<LatLng> points;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
	}

	/** Observation by tests: the line's points in order. */
	public List<LatLng> getPoints() {
		return points;
	}
}
