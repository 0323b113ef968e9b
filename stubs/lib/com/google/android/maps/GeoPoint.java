// Stand-in for the Google Maps Android API v1 (com.google.android.maps), which no registry serves.
// Written from its callers: controller/BaseMapController.java, the app's route Polyline decoder and
// controller/SimpleMapScreenController.java (route drawing), where it is a plain value.
package com.google.android.maps;

/** A point in microdegrees (degrees * 1E6). */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
