// Stand-in for the android-mapviewballoons library (com.readystatesoftware.mapviewballoons), which no registry serves.
// Only the app's dead code uses it (view/map/*ItemizedOverlay.java); just what that compiles against.
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mapView;
	private int balloonBottomOffset;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public void setBalloonBottomOffset(int pixels) {
		balloonBottomOffset = pixels;
	}

	public int getBalloonBottomOffset() {
		return balloonBottomOffset;
	}

	public MapView getMapView() {
		return mapView;
	}

	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}
}
