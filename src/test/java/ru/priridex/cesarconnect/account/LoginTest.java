package ru.priridex.cesarconnect.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;

public class LoginTest extends AppTest {

	@Test
	public void loginDownloadsTheCarsAndOpensTheMainScreen() {
		Host.loggedIn();
		assertEquals(2, StatesInstance.getInstance().getStates().size());
	}
}
