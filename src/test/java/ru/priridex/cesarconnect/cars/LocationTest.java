/*
 * Opens car 42's map screen from the Position button on its key fob. It checks the marker, the
 * camera, the address text, the info window, the map type, the zoom buttons and the status screen
 * reached from the map. openPosition records every screen it opens, so that stopTimers can cancel
 * each screen controller's timer after the test. realViewAnimations turns on the framework's own
 * view animations before each test, and stopTimers turns them off again. The server fake moves the
 * car, and delivered pushes or a forced update intent then move the marker. The controller and its
 * timer are reached by reflection, so those field and method names must match the screen's.
 */
package ru.priridex.cesarconnect.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.LocationScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.StatusScreen;

/** The car on the map from the key fob's Position button, map controls, the status screen (J25-J27). */
public class LocationTest extends AppTest {

	/**
	 * Every LocationScreen opened during a test, kept so the After method can stop its timer.
	 */
	private final List<LocationScreen> opened = new ArrayList<LocationScreen>();

	/**
	 * The host's own runner of view animations never ends an AnimationSet whose parts repeat for
	 * ever (the car's pulse after a fresh position) and idling loops; the real framework advances
	 * an animation only as frames are drawn, as on a device.
	 */
	@Before
	public void realViewAnimations() {
		ShadowView.setUseRealViewAnimations(true);
	}

	/** The screen's minute timer would outlive the test. */
	@After
	public void stopTimers() {
		// The flag is set through a static call, so it is cleared here before the next test runs.
		ShadowView.setUseRealViewAnimations(false);
		for (LocationScreen screen : opened) {
			// The timer lives in the locationUpdateTimer field of the screen's controller field;
			// it can be null, and cancelling it stops any runs still scheduled.
			Timer timer = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "controller"), "locationUpdateTimer");
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/** Car 42's Position button on the key fob. */
	private LocationScreen openPosition(MainTabScreen2 main) {
		// Button tag 5 is Position on car 42's page, and the screen it opens becomes the main
		// screen's current activity.
		Host.click(KeyFobTest.button(Host.current(main), 42, 5));
		LocationScreen screen = (LocationScreen) Host.current(main);
		opened.add(screen);
		return screen;
	}

