// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps.model), which no registry serves.
// Written from the app's callers (controller/*MapScreenController.java, LocationScreenController.java).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
