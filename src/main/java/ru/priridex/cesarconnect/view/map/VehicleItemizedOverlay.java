/*
 * Map overlay of vehicle markers whose balloons, built by VehicleBalloonOverlayView, show each
 * item's name. Callers add items with addOverlay and then call populateItems so the base overlay
 * reads size and createItem. Tapping a balloon forwards the item's id to the OnTapHandler supplied
 * at construction.
 */
package ru.priridex.cesarconnect.view.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class VehicleItemizedOverlay extends BalloonItemizedOverlay<ExtendedOverlayItem>{
	private ArrayList<ExtendedOverlayItem> overlays = new ArrayList<ExtendedOverlayItem>();
	private OnTapHandler handler;

	public VehicleItemizedOverlay(OnTapHandler handler, Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker), mapView);
		// The balloon is raised by the marker's height because boundCenterBottom anchors the
		// marker at its bottom center.
		this.setBalloonBottomOffset(defaultMarker.getIntrinsicHeight());
		this.handler = handler;
	}

	@Override
	protected ExtendedOverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
	
	public void addOverlay(ExtendedOverlayItem overlay) {
		overlays.add(overlay);
	}
	
	public void populateItems()
	{	
		populate();
	}	
	
	@Override
	protected BalloonOverlayView<ExtendedOverlayItem> createBalloonOverlayView() {
		return new VehicleBalloonOverlayView<ExtendedOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
	}
	
	@Override
    protected boolean onBalloonTap(int index, ExtendedOverlayItem item) 
	{
		// The handler may be null, in which case a balloon tap only reaches the base class.
		if (handler!=null)
		{
			// Sends the item's id rather than its index in the overlay list.
			handler.onTap(item.getId());
		}
        return false;
    }
}
