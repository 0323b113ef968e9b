// Stand-in for the Google Maps Android API v2 (Google Play services, com.google.android.gms.maps), which no registry serves.
// A plain stand-in for the map renderer, written from the app's callers (controller/*MapScreenController.java,
// LocationScreenController.java, view/activity/LocationScreen.java).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	/** Nothing to prepare for the stand-in renderer. */
	public static void initialize(Context context) {
	}
}
