package ru.priridex.cesarconnect.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.junit.Test;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.ClosestMapScreen;
import ru.priridex.cesarconnect.view.activity.ContactScreen;
import ru.priridex.cesarconnect.view.activity.ContactsScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.SimpleContactScreen;
import ru.priridex.cesarconnect.view.activity.SimpleMapScreen;

public class OfficeMapsTest extends AppTest {

	/** J33: the contact centre on the map with its marker and the route between it and the phone; the marker's window goes back. */
	@Test
	public void officeMapShowsTheRouteFromThePhone() {
		Offices.phoneAt(55.70, 37.50);
		MainTabScreen2 main = Host.loggedIn();
		Host.click(Host.tab(main, 3).findViewById(R.id.map_layout));
		GoogleMap map = Offices.map(Host.current(main));
		Host.waitUntil("the route", 5000, () -> !map.getPolylines().isEmpty());
		assertEquals("Москва", Offices.marker(map, "ул. Тверская, 1").getTitle());
		assertRoute(map, 55.7576, 37.6139, 55.70, 37.50);

		Offices.tapInfoWindow(map, "ул. Тверская, 1");
		assertTrue(Host.current(main) instanceof ContactScreen);
	}

	/** J34: all offices, the view framed on the phone and the offices within 500 km; an office's window opens its card. */
	@Test
	public void closestOfficesMapLeadsToAnOfficesCard() {
		Offices.phoneAt(55.70, 37.50);
		MainTabScreen2 main = Host.loggedIn();
		Host.click(Host.tab(main, 3).findViewById(R.id.show_map));
		GoogleMap map = Offices.map(Host.current(main));
		assertEquals(4, map.getMarkers().size());
		// the phone and the two Moscow offices; St Petersburg (635 km) and Kazan (720 km) are left out
		Offices.assertNear((55.6532 + 55.7576) / 2, (37.50 + 37.6191) / 2, map.getCameraPosition().target);

		Offices.tapInfoWindow(map, "Невский пр., 10");
		Intent opened = Host.started(SimpleContactScreen.class);
		SimpleContactScreen card = Host.open(SimpleContactScreen.class, opened);
		assertEquals("Офис Санкт-Петербург", Host.text(card, R.id.name));
		Host.click(card.findViewById(R.id.map_layout));
		assertEquals(opened.getLongExtra("id", -1), Host.started(SimpleMapScreen.class).getLongExtra("id", -2));
		Host.click(card.findViewById(R.id.show_all));
		Host.started(ContactsScreen.class);
		Host.click(card.findViewById(R.id.show_map));
		assertTrue(card.isFinishing());
	}

	/** Without a phone fix the closest-offices map frames the first office; the first real fix reframes it on the phone. */
	@Test
	public void closestOfficesMapRecentresOnTheFirstRealFix() {
		MainTabScreen2 main = Host.loggedIn();
		Host.click(Host.tab(main, 3).findViewById(R.id.show_map));
		Activity closest = Host.current(main);
		assertTrue(closest instanceof ClosestMapScreen);
		GoogleMap map = Offices.map(closest);
		Offices.assertNear((55.6532 + 55.7576) / 2, (37.6139 + 37.6191) / 2, map.getCameraPosition().target);

		map.setMyLocation(Offices.location(55.80, 49.10));
		Host.settle();
		Offices.assertNear((55.80 + 55.7904) / 2, (49.10 + 49.1145) / 2, map.getCameraPosition().target);
	}

	/** Before any office is stored and without a phone fix, the closest-offices map opens without offices. */
	@Test
	public void closestOfficesMapOpensBeforeTheOfficesAreStored() {
		ClosestMapScreen screen = Host.open(ClosestMapScreen.class, new Intent(Host.app(), ClosestMapScreen.class));
		assertTrue(Offices.map(screen).getMarkers().isEmpty());
	}

	/** The route is drawn only from a real phone fix, never from the first office that frames the camera meanwhile. */
	@Test
	public void routeOnlyFromARealPhoneFix() throws InterruptedException {
		MainTabScreen2 main = Host.loggedIn();
		Host.click(Host.tab(main, 3).findViewById(R.id.show_all));
		Host.click(Offices.line(Offices.office(Host.current(main), "Офис Казань"), 0));
		SimpleMapScreen screen = Host.open(SimpleMapScreen.class);
		GoogleMap map = Offices.map(screen);
		for (int i = 0; i < 20; i++) { // a route request answers within milliseconds
			Thread.sleep(50);
			Host.settle();
			assertTrue(map.getPolylines().isEmpty());
		}

		map.setMyLocation(Offices.location(55.80, 49.00));
		Host.waitUntil("the route", 5000, () -> !map.getPolylines().isEmpty());
		assertRoute(map, 55.7904, 49.1145, 55.80, 49.00);
	}

	/** One line between the office and the phone. */
	private static void assertRoute(GoogleMap map, double officeLat, double officeLon, double phoneLat, double phoneLon) {
		assertEquals(1, map.getPolylines().size());
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		Offices.assertNear(officeLat, officeLon, route.get(0));
		Offices.assertNear(phoneLat, phoneLon, route.get(route.size() - 1));
	}
}
