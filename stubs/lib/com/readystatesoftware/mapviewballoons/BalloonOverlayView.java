// Stand-in for the android-mapviewballoons library (com.readystatesoftware.mapviewballoons), which no registry serves.
// Only the app's dead code uses it (view/map/*BalloonOverlayView.java); just what that compiles against.
package com.readystatesoftware.mapviewballoons;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	private final int balloonBottomOffset;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		this.balloonBottomOffset = balloonBottomOffset;
	}

	protected void setupView(Context context, ViewGroup parent) {
	}

	protected void setBalloonData(Item item, ViewGroup parent) {
	}
}