	private static GoogleMap map(LocationScreen screen) {
		// The map is taken from the fragment registered under mapview_status.
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapview_status)).getMap();
	}

	private static String at(LatLng p) {
		// Four decimals in the US locale always give a point as the decimal separator, so
		// coordinates compare as fixed strings.
		return String.format(java.util.Locale.US, "%.4f, %.4f", p.latitude, p.longitude);
	}

	private static Marker car(LocationScreen screen) {
		// Exactly one marker, the car, is expected; with none or more the test fails before any
		// marker is read.
		assertEquals(1, map(screen).getMarkers().size());
		return map(screen).getMarkers().get(0);
	}

	@Test
	public void theCarOnTheMapIsRefreshedByPositionAndEveryMinute() {
		MainTabScreen2 main = Host.loggedIn();
		// The car's next position is set on the server before the screen opens. The first fix
		// still shows the stored position, and the new one appears only once the push is
		// delivered.
		Host.SERVER.carMoves(42, 55.8, 37.7);
		LocationScreen screen = openPosition(main);
		assertEquals("Местоположение", Host.text(main, R.id.t_title));
		assertEquals("55.7558, 37.6176", at(car(screen).getPosition()));
		assertEquals("55.7558, 37.6176", at(map(screen).getCameraPosition().target));
		assertEquals("А123ВС77", Host.text(screen, R.id.vehicle_name));
		assertEquals("Москва, Россия, около 55.7558, 37.6176", Host.text(screen, R.id.vehicle_coords));
		View info = map(screen).getInfoWindowAdapter().getInfoWindow(car(screen));
		assertEquals("А123ВС77 Включена Выключен Выключено Закрыты 0.0 км/ч",
				texts(info, R.id.carName, R.id.securityState, R.id.serviceState, R.id.ignitionState, R.id.doorsState, R.id.speedState));

		// Opening the screen requested a position, which produced exactly one push.
		assertEquals(1, Host.deliverPushes());
		assertEquals("55.8000, 37.7000", at(car(screen).getPosition()));
		assertEquals("Москва, Россия, около 55.8000, 37.7000", Host.text(screen, R.id.vehicle_coords));

		Host.SERVER.carMoves(42, 55.85, 37.75);
		// sendUpdateIntent is called by reflection instead of waiting a minute for the timer;
		// after settling, the marker must sit at the position set just before.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(screen, "controller"), "sendUpdateIntent");
		Host.settle();
		assertEquals("55.8500, 37.7500", at(car(screen).getPosition()));

		// Going back and opening the map again queues no new push, so a position that was just
		// updated is not requested again.
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		Host.settle();
		openPosition(main);
		assertEquals(0, Host.SERVER.takePushes().size());
	}

	@Test
	public void aPositionUpdatedRecentlyIsNotAskedForAgain() {
		MainTabScreen2 main = Host.loggedIn();
		PreferencesService prefs = DataProvider.getInstance().getPreferenceHelper(main);
		// The last update is stored as two minutes old and the recently-updated flag is set.
		// Opening the map then sends no command, and the title bar shows the
		// cmd_position_updated_recently text.
		prefs.saveLastLocationUpdate(42, new Date().getTime() - 2 * 60 * 1000);
		prefs.setRecentlyUpdated(true);
		openPosition(main);
		assertEquals(0, Host.SERVER.takePushes().size());
		assertEquals(main.getString(R.string.cmd_position_updated_recently), Host.text(main, R.id.t_ok_msg));
	}

	@Test
	public void theToggleSwitchesMapAndSatelliteAndTheButtonsZoomWithinTheMapsLimits() {
		LocationScreen screen = openPosition(Host.loggedIn());
		GoogleMap map = map(screen);
		Host.click(screen.findViewById(R.id.toggle_view));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		Host.click(screen.findViewById(R.id.toggle_view));
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		float max = map.getMaxZoomLevel();
		// The camera starts at the map's maximum zoom, so zooming in cannot go higher. Zooming out
		// lowers the level by exactly 1, and zooming in brings it back.
		assertEquals(max, map.getCameraPosition().zoom, 0);
		Host.click(screen.findViewById(R.id.zoom_in_btn));
		assertEquals(max, map.getCameraPosition().zoom, 0);
		Host.click(screen.findViewById(R.id.zoom_out_btn));
		assertEquals(max - 1, map.getCameraPosition().zoom, 0);
		Host.click(screen.findViewById(R.id.zoom_in_btn));
		assertEquals(max, map.getCameraPosition().zoom, 0);
	}

	@Test
	public void theStatusScreenShowsTheCarsRowsAndItsPositionOpensAnOutsideMap() {
		MainTabScreen2 main = Host.loggedIn();
		LocationScreen screen = openPosition(main);
		Host.click(screen.findViewById(R.id.status));
		Activity status = Host.current(main);
		assertTrue(status instanceof StatusScreen);
		ViewGroup table = status.findViewById(R.id.tableView);
		StringBuilder rows = new StringBuilder();
		View position = null;
		for (int i = 0; i < table.getChildCount(); i++) {
			// As in the car list, the row view is the first child of each table child.
			View row = ((ViewGroup) table.getChildAt(i)).getChildAt(0);
			String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
			rows.append(name).append(": ").append(((TextView) row.findViewById(R.id.status)).getText()).append('\n');
			// The row whose name equals the position string is kept so it can be tapped later.
			if (name.equals(status.getString(R.string.position))) {
				position = row;
			}
		}
		// Only the beginning is compared, up to the coordinate-time label; whatever follows that
		// label is not checked, and the whole text serves as the failure message.
		assertTrue(rows.toString(), rows.toString().startsWith("Охрана: Включена\nСервисный режим: Выключен\nЗажигание: Выключено\n"
				+ "Двери: Закрыты\nСкорость: 0.0 км/ч\nМестоположение: Москва, Россия, около 55.7558, 37.6176\nВремя координат: "));

		Host.click(position);
		// Tapping the position row starts an outside activity: a VIEW intent to maps.google.com
		// whose q parameter holds latitude and longitude separated by a comma.
		Intent outside = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("maps.google.com", outside.getData().getHost());
		String[] q = outside.getData().getQueryParameter("q").split(",");
		// Both parts are parsed and formatted again through at. Extra digits in the query are
		// rounded away, and Double.parseDouble ignores the space after the comma.
		assertEquals("55.7558, 37.6176", at(new LatLng(Double.parseDouble(q[0]), Double.parseDouble(q[1]))));
	}

	/**
	 * Joins the text of each view found by id with single spaces; a missing id or a view that is
	 * not a TextView makes the test fail.
	 */
	private static String texts(View view, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			out.append(out.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
		}
		return out.toString();
	}
}
