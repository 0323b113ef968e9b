// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps.model), which no registry serves.
// Written from the app's callers (controller/*MapScreenController.java, LocationScreenController.java).
package com.google.android.gms.maps.model;

/** A point in degrees. */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
