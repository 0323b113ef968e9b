package ru.priridex.cesarconnect.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.ContactScreen;
import ru.priridex.cesarconnect.view.activity.LoginScreen;

public class LoginScreenContactsTest extends AppTest {

	private static final String FIRST_NEWS = "Вышла новая версия приложения: история команд и автозапуск по расписанию.";

	/** J4: the first news item shows once loaded, its tap opens the link; without the feed the last one stored shows. */
	@Test
	public void newsShowsAndOpensItsLinkAndStaysWhenTheFeedIsGone() {
		LoginScreen login = Host.launch();
		assertEquals(FIRST_NEWS, Host.text(login, R.id.ls_news));
		Host.click(login.findViewById(R.id.ls_news));
		assertEquals(Host.SERVER.baseUrl() + "/news/1", Offices.started(Intent.ACTION_VIEW).getDataString());

		// The feed gives nothing now, as the app sees a feed it cannot reach.
		((List<?>) ReflectionHelpers.getField(Host.SERVER, "news")).clear();
		LoginScreen again = Host.open(LoginScreen.class, new Intent(Host.app(), LoginScreen.class));
		assertEquals(FIRST_NEWS, Host.text(again, R.id.ls_news));
		Host.click(again.findViewById(R.id.ls_news));
		assertEquals(Host.SERVER.baseUrl() + "/news/1", Offices.started(Intent.ACTION_VIEW).getDataString());
	}

	/** J5: the logo opens the card of the contact centre, the office nearest to the phone when none is chosen. */
	@Test
	public void logoOpensTheNearestContactCentresCard() {
		Offices.phoneAt(55.80, 49.10); // Kazan
		LoginScreen login = Host.launch();
		Host.click(login.findViewById(R.id.logo));
		Intent card = Host.started(ContactScreen.class);
		assertTrue(card.getBooleanExtra("hide", false));
		ContactScreen contact = Host.open(ContactScreen.class, card);
		assertEquals("Офис Казань", Host.text(contact, R.id.name));
	}

	/** J6: the hotline dials the number shown. */
	@Test
	public void hotlineDialsTheNumberShown() {
		LoginScreen login = Host.launch();
		String shown = Host.text(login, R.id.phone);
		Host.click(login.findViewById(R.id.call_layout));
		assertEquals("tel:" + shown, Offices.started(Intent.ACTION_CALL).getDataString());
		assertEquals("+70000000000", shown);
	}
}
