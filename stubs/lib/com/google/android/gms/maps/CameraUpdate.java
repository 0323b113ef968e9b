// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps), which no registry serves.
// A plain stand-in for the map renderer, written from the app's callers (controller/*MapScreenController.java,
// LocationScreenController.java, view/activity/LocationScreen.java).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change made by CameraUpdateFactory: the position the camera moves to. */
public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
