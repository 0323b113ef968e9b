/*
 * Map overlay of office markers whose balloons, built by OfficeBalloonOverlayView, show each
 * office's city and address. Callers add items with addOverlay and then call populateItems so the
 * map picks them up. Tapping a balloon forwards the item's id to the OnTapHandler given at
 * construction.
 */
package ru.priridex.cesarconnect.view.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import java.util.ArrayList;

public class OfficeItemizedOverlay extends BalloonItemizedOverlay<ExtendedOverlayItem>{
	private ArrayList<ExtendedOverlayItem> overlays = new ArrayList<ExtendedOverlayItem>();
	private OnTapHandler handler;

	public OfficeItemizedOverlay(OnTapHandler handler, Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker), mapView);
		// The balloon is lifted by the marker's height so it sits above the bottom-center-anchored
		// marker.
		this.setBalloonBottomOffset(defaultMarker.getIntrinsicHeight());
		this.handler = handler;
	}

	public void addOverlay(ExtendedOverlayItem overlay) {
		overlays.add(overlay);
	}
	
	public void populateItems()
	{	
		populate();
	}	

	@Override
	protected ExtendedOverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}
	
	@Override
	protected BalloonOverlayView<ExtendedOverlayItem> createBalloonOverlayView() {
		return new OfficeBalloonOverlayView<ExtendedOverlayItem>(getMapView().getContext(), getBalloonBottomOffset());
	}
	
	@Override
    protected boolean onBalloonTap(int index, ExtendedOverlayItem item) 
	{
		// A null handler is allowed; the tap is then ignored here.
		if (handler!=null)
		{
			// Passes the office id, not the list index, so the receiver can look the office up
			// directly.
			handler.onTap(item.getId());
		}
        return false;
    }
}
