// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps.model), which no registry serves.
// Written from the app's callers (controller/*MapScreenController.java, LocationScreenController.java).
package com.google.android.gms.maps.model;

import java.util.concurrent.atomic.AtomicInteger;

/** A marker added to a GoogleMap; its id ("m0", "m1", ...) is unique per marker. */
public final class Marker {
	private static final AtomicInteger nextId = new AtomicInteger();

	private final String id;
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	private float anchorU = 0.5f;
	private float anchorV = 1f;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		id = "m" + nextId.getAndIncrement();
		position = options.position;
		icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setAnchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getSnippet() {
		return snippet;
	}

	/** The stand-in draws no info window, so there is none to hide. */
	public void hideInfoWindow() {
	}
}
