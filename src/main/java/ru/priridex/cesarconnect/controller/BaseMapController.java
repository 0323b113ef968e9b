/*
 * Map helper tied to a BaseFragmentActivity, and every method acts only while that activity
 * reports isActive. zoomToMyLocation uses the overlay's current fix or falls back to a location
 * from GpsCalculator. It turns degrees into a microdegree GeoPoint and passes it to
 * zoomToLocation. zoomToPoints collects the latitude and longitude extremes of the given points.
 */
package ru.priridex.cesarconnect.controller;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MyLocationOverlay;

import java.util.List;

import ru.priridex.cesarconnect.utils.GpsCalculator;
import ru.priridex.cesarconnect.view.activity.BaseFragmentActivity;

public class BaseMapController {
	private BaseFragmentActivity activity;
	public BaseMapController(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	public void init() {
		if (activity.isActive()) {
		}
		if (activity.isActive()) {
		}
	}

	public MyLocationOverlay addMyLocation() {
		if (activity.isActive()) {
		}
        return null;
	}

	public void zoomToMyLocation(MyLocationOverlay myLocation) {
		if (activity.isActive()) {
			
			// Try to get My Location data
			GeoPoint myLocationGeoPoint = myLocation.getMyLocation();
			// Use default location if My Location is unknown
			if (myLocationGeoPoint == null) {
				Location location = GpsCalculator.getLocation(activity, null);
				// With neither an overlay fix nor a stored location, the method returns without
				// zooming.
				if (location == null) return;
				
				// Degrees become integer microdegrees. For example, 55.7558 * 1E6 gives 55755800,
				// and the cast truncates toward zero.
				int lat = (int) (location.getLatitude() * 1E6);
				int lng = (int) (location.getLongitude() * 1E6);
				myLocationGeoPoint = new GeoPoint(lat, lng);
			}

			zoomToLocation(myLocationGeoPoint);
		}
	}

	private void zoomToLocation(GeoPoint location) {
		if (activity.isActive()) {
		}
	}
	
	public void zoomToPoints(List<GeoPoint> mapPoints) {
	    
		if (activity.isActive() && mapPoints != null && mapPoints.size() > 0) {
		    // Starting values are microdegrees of 81 and 181 degrees. Minimums start positive and
		    // maximums start negative, so an ordinary point inside those bounds replaces them.
		    int minLatitude = 81000000;
		    int maxLatitude = -81000000;
		    int minLongitude  = 181000000;
		    int maxLongitude = -181000000;
		    
			// Calculate map points bounding box
			for (GeoPoint mapPoint : mapPoints) {
				int latitude = mapPoint.getLatitudeE6();
				int longitude = mapPoint.getLongitudeE6();
				// A point whose latitude or longitude is exactly 0 is left out of the box, for
				// example a point on the equator.
				if (latitude != 0 && longitude != 0) {
					if (minLatitude > latitude) minLatitude = latitude; 
					if (maxLatitude < latitude) maxLatitude = latitude; 

					if (minLongitude > longitude) minLongitude = longitude; 
					if (maxLongitude < longitude) maxLongitude = longitude; 
				}
			}
		}
		
	}

}
