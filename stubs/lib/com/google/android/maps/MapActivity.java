// Stand-in for the Google Maps Android API v1 (com.google.android.maps), which no registry serves.
// Only the app's dead code uses it (view/activity/BaseMapActivity.java); just what that compiles against.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
