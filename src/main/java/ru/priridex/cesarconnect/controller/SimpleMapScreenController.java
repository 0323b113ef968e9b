/*
 * Shows a single office on a Google map with a route to it from the user's position. initTitle
 * sets the title and fetches the GoogleMap, so it must run before init, which uses the map. init
 * resolves the office, places its marker, and fits the camera around the user and the office. It
 * also installs two location sources: the map's own my-location callback and a LocationListener
 * given to GpsCalculator. Both pass fixes through newUserLocation, which remembers the last
 * accepted position in userLocations_startOfRoute, so a route is redrawn only when the coordinates
 * change. drawRoute fetches route points on a worker thread and repaints the marker and polyline
 * on the UI thread.
 */
package ru.priridex.cesarconnect.controller;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;

import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.LocationItem;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.utils.GpsCalculator;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.BaseTabActivity;
import ru.priridex.cesarconnect.view.activity.SimpleMapScreen;
import ru.priridex.cesarconnect.view.custom.map.Polyline;

public class SimpleMapScreenController extends BaseMapController {
    private SimpleMapScreen activity;
    private GoogleMap mMap;

    public SimpleMapScreenController(SimpleMapScreen activity) {
        super(activity);
        this.activity = activity;
    }

    public void initTitle() {

        try {
            // When the screen is nested inside tab activities, the title bar belongs to the
            // grandparent. If getParent returns null, or showing the title there fails, the
            // exception falls through to titling this activity itself.
            TitleManager.showText(activity.getParent().getParent(), activity.getString(R.string.map));
        } catch (Exception ex) {
            TitleManager.showText(activity, activity.getString(R.string.map));
        }
        mMap = ((SupportMapFragment) (activity.getSupportFragmentManager().findFragmentById(R.id.mapview_simple))).getMap();
    }

    /**
     * Set in init. The map callbacks and drawRoute read it later to redraw the marker.
     */
    private OfficeItem currentOffice;

