/*
 * Shows every stored office as a marker on a Google map and fits the camera around the user's
 * position and the offices within RADIUS of it. initTitle must run before init, because initTitle
 * fetches the map into mMap and init configures it. The field location is shared by init, the GPS
 * listener passed to GpsCalculator and the map's own location callback. init may seed it with the
 * first office, tagged by the provider name "central_office", and either callback refits the
 * camera when a real fix replaces a missing or seeded position. Tapping a marker's info window
 * opens the contact screen for that office.
 */
package ru.priridex.cesarconnect.controller;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.utils.GpsCalculator;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.ClosestMapScreen;
import ru.priridex.cesarconnect.view.activity.SimpleContactScreen;

public class ClosestMapScreenController extends BaseMapController {

    // Search radius for closest offices, in metres
    private static final int RADIUS = 500000;
    private GoogleMap mMap;
    private ClosestMapScreen activity;
    /**
     * Maps each marker's id to its office id so an info-window tap can find the office; it is
     * cleared before the markers are added again.
     */
    private HashMap<String, Long> hashMarkerOffice = new HashMap<String, Long>();
    /**
     * Null until a fix or a fallback is known. A provider of "central_office" marks the
     * first-office fallback rather than a real position.
     */
    private Location location;


    @Override
    public void init() {
        super.init();
        if (activity.isActive()) {
            LocalService localService = DataProvider.getInstance().getLocalService(activity);

            List<OfficeItem> offices;
            // Office reads hold the lock on Vehicle.class, the same lock the other controllers
            // here hold around getOffices.
            synchronized (Vehicle.class) {
                offices = localService.getOffices();
           }
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // GpsCalculator is tried first, and listener is passed so a later fix can still
            // recentre the map; the map's last known position comes next.
            location = GpsCalculator.getLocation(activity, listener);
            if (location == null) {
                location = mMap.getMyLocation();
            }

            if (location == null && offices.size() > 0) {
                // Without offices (not synced yet) the location stays null until a fix comes.
                OfficeItem firstOffice = offices.get(0);
                location = new Location("central_office");
                location.setLatitude(firstOffice.getLatitude());
                location.setLongitude(firstOffice.getLongitude());
            }
            // When location is still null this is the whole office list, but it is then unused,
            // because the camera is only moved when location is set.
            List<OfficeItem> closestOffices = getClosestOffices(location, offices);

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Markers with no entry in the map are ignored.
                    final Long offcieID = hashMarkerOffice.get(marker.getId());
                    if (offcieID != null) {
                        // The new screen is started from a posted runnable, not inside the
                        // callback itself. It gets the office id and passes on the "hide" flag,
                        // with request code 1.
                        android.os.Handler handler = new android.os.Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(activity, SimpleContactScreen.class);
                                intent.putExtra("id", offcieID);
                                intent.putExtra("hide", activity.getIntent().getBooleanExtra("hide", false));
                                activity.startActivityForResult(intent, 1);
                            }
                        });
                    }
                }
            });
            hashMarkerOffice.clear();
             for (OfficeItem office : offices) {
                 Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(office.getLatitude(), office.getLongitude()))
                                                         .icon(BitmapDescriptorFactory.fromResource(R.drawable.office_marker)));
                // The title is the city. The address becomes the snippet only when it is
                // non-empty, so markers without one show only the city.
                marker.setTitle(office.getCity());
                String address = office.getAddress();
                 if(address != null && address.length() > 0){
                     marker.setSnippet(address);
                 }
                hashMarkerOffice.put(marker.getId(), office.getId());
            }


            LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();

            if (location != null) {
                builderOfBounds.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            for (OfficeItem office : closestOffices) {
                builderOfBounds.include(new LatLng(office.getLatitude(), office.getLongitude()));
            }

            // build() throws IllegalStateException when no point was included, so the camera is
            // moved only with a location point; without one there is no office either.
            if (location != null) {
                final LatLngBounds bounds = builderOfBounds.build();
                moveCamera(bounds);
            }

            // Zoom controls were disabled above, so this branch wires the layout's own zoom
            // buttons. The else branch hides those buttons when the built-in controls are on.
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
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Computed before the field is overwritten. The field is replaced by every new
                    // position, but the camera refits only when the previous value was missing or
                    // the office fallback, so later position changes leave the camera alone.
                    boolean shouldBeCentred = (ClosestMapScreenController.this.location == null || ClosestMapScreenController.this.location.getProvider().equals("central_office"));
                    ClosestMapScreenController.this.location = location;
                    if (shouldBeCentred) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bounds include the new position, so build() cannot fail here
                                // even when no office lies within RADIUS.
                                LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
                                builderOfBounds.include(new LatLng(ClosestMapScreenController.this.location.getLatitude(),
                                                                   ClosestMapScreenController.this.location.getLongitude()));
                                List<OfficeItem> offices;
                                synchronized (Vehicle.class) {
                                    LocalService localService = DataProvider.getInstance().getLocalService(activity);
                                    offices = localService.getOffices();
                                }
                                List<OfficeItem> closestOffices = getClosestOffices(ClosestMapScreenController.this.location, offices);
                                for (OfficeItem office : closestOffices) {
                                    builderOfBounds.include(new LatLng(office.getLatitude(), office.getLongitude()));
                                }

                                final LatLngBounds bounds = builderOfBounds.build();
                                moveCamera(bounds);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Steps one zoom level in, keeping target, tilt and bearing, and does nothing at the map's
     * maximum zoom level.
     */
    private void zoomIn() {
        CameraPosition p = mMap.getCameraPosition();
        if (p.zoom < mMap.getMaxZoomLevel()) {
            CameraPosition newP = new CameraPosition(p.target, p.zoom + 1, p.tilt, p.bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newP));
        }
    }

    /**
     * Mirror of zoomIn, stopping at the map's minimum zoom level.
     */
    private void zoomOut() {
        CameraPosition p = mMap.getCameraPosition();
        if (p.zoom > mMap.getMinZoomLevel()) {
            CameraPosition newP = new CameraPosition(p.target, p.zoom - 1, p.tilt, p.bearing);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(newP));
        }
    }


    public ClosestMapScreenController(ClosestMapScreen activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The title goes on the grandparent activity; if that call throws for any reason, it goes on
     * the activity itself. This method also fetches the map, which init relies on.
     */
    public void initTitle() {
        try {
            TitleManager.showText(activity.getParent().getParent(), R.string.map);
        } catch (Exception ex) {
            TitleManager.showText(activity, R.string.map);
        }
        mMap = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview_simple)).getMap();

    }

    /**
     * Fits the bounds with 100 px padding. The retry calls this method again, so it repeats until
     * the camera move succeeds or the activity stops being active.
     */
    private void moveCamera(final LatLngBounds bounds) {
        if (activity.isActive()) {
            try {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            } catch (IllegalStateException ignored) {
                // Map not laid out yet; retry later on the UI thread
                Handler handler = new Handler();
                handler.post(new Runnable() {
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
     * Keeps the offices whose straight-line distance from myLocation is under RADIUS, 500 km: an
     * office 600 km away is dropped and one 20 km away is kept. A null location returns the input
     * list itself, unfiltered.
     */
    private List<OfficeItem> getClosestOffices(Location myLocation, List<OfficeItem> offices) {
        List<OfficeItem> newOffices = new ArrayList<OfficeItem>();
        if (myLocation != null) {
            for (OfficeItem current : offices) {
                // The provider name is empty because only the coordinates matter for distanceTo.
                Location location = new Location("");
                location.setLatitude(current.getLatitude());
                location.setLongitude(current.getLongitude());
                if (myLocation.distanceTo(location) < RADIUS) {
                    newOffices.add(current);
                }
            }
            return newOffices;
        }
        return offices;
    }


    /**
     * Passed to GpsCalculator. It stores the fix and fits the camera while no real location is
     * stored yet (none, or the first office's).
     */
    LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (activity.isActive()) {
                // A fix is taken only when no location is stored or only the first-office fallback
                // is. Once a real position is stored, later fixes are ignored here.
                if ((ClosestMapScreenController.this.location == null || ClosestMapScreenController.this.location.getProvider().equals("central_office")) && location != null) {
                    ClosestMapScreenController.this.location = location;
                    List<OfficeItem> offices;
                    synchronized (Vehicle.class) {
                        LocalService localService = DataProvider.getInstance().getLocalService(activity);
                        offices = localService.getOffices();
                    }
                    List<OfficeItem> closestOffices = getClosestOffices(location, offices);
                    LatLngBounds.Builder builderOfBounds = new LatLngBounds.Builder();
                    builderOfBounds.include(new LatLng(location.getLatitude(),
                                                       location.getLongitude()));
                    for (OfficeItem office : closestOffices) {
                        builderOfBounds.include(new LatLng(office.getLatitude(), office.getLongitude()));
                    }
                    // The bounds always contain at least the fix's point, so build() succeeds.
                    final LatLngBounds bounds = builderOfBounds.build();
                    moveCamera(bounds);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
}
