// Stand-in for Google Play services (com.google.android.gms.common), which no registry serves.
// Written from the app's caller controller/LocationScreenController.java.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
