package ru.priridex.cesarconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.LoginScreen;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheLoginFormAfterTheSplash() {
		LoginScreen login = Host.launch();
		assertTrue(login.findViewById(R.id.ls_login).isEnabled());
		assertEquals("", Host.text(login, R.id.ls_login));
	}
}
