// Stand-in for the Google Maps Android API v1 (com.google.android.maps), which no registry serves.
// Only the app's dead code uses it (view/map/*, the app's ExtendedOverlayItem); just what that compiles against.
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}
}
