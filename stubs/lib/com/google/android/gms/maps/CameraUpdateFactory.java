// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps), which no registry serves.
// A plain stand-in for the map renderer, written from the app's callers (controller/*MapScreenController.java,
// LocationScreenController.java, view/activity/LocationScreen.java).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}

	/**
	 * Centre of the bounds; the zoom shows the larger of the two spans across the map
	 * (a 256 px world at zoom 0), kept between the map's minimum and maximum. The padding is not used.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
		double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		double span = Math.max(latSpan, lonSpan);
		float zoom = GoogleMap.MAX_ZOOM;
		if (span > 0) {
			zoom = (float) Math.floor(Math.log(360.0 / span) / Math.log(2));
		}
		zoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
		LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(new CameraPosition(centre, zoom, 0, 0));
	}
}
