package ru.priridex.cesarconnect.view.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * Overlay item that also carries the id of its office or car and a name for the balloon.
 */
public class ExtendedOverlayItem extends OverlayItem {

	private int id;
	private String itemName;

	public ExtendedOverlayItem(GeoPoint point, String title, String snippet, int id, String itemName) {
		super(point, title, snippet);
		this.id = id;
		this.itemName = itemName;
	}

	public int getId() {
		return id;
	}

	public String getItemName() {
		return itemName;
	}
}
