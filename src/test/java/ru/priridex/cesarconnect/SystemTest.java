/*
 * Checks how the main tab screen and the login screen react to the refresh button, a resume, the
 * system's network broadcasts and a locale change. Each test either counts the server's cars
 * requests before and after an action, or reads the banners and dialogs once Host.settle() has let
 * the work finish. networkChanges() sends the same broadcast the system would.
 */
package ru.priridex.cesarconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.priridex.cesarconnect.controller.MainTabScreenController;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.activity.LoginScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

/** J8 the main tab screen's refresh and title banners; J49 network lost and regained; J50 locale changed. */
public class SystemTest extends AppTest {

	/**
	 * Request name counted by Host.requests(); each cars download adds one.
	 */
	private static final String CARS = "GetObjects_new";

	@Test
	public void theRefreshButtonAndEveryResumeDownloadTheCarsAgain() {
		MainTabScreen2 main = Host.loggedIn();
		int before = Host.requests(CARS);
		View icon = main.findViewById(R.id.refresh).findViewById(R.id.icon);
		main.findViewById(R.id.refresh).performClick();
		// The refresh icon is animated while the download runs and is cleared once it ends; the
		// count then grows by one.
		assertNotNull("spinning", icon.getAnimation());
		Host.settle();
		assertNull("stopped", icon.getAnimation());
		assertEquals(before + 1, Host.requests(CARS));
		// A pause followed by a resume of the main screen's controller downloads the cars again,
		// so the count reaches before + 2.
		Host.controller(main).pause().resume();
		Host.settle();
		assertEquals(before + 2, Host.requests(CARS));
	}

	@Test
	public void aFailedRefreshShowsItsErrorInTheTitle() {
		MainTabScreen2 main = Host.loggedIn();
		// With the network off the refresh fails, so the title's error banner shows the lowercase
		// connection error and the icon stops.
		Host.network(false);
		Host.click(main.findViewById(R.id.refresh));
		assertEquals(View.VISIBLE, main.findViewById(R.id.t_error).getVisibility());
		assertTrue(Host.text(main, R.id.error_msg).contains(main.getString(R.string.connection_error_lowercase)));
		assertNull(main.findViewById(R.id.refresh).findViewById(R.id.icon).getAnimation());
	}

	@Test
	public void losingTheNetworkShowsTheConnectionErrorOnTheLoginScreen() {
		LoginScreen login = Host.launch();
		networkChanges(false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(login.getString(R.string.connection_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sd_message)).getText().toString());
	}

	@Test
	public void regainingTheNetworkRefreshesTheMainScreen() {
		Host.loggedIn();
		networkChanges(false);
		int before = Host.requests(CARS);
		networkChanges(true);
		assertEquals(before + 1, Host.requests(CARS));
	}

	@Test
	public void aNewLocaleGeocodesTheAddressesAgainAndSendsThemToTheScreens() {
		Host.loggedIn();
		// Car 43 leaving service mode, delivered as a push, gives the history the one item checked
		// below.
		Host.SERVER.carLeavesServiceMode(43);
		Host.deliverPushes();
		// addresses geocoded in the language the phone had before, stored and on the screens
		LocalService local = DataProvider.getInstance().getLocalService(Host.app());
		// Every stored and shown address is first overwritten with a marker value, so the later
		// asserts prove that the locale broadcast geocoded them anew rather than keeping the old
		// ones.
		for (HistoryItem item : local.getHistoryItems()) {
			item.setAddressFromGeocoding("Moskva");
			local.saveHistoryItem(item);
		}
		for (TrinketState car : local.getTrinketStates()) {
			car.setAddressFromGeocoding("Moskva");
			local.updateTrinketState(car);
		}
		MainTabScreenController.getHistory().forEach(item -> item.setAddressFromGeocoding("Moskva"));
		StatesInstance.getInstance().getStates().forEach(car -> car.setAddressFromGeocoding("Moskva"));
		Host.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		Host.settle();
		assertEquals(1, MainTabScreenController.getHistory().size());
		assertTrue(MainTabScreenController.getHistory().get(0).getAddressFromGeocoding().startsWith("Санкт-Петербург, Россия"));
		assertEquals(2, StatesInstance.getInstance().getStates().size());
		for (TrinketState car : StatesInstance.getInstance().getStates()) {
			assertTrue(car.getAddressFromGeocoding(), car.getAddressFromGeocoding().contains("Россия"));
		}
	}

	/** The system tells the app that the phone's network went away or came back. */
	private static void networkChanges(boolean on) {
		// Sets the phone's network state, broadcasts CONNECTIVITY_ACTION as the system does, and
		// lets the app's work finish.
		Host.network(on);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.settle();
	}
}
