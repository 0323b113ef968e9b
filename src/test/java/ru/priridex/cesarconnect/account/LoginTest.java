/*
 * Logs in through the login screen against the test server and checks each outcome. These are the
 * main screen with its cars and tabs, the wrong-password and no-network dialogs, and the demo
 * prompt for an account whose tariff plan is off. They also include a single retry for an account
 * without cars, and the push registration that must end before the form is enabled. splashPassed()
 * idles only the main looper, so the tests can run or alter the started services themselves.
 */
package ru.priridex.cesarconnect.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.priridex.cesarconnect.GCMIntentService;
import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParserJacksonImpl;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.model.response.VehicleState;
import ru.priridex.cesarconnect.view.activity.LoginScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

/** J2 log in (wrong password, tariff plan off) and J3 push registration. */
public class LoginTest extends AppTest {

	@Test
	public void loginDownloadsTheCarsAndOpensTheMainScreenOnTheKeyFob() {
		MainTabScreen2 main = Host.loggedIn();
		assertEquals(2, StatesInstance.getInstance().getStates().size());
		// Each of the five tabs is looked up by its tag: "tab" followed by its title.
		for (int tab : new int[] {R.string.my_cars, R.string.history, R.string.refresh, R.string.contacts, R.string.settings}) {
			assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("tab" + main.getString(tab)));
		}
		// The main screen opens on tab 2, the third of the five.
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(Host.SERVER.phone("demo"), DataProvider.getInstance().getPreferenceHelper(Host.app()).getUserNumber());
	}

	@Test
	public void aWrongPasswordShowsTheCredentialErrorAndStays() {
		LoginScreen login = Host.launch();
		Host.enter(login, "demo", "wrong");
		assertEquals(login.getString(R.string.ls_credential_error), dialogText(R.id.sd_message));
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.ls_enter).isEnabled());
	}

	@Test
	public void withTheTariffPlanOffTheDemoPromptsOkContinuesToTheMainScreen() {
		LoginScreen login = Host.launch();
		// guest has its tariff plan off, so the login asks about demo mode and leaves the screen
		// open until OK.
		Host.enter(login, "guest", "guest123");
		assertEquals(login.getString(R.string.ls_enter_demo_mode), dialogText(R.id.scd_message));
		assertFalse(login.isFinishing());
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.scd_btnok));
		MainTabScreen2 main = Host.open(MainTabScreen2.class);
		assertTrue(main.isLogged());
		// After OK the cars come from the guest login; the first has id 44.
		assertEquals(44, StatesInstance.getInstance().getStates().get(0).getId());
	}

	/** An account without cars: the empty download logs in again once, not for ever. */
	@Test
	public void anAccountWithoutCarsLogsInAgainOnlyOnce() {
		// Adds an account to the test server whose login, nocar, has no cars.
		Host.SERVER.add("account|nocar|nocar123|nocar@example.com|+79160000000|on");
		LoginScreen login = Host.launch();
		Host.enter(login, "nocar", "nocar123");
		// Two log-ons and two downloads: the first empty download leads to one more login, and
		// that second empty result ends it.
		assertEquals(2, Host.requests("/Account/LogOn"));
		assertEquals(2, Host.requests("/Main/GetObjects_new"));
	}

	/** A car state whose service dates come as null (no service period) is read all the same. */
	@Test
	public void aStateWithNullServiceDatesIsRead() {
		VehicleState state = new JsonParserJacksonImpl().parseGetVehicleStateResponse(
				"{\"lat\":55.75,\"lon\":37.61,\"serviceState\":false,\"serviceStateFrom\":null,\"serviceStateUntil\":null}");
		assertNotNull(state);
		// The float is compared with no tolerance, so 55.75 must come through exactly.
		assertEquals(55.75f, state.getLatitude(), 0);
	}

	@Test
	public void withoutNetworkTheLoginShowsTheConnectionError() {
		LoginScreen login = Host.launch();
		Host.network(false);
		Host.enter(login, "demo", "demo123");
		assertEquals(login.getString(R.string.connection_error), dialogText(R.id.sd_message));
		assertTrue(login.findViewById(R.id.ls_enter).isEnabled());
	}

	@Test
	public void pushRegistrationEndsBeforeTheFormIsEnabledAndItsIdGoesToLogOn() throws InterruptedException {
		LoginScreen login = splashPassed();
		// The splash has passed but the registration service has not run, so the enter button is
		// still disabled; after settle() it is enabled.
		assertFalse(login.findViewById(R.id.ls_enter).isEnabled());
		Host.settle();
		assertTrue(login.findViewById(R.id.ls_enter).isEnabled());
		String id = GCMRegistrar.getRegistrationId(Host.app());
		assertNotEquals("", id);
		Host.login(login, "demo", "demo123");
		// The server received that registration id as the demo account's device token.
		assertEquals(id, Host.SERVER.deviceToken("demo"));
	}

	@Test
	public void aFailedPushRegistrationIsShownAndTheFormIsEnabled() throws InterruptedException {
		LoginScreen login = splashPassed();
		Intent service;
		// Runs every service the app has started, in order, until none is left; the push service's
		// intent is swapped for an error reply.
		while ((service = shadowOf(Host.app()).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				// the push service answers the registration with an error
				service = new Intent(service.getAction()).setComponent(service.getComponent()).putExtra("error", "SERVICE_NOT_AVAILABLE");
			}
			Host.runService(service);
		}
		Host.settle();
		// The dialog shows the registration error text with the error code in brackets after it.
		assertEquals(login.getString(R.string.gcm_registration_error) + "(SERVICE_NOT_AVAILABLE)", dialogText(R.id.sd_message));
		assertTrue(login.findViewById(R.id.ls_enter).isEnabled());
	}

	/** The launcher's login screen once its splash has passed; only the main thread has run, no service yet. */
	private static LoginScreen splashPassed() throws InterruptedException {
		LoginScreen login = Host.start();
		// Polls at most 100 times, 50 ms apart (about 5 s), idling only the main looper so started
		// services stay queued.
		for (int i = 0; i < 100 && login.findViewById(R.id.ls_root).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return login;
	}

	private static String dialogText(int id) {
		// The latest dialog must be showing; the text of its TextView with that id is returned.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
	}
}
