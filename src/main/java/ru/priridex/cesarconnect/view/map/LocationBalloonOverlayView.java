package ru.priridex.cesarconnect.view.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import ru.priridex.cesarconnect.R;

/**
 * View with the information that is shown on a balloon.
 * This is what goes inside the large (or small) bubble view
 * that is shown above a clicked marker on the map.
 */
public class LocationBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<OverlayItem> {
    private TextView name;

    public LocationBalloonOverlayView(Context context, int balloonBottomOffset) {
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
        // With a parent given, inflate attaches the layout to it and returns the parent, so
        // lookups below search the parent.
        View v = inflater.inflate(R.layout.vehicle_balloon_overlay, parent);

        // fill the view control refs:
        this.name = (TextView) v.findViewById(R.id.balloon_item_name);

        // Hide Disclosure - for overlay without title
        v.findViewById(R.id.balloon_disclosure).setVisibility(View.GONE);
    }

    /**
     * Shows the "my location" caption in the balloon.
     */
    @Override
    protected void setBalloonData(final OverlayItem item, ViewGroup parent) {
        // The item is ignored; every location balloon shows the same fixed caption.
        name.setText(R.string.my_location);
    }
}
