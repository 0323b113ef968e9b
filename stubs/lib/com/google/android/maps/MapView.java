// Stand-in for the Google Maps Android API v1 (com.google.android.maps), which no registry serves.
// Only the app's dead code uses it (view/map/*ItemizedOverlay.java); just what that compiles against.
package com.google.android.maps;

import android.content.Context;
import android.view.View;

public class MapView extends View {
	public MapView(Context context) {
		super(context);
	}
}
