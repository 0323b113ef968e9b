// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps.model), which no registry serves.
// Written from the app's callers (controller/*MapScreenController.java, LocationScreenController.java).
package com.google.android.gms.maps.model;

/** A marker image: the drawable resource it was made from. */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
