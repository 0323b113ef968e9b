package ru.priridex.cesarconnect.view.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import ru.priridex.cesarconnect.R;

/**
 * View with the information that is shown on a balloon.
 * This is what goes inside the large (or small) bubble view
 * that is shown above a clicked marker on the map.
 */
@SuppressLint("ViewConstructor")
public class VehicleBalloonOverlayView<Item extends ExtendedOverlayItem> extends BalloonOverlayView<ExtendedOverlayItem> {
	private TextView name;

	public VehicleBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}
	
	/**
	 * Sets up the content view, subclasses can override this to design their own view.
	 */
	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		// inflate our custom layout into the parent
		LayoutInflater inflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a parent given, inflate returns the parent, so the lookup below searches the
		// parent.
		View v = inflater.inflate(R.layout.vehicle_balloon_overlay, parent);
		

		// fill the view control refs:
		this.name = (TextView) v.findViewById(R.id.balloon_item_name);

 	}

	/**
	 * Shows the item name in the balloon.
	 */
	@Override
	protected void setBalloonData(final ExtendedOverlayItem item, ViewGroup parent) {
		// Unlike the location balloon, the disclosure view is left visible here.
		name.setText(item.getItemName());
 	}
}
