// Stand-in for the Google Maps Android API v1 (com.google.android.maps), which no registry serves.
// Only the app's dead code uses it (controller/BaseMapController.java); just what that compiles against.
package com.google.android.maps;

public class MyLocationOverlay {
	/** No position is known to the stand-in. */
	public GeoPoint getMyLocation() {
		return null;
	}
}
