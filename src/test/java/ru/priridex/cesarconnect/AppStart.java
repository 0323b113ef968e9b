package ru.priridex.cesarconnect;

import org.junit.Test;

import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.LoginScreen;

/**
 * The start command (README): the stand-in server, then the manifest's launcher activity under
 * Robolectric; once the splash has passed and the news has arrived it prints what the screen shows.
 * Not part of the test run (surefire runs *Test classes); `mvn test -Dtest=AppStart` runs it.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		System.out.println("Stand-in server: " + Host.SERVER.baseUrl());
		final LoginScreen login = Host.launch();
		Host.waitUntil("the latest news", 5000, () -> Host.text(login, R.id.ls_news).length() > 0);
		System.out.println("---- " + login.getClass().getSimpleName() + " ----");
		System.out.print(Host.describe(login));
		System.out.println("----");
	}
}
