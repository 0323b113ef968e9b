/*
 * Helpers shared by the contact and office tests. They feed location fixes to the Robolectric
 * LocationManager shadow and reach the GoogleMap inside a screen's map fragment. They also find
 * markers by snippet and read the offices' expandable list by building child views straight from
 * its adapter. Each search throws AssertionError naming what it looked for when nothing matches.
 * started drains the shadow application's queue of started activities, so each call consumes every
 * intent up to its match.
 */
package ru.priridex.cesarconnect.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.Host;

/** What the contact and office tests share: the phone's position, the maps, the offices list. */
final class Offices {

	/**
	 * Every member is static, so the constructor is private and unused.
	 */
	private Offices() {
	}

	/** The phone's location service reports a fix here. */
	static void phoneAt(double lat, double lon) {
		// The shadow LocationManager receives the fix, so screens that ask the platform for the
		// phone's location get these coordinates.
		shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(lat, lon));
	}

	static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static GoogleMap map(Activity mapScreen) {
		// The map screens passed here hold their map in the mapview_simple fragment; the cast to
		// FragmentActivity reaches the support fragment manager.
		return ((SupportMapFragment) ((FragmentActivity) mapScreen).getSupportFragmentManager()
				.findFragmentById(R.id.mapview_simple)).getMap();
	}

	static Marker marker(GoogleMap map, String snippet) {
		for (Marker marker : map.getMarkers()) {
			// Markers are matched by snippet, and the tests pass office addresses; the first match
			// is returned.
			if (snippet.equals(marker.getSnippet())) {
				return marker;
			}
		}
		throw new AssertionError("no marker " + snippet);
	}

	/** The map's info window of the marker is tapped. */
	static void tapInfoWindow(GoogleMap map, String snippet) {
		// The map's info-window listener is called directly with the marker, as a tap would call
		// it; settling then lets any activity it starts become current.
		map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, snippet));
		Host.settle();
	}

	static void assertNear(double lat, double lon, LatLng point) {
		// A tolerance of 1e-4 degrees, about 11 m of latitude, absorbs rounding in averaged camera
		// targets and route points.
		assertEquals(lat, point.latitude, 1e-4);
		assertEquals(lon, point.longitude, 1e-4);
	}

	/** The next activity started with this action (the activities of other kinds asked for meanwhile are dropped). */
	static Intent started(String action) {
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so intents of other actions ahead
		// of the match are lost to later checks; an empty queue ends the loop and the method
		// fails.
		while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("the app started no " + action);
	}

	/** The offices list's groups (cities) in order, each with its offices' titles. */
	static List<String> groups(Activity contactsScreen) {
		ExpandableListAdapter adapter = list(contactsScreen).getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// E.g. the Moscow group with two children builds "Москва: Центральный офис, Офис Юг".
			StringBuilder group = new StringBuilder(String.valueOf(adapter.getGroup(g))).append(":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// A space sets off the first child, and a comma and space set off the rest.
				group.append(c == 0 ? " " : ", ").append(title(office(contactsScreen, g, c)));
			}
			groups.add(group.toString());
		}
		return groups;
	}

	/** The row the list shows for the office of that title. */
	static View office(Activity contactsScreen, String title) {
		ExpandableListAdapter adapter = list(contactsScreen).getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = office(contactsScreen, g, c);
				if (title.equals(title(row))) {
					return row;
				}
			}
		}
		throw new AssertionError("no office " + title);
	}

	private static View office(Activity contactsScreen, int group, int child) {
		ExpandableListView list = list(contactsScreen);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The adapter builds the row with no view to reuse, so the row need not be on screen;
		// isLastChild is true only for the group's last child.
		return adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1, null, list);
	}

	private static ExpandableListView list(Activity contactsScreen) {
		return (ExpandableListView) contactsScreen.findViewById(R.id.listView);
	}

	/** The office row's texts: title, the phones, address. */
	static TextView line(View officeRow, int index) {
		// Out-of-range indexes are not checked, and ViewGroup.getChildAt returns null for them, so
		// a row with fewer lines yields null.
		return (TextView) ((ViewGroup) officeRow.findViewById(R.id.items_layout)).getChildAt(index);
	}

	private static String title(View officeRow) {
		return line(officeRow, 0).getText().toString();
	}
}
