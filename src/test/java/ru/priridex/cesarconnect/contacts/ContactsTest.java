/*
 * Walks the contact screens from the logged-in main screen. Tab 3 holds the contact centre's card
 * and tab 4 holds Settings. The tests follow clicks to the office map, the offices list and the
 * closest-offices map, checking which activity Host.current reports after each click. The offices
 * list and the phone intents are read through Offices, which searches the expandable list's
 * adapter and the queue of started activities. back closes the current activity and settles, so
 * the next Host.current sees the screen underneath.
 */
package ru.priridex.cesarconnect.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.ClosestMapScreen;
import ru.priridex.cesarconnect.view.activity.ContactsScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.SimpleMapScreen;

public class ContactsTest extends AppTest {

	/** J30: the contacts tab shows the contact centre's card; a phone dials; the three links lead on. */
	@Test
	public void contactsTabShowsTheContactCentresCard() {
		MainTabScreen2 main = Host.loggedIn();
		// Tab 3 is the contacts tab; with nothing chosen, its card shows the central office.
		Activity card = Host.tab(main, 3);
		assertEquals("Центральный офис", Host.text(card, R.id.name));
		assertEquals("Москва, Россия,\nул. Тверская, 1", Host.text(card, R.id.address));
		ViewGroup phones = (ViewGroup) card.findViewById(R.id.phones);
		// The card lists two phones, and the second is clicked so the test proves each line dials
		// its own number rather than the first.
		assertEquals(2, phones.getChildCount());
		assertEquals("+7 495 000 00 00", ((TextView) phones.getChildAt(0)).getText().toString());
		Host.click(phones.getChildAt(1));
		// Offices.started skips any other activity starts queued meanwhile and returns the call
		// intent.
		assertEquals("tel:+7 495 000 00 01", Offices.started(Intent.ACTION_CALL).getDataString());

		Host.click(card.findViewById(R.id.map_layout));
		assertTrue(Host.current(main) instanceof SimpleMapScreen);
		// Each back returns to the card, whose show_all then opens the list and show_map the
		// closest-offices map.
		back(main);
		Host.click(Host.current(main).findViewById(R.id.show_all));
		assertTrue(Host.current(main) instanceof ContactsScreen);
		back(main);
		Host.click(Host.current(main).findViewById(R.id.show_map));
		assertTrue(Host.current(main) instanceof ClosestMapScreen);
	}

	/** J31: all offices by city, the chosen one's first; a phone dials; title, address and marker open the office's map. */
	@Test
	public void allOfficesByCityChosenFirst() {
		MainTabScreen2 main = Host.loggedIn();
		Host.click(Host.tab(main, 3).findViewById(R.id.show_all));
		Activity list = Host.current(main);
		// Groups come in the adapter's order, each city followed by its offices' titles.
		assertEquals(Arrays.asList("Москва: Центральный офис, Офис Юг", "Казань: Офис Казань",
				"Санкт-Петербург: Офис Санкт-Петербург"), Offices.groups(list));

		View kazan = Offices.office(list, "Офис Казань");
		assertEquals(View.INVISIBLE, kazan.findViewById(R.id.checkbox).getVisibility()); // no choosing here
		// The Kazan row holds its title at 0, its two phones at 1 and 2 and its address at 3, so
		// this clicks the second phone.
		Host.click(Offices.line(kazan, 2));
		assertEquals("tel:+7 843 000 00 01", Offices.started(Intent.ACTION_CALL).getDataString());

		Host.click(Offices.line(kazan, 0));
		// The title, the address and the marker must all start the map with the same id extra; the
		// defaults -1 and -2 differ, so a missing extra fails the comparison.
		Intent map = Host.started(SimpleMapScreen.class);
		Host.click(Offices.line(kazan, 3));
		assertEquals(map.getLongExtra("id", -1), Host.started(SimpleMapScreen.class).getLongExtra("id", -2));
		ImageView marker = (ImageView) kazan.findViewById(R.id.map_marker);
		assertEquals(R.drawable.office_marker, shadowOf(marker.getDrawable()).getCreatedFromResId());
		Host.click(marker);
		assertEquals(map.getLongExtra("id", -1), Host.started(SimpleMapScreen.class).getLongExtra("id", -2));
		// The started intent opens the map itself, where Kazan's marker is found by its address
		// snippet.
		SimpleMapScreen office = Host.open(SimpleMapScreen.class, map);
		assertEquals("Казань", Offices.marker(Offices.map(office), "ул. Баумана, 5").getTitle());
	}

	/**
	 * J32: Settings' contact-centre row opens the offices with choosing allowed; the tick sets the
	 * default contact centre, which Settings, the card, its map and the list then show.
	 */
	@Test
	public void choosingTheDefaultContactCentre() {
		MainTabScreen2 main = Host.loggedIn();
		// Tab 4 is Settings, whose first row opens the offices list.
		ViewGroup rows = (ViewGroup) Host.tab(main, 4).findViewById(R.id.tableView);
		Host.click(rows.getChildAt(0));
		Activity list = Host.current(main);
		assertTrue(list instanceof ContactsScreen);
		ImageView tick = (ImageView) Offices.office(list, "Офис Казань").findViewById(R.id.checkbox);
		// Opened from Settings, the list shows the tick, unlike the list in the previous test.
		assertEquals(View.VISIBLE, tick.getVisibility());
		Host.click(tick);
		// The tick's drawable switching to selected_office shows that the choice took.
		assertEquals(R.drawable.selected_office, shadowOf(tick.getDrawable()).getCreatedFromResId());
		back(main);
		// Back in Settings, the screen text must now name the chosen office.
		assertTrue(Host.describe(Host.current(main)).contains("Офис Казань"));

		Activity card = Host.tab(main, 3);
		// The card, its map and the list all follow the choice, and the chosen office's city now
		// heads the list.
		assertEquals("Офис Казань", Host.text(card, R.id.name));
		Host.click(card.findViewById(R.id.map_layout));
		assertEquals("Казань", Offices.marker(Offices.map(Host.current(main)), "ул. Баумана, 5").getTitle());
		back(main);
		Host.click(Host.current(main).findViewById(R.id.show_all));
		assertEquals("Казань: Офис Казань", Offices.groups(Host.current(main)).get(0));
	}

	private static void back(MainTabScreen2 main) {
		// Settling after onBackPressed lets the activity close before the caller asks Host.current
		// for the screen underneath.
		Host.current(main).onBackPressed();
		Host.settle();
	}
}
