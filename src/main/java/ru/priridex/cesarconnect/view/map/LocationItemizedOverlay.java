/*
 * Holds map markers for the user's own location and shows each marker's balloon through
 * LocationBalloonOverlayView. Items added through addOverlay stay invisible to the map until
 * populateItems runs. That call triggers populate, which makes the base overlay read size and
 * createItem.
 */
package ru.priridex.cesarconnect.view.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class LocationItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

    public LocationItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(boundCenterBottom(defaultMarker), mapView);
        // boundCenterBottom anchors the marker at its bottom center. Offsetting the balloon by the
        // marker's height lifts it above the marker image.
        this.setBalloonBottomOffset(defaultMarker.getIntrinsicHeight());
    }

    @Override
    protected OverlayItem createItem(int i) {
        return overlays.get(i);
    }

    @Override
    public int size() {
        return overlays.size();
    }

    public void addOverlay(OverlayItem overlay) {
        overlays.add(overlay);
    }

    public void populateItems()
    {
        populate();
    }

    @Override
    protected BalloonOverlayView<OverlayItem> createBalloonOverlayView() {
        return new LocationBalloonOverlayView<OverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
    }
}
