package ru.priridex.cesarconnect.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.priridex.cesarconnect.model.OfficeItem;

/**
 * Contains utility methods to work with GPS data.
 *
 */
public class GpsCalculator {

    /**
     * 1000 * 60 * 3 = 180000 ms, which is three minutes.
     */
    private static final int TIME_THRESHOLD = 1000 * 60 * 3;

    /**
     * Compared with the difference of getAccuracy values, in metres.
     */
    private static final int ACCURACY_THRESHOLD = 200;

    /**
     * Not instantiable.
     */
    private GpsCalculator() {
    }

    /**
     * Finds the best last known location among all providers.
     *
     * @param locationListener LocationListener to request updates (optional)
     * @return Best last known location
     */
    public static Location getLocation(Context context, LocationListener locationListener) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getProviders(false);
        Location bestLocation = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (isBetterLocation(location, bestLocation)) {
                bestLocation = location;
                if (locationListener != null) {
                    // minTime 1 ms and minDistance 0. The listener is registered for every
                    // provider that was best when visited, so it can stay registered on several,
                    // and the caller must remove it.
                    locationManager.requestLocationUpdates(provider, 1, 0, locationListener);
                }
            }
        }
        return bestLocation;
    }

    /**
     * Determines whether one location is better than the current location
     *
     * @param location        The new location that you want to evaluate
     * @param currentLocation The current location that you are comparing the new location against.
     * @return true, if location is better, as defined by accuracy and time
     */

    private static boolean isBetterLocation(Location location, Location currentLocation) {
        if (currentLocation == null) {
            return true;
        }

        // A fix from more than three minutes later always wins, and one from more than three
        // minutes earlier always loses, whatever the accuracy.
        long timeDelta = location.getTime() - currentLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TIME_THRESHOLD;
        boolean isSignificantlyOlder = timeDelta < -TIME_THRESHOLD;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than three minutes older,
            // it must be worse

        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates: accuracies 10.7 and 10.2 give 0, so they count as equally accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > ACCURACY_THRESHOLD;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Check if two providers are the same.
     */

    private static boolean isSameProvider(String provider1, String provider2) {
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }

    /**
     * Sorts place list by distance from current location.
     */
    public static List<OfficeItem> sortByDistance(Context context, List<OfficeItem> places, final Location currentLocation) {
        if (currentLocation != null) {
            try {
                Collections.sort(places, new Comparator<OfficeItem>() {
                    @Override
                    public int compare(OfficeItem place1, OfficeItem place2) {
                        Location location1 = new Location("place1");
                        location1.setLatitude(place1.getLatitude());
                        location1.setLongitude(place1.getLongitude());

                        Location location2 = new Location("place2");
                        location2.setLatitude(place2.getLatitude());
                        location2.setLongitude(place2.getLongitude());

                        // Returns the sign rather than casting, so differences under one metre are
                        // not rounded to a tie.
                        float distance = currentLocation.distanceTo(location1) - currentLocation.distanceTo(location2);
                        return (distance < 0 ? -1 : (distance > 0 ? 1 : 0));
                    }
                });
            } catch (Exception e) { /* ignore exceptions here */ }
        }
        return places;
    }

    /**
     * Sorts place list by distance from current location.
     */
    public static List<OfficeItem> sortByDistance(Context context, List<OfficeItem> places) {
        try {
            Location currentLocation = getLocation(context, null);

            // A fix at exactly 0,0 is treated as no location, and the list is returned unsorted.
            if (currentLocation == null || (currentLocation.getLatitude() == 0 && currentLocation.getLongitude() == 0)) {
                return places;
            } else {
                places = sortByDistance(context, places, currentLocation);
            }
        } catch (Exception e) {
            /* ignore exceptions here */
        }
        return places;
    }

}
