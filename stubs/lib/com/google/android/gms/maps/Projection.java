// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps), which no registry serves.
// A plain stand-in for the map renderer, written from the app's callers (controller/*MapScreenController.java,
// LocationScreenController.java, view/activity/LocationScreen.java).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Screen position of a point: linear in latitude and longitude around the camera target, which
 * sits in the middle of the map view (256 px for 360 degrees at zoom 0, doubled per zoom level).
 */
public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		double pixelsPerDegree = 256.0 * Math.pow(2, camera.zoom) / 360.0;
		int x = (int) Math.round(width / 2 + (location.longitude - camera.target.longitude) * pixelsPerDegree);
		int y = (int) Math.round(height / 2 - (location.latitude - camera.target.latitude) * pixelsPerDegree);
		return new Point(x, y);
	}
}
