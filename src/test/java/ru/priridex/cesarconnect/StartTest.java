/*
 * Drives the app from its launcher through Host, the shared test driver. It covers the splash and
 * then the empty login form, and checks that nothing is started after the user leaves during the
 * splash. It also covers the last login put back on a later start, and the login done without the
 * form when the password is not required.
 */
package ru.priridex.cesarconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;

import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.LoginScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

/** J1: the start, the splash, the last login restored, and the auto-login. */
public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheLoginFormAfterTheSplash() {
		// Host.start() hands back the login screen while the splash is still on, so its form root
		// is GONE at first.
		final LoginScreen login = Host.start();
		assertEquals(View.GONE, login.findViewById(R.id.ls_root).getVisibility());
		Host.waitUntil("the login form", 5000, () -> login.findViewById(R.id.ls_root).getVisibility() == View.VISIBLE);
		assertTrue(login.findViewById(R.id.ls_login).isEnabled());
		assertEquals("", Host.text(login, R.id.ls_login));
	}

	/** Leaving during the splash: the closed login screen starts nothing afterwards. */
	@Test
	public void leavingDuringTheSplashStartsNothingAfterwards() throws InterruptedException {
		LoginScreen login = Host.start();
		Host.quit();
		assertTrue(login.isDestroyed());
		// Waits 2.5 s of real time, then idles the main looper so that any delayed step the closed
		// screen had posted would run now.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void aLaterStartRestoresTheLoginAndAsksForThePassword() {
		Host.loggedIn();
		Host.quit();
		LoginScreen login = Host.launch();
		assertEquals("demo", Host.text(login, R.id.ls_login));
		assertEquals("", Host.text(login, R.id.ls_password));
		assertFalse(login.isFinishing());
	}

	@Test
	public void withoutThePasswordRequiredALaterStartLogsInByItself() {
		Host.loggedIn();
		// With the password no longer required, the next start skips the form.
		DataProvider.getInstance().getPreferenceHelper(Host.app()).setPasswordRequired(false);
		Host.quit();
		final LoginScreen login = Host.start();
		Host.waitUntil("the auto-login", 5000, login::isDestroyed);
		MainTabScreen2 main = Host.open(MainTabScreen2.class);
		assertTrue(main.isLogged());
		assertEquals(2, StatesInstance.getInstance().getStates().size());
	}
}
