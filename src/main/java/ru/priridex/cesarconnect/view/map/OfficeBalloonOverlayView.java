package ru.priridex.cesarconnect.view.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.model.response.Vehicle;

/**
 * View with the information that is shown on a balloon.
 * This is what goes inside the large (or small) bubble view
 * that is shown above a clicked marker on the map.
 */
public class OfficeBalloonOverlayView<Item extends ExtendedOverlayItem> extends BalloonOverlayView<ExtendedOverlayItem> {
	private TextView name;
	/**
	 * Kept so setBalloonData can reach the local service.
	 */
	private Context context;
	public OfficeBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
		this.context = context;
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
	 * Shows the office city and address in the balloon, one per line.
	 */
	@Override
	protected void setBalloonData(final ExtendedOverlayItem item, ViewGroup parent) {		
		// Shares the Vehicle.class lock with any other code that synchronizes on it.
		synchronized(Vehicle.class) {
			LocalService localService = DataProvider.getInstance().getLocalService(context);
			// Each item's id must match a stored office.
			String addr = localService.getOffice(item.getId()).getAddress();
			String city = localService.getOffice(item.getId()).getCity();
			// Example: city "CityA" and address "Street 1" give "CityA\r\nStreet 1"; if only one
			// is set, only that is shown; if neither, the text is empty.
			String text = "";
			if (city!=null && city.length() > 0)
				text += city;
			if (addr!=null && addr.length() > 0) {
				if (text.length()>0) text+="\r\n";
				text += addr;
			}
			name.setText(text);
		}
 	}
}