    @Override
    public void init() {
        super.init();
        if (activity.isActive()) {
            LocalService localService = DataProvider.getInstance().getLocalService(activity);
            PreferencesService prefService = DataProvider.getInstance().getPreferenceHelper(activity);

            // An id of -1 means no office was requested. In that case the office saved as the
            // selected contact center is used.
            long id = activity.getIntent().getLongExtra("id", -1);
            synchronized (Vehicle.class) {
                if (id == -1) {
                    List<OfficeItem> offices = localService.getOffices();
                    // When no contact center has been saved yet, the first stored office becomes
                    // the saved choice. This branch expects at least one stored office.
                    if (prefService.getSelectedContactCenter() == -1) {
                        prefService.setContactCenter(offices.get(0).getId());
                    }
                    currentOffice = localService.getOffice(prefService.getSelectedContactCenter());
                } else {
                    currentOffice = localService.getOffice(id);
                }
                // Returning here leaves the map unconfigured, with no marker, listeners or zoom
                // buttons.
                if (currentOffice == null) {
                    return;
                }
            }
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Posting defers clearing the update flag and finishing the activity until
                    // after the map's click callback has returned.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            BaseTabActivity.setUpdate(false);
                            activity.finish();
                        }
                    });
                }
            });
            // Clears anything already on the map, so repeated init calls leave a single office
            // marker.
            mMap.clear();
            final Marker officeMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(currentOffice.getLatitude(), currentOffice.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.office_marker)));
            officeMarker.setTitle(currentOffice.getCity());
            String address = currentOffice.getAddress();
            if (address != null && address.length() > 0) {
                officeMarker.setSnippet(address);
            }

            // Asks GpsCalculator for a known position and registers the listener below for later
            // fixes. The result may be null.
            Location currentLocation = GpsCalculator.getLocation(activity, listener);

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Read before newUserLocation changes the field, so this is true only for the
                    // first fix ever accepted. Only the first fix reframes the camera, and later
                    // fixes just redraw the route.
                    boolean firstLocationReceived = userLocations_startOfRoute == null;
                    if (location != null && currentOffice != null) {
                        // The identity test is true only when newUserLocation stored this very
                        // object, that is on the first fix or when the coordinates moved. A new
                        // object with unchanged coordinates gets the older object back and is
                        // ignored.
                        if (location == newUserLocation(location)) {
                            drawRoute(currentOffice, userLocations_startOfRoute);
                            if (firstLocationReceived) {
                                LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
                                builderOfBounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                builderOfBounds.include(officeMarker.getPosition());
                                LatLngBounds bounds = builderOfBounds.build();
                                moveCamera(bounds);
                            }
                        }
                    }
                }
            });

            if (currentLocation == null) {
                currentLocation = mMap.getMyLocation();
            }
            // The fallback location's provider name "central_office" marks it as not being a real
            // user position. The route step below checks for that name.
            if (currentLocation == null) {
                // fall back to the first office when no user position is known
                currentLocation = new Location("central_office");
                OfficeItem officeItem = localService.getOffices().get(0);
                currentLocation.setLatitude(officeItem.getLatitude());
                currentLocation.setLongitude(officeItem.getLongitude());
            }
            LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
            builderOfBounds.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            builderOfBounds.include(officeMarker.getPosition());
            LatLngBounds bounds = builderOfBounds.build();
            // Frames the camera around the user, or the fallback office, and the target office.
            moveCamera(bounds);

            if (currentLocation != null) {
                // A route is requested only for a real position. The fallback only frames the
                // camera.
                if (!currentLocation.getProvider().equals("central_office")) {
                    newUserLocation(currentLocation);
                    drawRoute(currentOffice, currentLocation);
                }
            }
            // The built-in zoom controls were turned off above, so the layout's own zoom buttons
            // take over. If the built-in controls are enabled, the custom buttons are hidden
            // instead.
            if (!mMap.getUiSettings().isZoomControlsEnabled()) {
                activity.findViewById(R.id.zoom_in_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        zoomIn();
                    }
                });
                activity.findViewById(R.id.zoom_out_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        zoomOut();
                    }
                });
            } else {
                activity.findViewById(R.id.zoom_in_btn).setVisibility(View.GONE);
                activity.findViewById(R.id.zoom_out_btn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Steps one zoom level, keeping target, tilt and bearing, and stops at the map's maximum. For
     * example, zoom 14 animates to 15. zoomOut does the same in reverse, down to the minimum.
     */
    private void zoomIn() {
        CameraPosition position = mMap.getCameraPosition();
        if (position.zoom < mMap.getMaxZoomLevel()) {
            CameraPosition newPosition = new CameraPosition(position.target, position.zoom + 1, position.tilt, position.bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
    }

    private void zoomOut() {
        CameraPosition position = mMap.getCameraPosition();
        if (position.zoom > mMap.getMinZoomLevel()) {
            CameraPosition newPosition = new CameraPosition(position.target, position.zoom - 1, position.tilt, position.bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
    }

    /**
     * newLatLngBounds with 100 px padding throws IllegalStateException while the map has no size
     * yet. The catch posts a retry to the message queue instead of recursing on the stack. It
     * keeps retrying until the move succeeds or the activity is no longer active.
     */
    private void moveCamera(final LatLngBounds bounds) {
        if (activity.isActive()) {
            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } catch (IllegalStateException ex) {
                // map not laid out yet, retry later
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                moveCamera(bounds);
                            }
                        });

                    }
                });
            }
        }
    }

    /**
     * The route service is called on a new thread so the request stays off the UI thread. The
     * service gets the office coordinates first and the user location second. The map is only
     * touched back on the UI thread.
     */
    public void drawRoute(final LocationItem item, final Location location) {
        if (activity.isActive()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Polyline> routePoints = DataProvider.getInstance().getRemoteService()
                            .getRoutePoints(item.getLatitude(), item.getLongitude(), location.getLatitude(), location.getLongitude());

                    // Nothing is drawn when the service returns null or a list of 100 or more
                    // entries. In that case the map keeps whatever it showed before.
                    if (routePoints != null && routePoints.size() < 100) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // clear also removes the office marker, so the marker is rebuilt
                                // from currentOffice, not from item, before the polyline is added.
                                mMap.clear();
                                Marker officeMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(currentOffice.getLatitude(), currentOffice.getLongitude()))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.office_marker)));
                                officeMarker.setTitle(currentOffice.getCity());
                                String address = currentOffice.getAddress();
                                if (address != null && address.length() > 0) {
                                    officeMarker.setSnippet(address);
                                }
                                PolylineOptions route = new PolylineOptions();
                                route.color(Color.parseColor("#7169FC"));
                                route.width(4);
                                route.visible(true);
                                for (Polyline polyline : routePoints) {
                                    // Each polyline is decoded before its coordinates are read.
                                    // Those coordinates are joined into one purple route line, 4
                                    // px wide.
                                    polyline.decodeLine();
                                    polyline.getCoordinates();
                                    for (GeoPoint geoPoint : polyline.getCoordinates()) {
                                        // GeoPoint stores microdegrees. For example, a latitudeE6
                                        // of 55750000 divided by 1E6 gives 55.75 degrees.
                                        route.add(new LatLng(((double) geoPoint.getLatitudeE6()) / 1E6, ((double) geoPoint.getLongitudeE6()) / 1E6));
                                    }
                                }
                                mMap.addPolyline(route);

                            }
                        });
                    }

                };
            }).start();
        }
    }

    /**
     * Stores and returns the argument when nothing is stored yet or its latitude or longitude
     * differs from the stored one. Otherwise it returns the stored object unchanged. Callers
     * compare the result by identity to learn whether the position moved.
     */
    private Location newUserLocation(Location element) {
        if (userLocations_startOfRoute == null) {
            userLocations_startOfRoute = element;
            return userLocations_startOfRoute;
        } else if (userLocations_startOfRoute.getLatitude() != element.getLatitude() || userLocations_startOfRoute.getLongitude() != element.getLongitude()) {
            userLocations_startOfRoute = element;
            return userLocations_startOfRoute;
        }
        return userLocations_startOfRoute;

    }

    /**
     * The last accepted user position, which is the start of the current route. It stays null
     * until the first fix, and both location callbacks share it.
     */
    private Location userLocations_startOfRoute = null;

    /**
     * Only onLocationChanged acts. It repeats the map callback's logic, but it also checks that
     * the activity is active and frames the camera with the office coordinates rather than the
     * marker.
     */
    LocationListener listener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            if (activity.isActive()) {
                boolean firstLocationReceived = userLocations_startOfRoute == null;
                if (location != null && currentOffice != null) {
                    if (location == newUserLocation(location)) {
                        drawRoute(currentOffice, userLocations_startOfRoute);
                        if (firstLocationReceived) {
                            LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
                            builderOfBounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
                            builderOfBounds.include(new LatLng(currentOffice.getLatitude(), currentOffice.getLongitude()));
                            LatLngBounds bounds = builderOfBounds.build();
                            moveCamera(bounds);
                        }
                    }
                }
            }

        }
    };

    /**
     * Replaces the activity reference that later callbacks and route drawing use.
     */
    public void setActivity(SimpleMapScreen activity) {
        this.activity = activity;
    }
}
