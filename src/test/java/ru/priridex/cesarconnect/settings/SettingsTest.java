package ru.priridex.cesarconnect.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.TrinketView.TrinketView;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.ChangePasswordScreen;
import ru.priridex.cesarconnect.view.activity.ChangePhoneScreen;
import ru.priridex.cesarconnect.view.activity.ContactsScreen;
import ru.priridex.cesarconnect.view.activity.FeedbackScreen;
import ru.priridex.cesarconnect.view.activity.LoginScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.RemindPasswordScreen;
import ru.priridex.cesarconnect.view.activity.SettingsScreen;
import ru.priridex.cesarconnect.view.activity.SkinSelectionScreen;
import ru.priridex.cesarconnect.view.activity.autostart.AutoStartScheduleActivity;

/** The Settings tab (J35-J41) and the password reminder of the login screen (J7). */
public class SettingsTest extends AppTest {

	@Test
	public void settingsListsItsRowsAndEachOpensItsScreenInTheTab() {
		MainTabScreen2 main = Host.loggedIn();
		// Tab index 4 shows SettingsScreen, which the loop below checks after each row is closed.
		Activity settings = Host.tab(main, 4);
		// describe gives the visible texts in view order: the switch and the logout control come
		// out as buttons, and "demo" is the login now signed in.
		assertEquals("Контактный центр\nЦентральный офис\nСмена пароля\nСмена номера телефона\nВид брелока\n"
				+ "Автозапуск\nОбратная связь\n[button: Вкл]\nЗапрашивать пароль при входе\ndemo\n[button: Выйти]\n",
				Host.describe(settings));
		Object[][] rows = {{"Контактный центр", ContactsScreen.class}, {"Смена пароля", ChangePasswordScreen.class},
				{"Смена номера телефона", ChangePhoneScreen.class}, {"Вид брелока", SkinSelectionScreen.class},
				{"Автозапуск", AutoStartScheduleActivity.class}, {"Обратная связь", FeedbackScreen.class}};
		// Each row's screen is finished and settled, and the tab must then show SettingsScreen
		// again before the next row is tried.
		for (Object[] row : rows) {
			Activity shown = row(main, (String) row[0]);
			assertEquals(row[1], shown.getClass());
			shown.finish();
			Host.settle();
			assertEquals(SettingsScreen.class, Host.current(main).getClass());
		}
	}

	@Test
	public void changePasswordRefusesEmptyFieldsAWrongOldPasswordAndADifferentRepeat() {
		MainTabScreen2 main = Host.loggedIn();
		Activity screen = row(main, "Смена пароля");
		// Each case holds the old password, the new one, the repeat and the message expected, one
		// case for each check the screen makes.
		String[][] cases = {{"", "new1", "new1", "Введите текущий пароль"}, {"demo123", "", "", "Введите новый пароль"},
				{"wrong", "new1", "new1", "Текущий пароль введён неверно"},
				{"demo123", "new1", "new2", "Новые пароли не совпадают"}};
		for (String[] c : cases) {
			fillPasswords(screen, c[0], c[1], c[2]);
			assertEquals(c[3], dialogText(R.id.sd_message));
			ShadowDialog.getLatestDialog().dismiss();
		}
		// None of the refused attempts leaves the screen or changes the server's password.
		assertSame(screen, Host.current(main));
		assertEquals("demo123", Host.SERVER.password("demo"));
	}

	@Test
	public void changePasswordChangesItOnTheServerAndTheStoredOne() {
		MainTabScreen2 main = Host.loggedIn();
		fillPasswords(row(main, "Смена пароля"), "demo123", "secret9", "secret9");
		assertEquals("secret9", Host.SERVER.password("demo"));
		assertEquals(SettingsScreen.class, Host.current(main).getClass());
		// The stored credential is read only after the banner shows, since the banner marks the
		// command as done.
		waitForOk(main, "Команда «Смена пароля» выполнена");
		assertEquals("secret9", DataProvider.getInstance().getPreferenceHelper(main).getCredential().getPassword());
	}

	@Test
	public void changePhoneRefusesAWrongFormat() {
		MainTabScreen2 main = Host.loggedIn();
		Activity screen = row(main, "Смена номера телефона");
		// The refused numbers are: empty, no plus sign, 7 digits, 12 digits, and a plus sign
		// inside. The accepted number below is a plus sign and 11 digits.
		for (String bad : new String[] {"", "89161112233", "+7916111", "+791611122334", "+7916+112233"}) {
			((TextView) screen.findViewById(R.id.cpns_new_number_edit)).setText(bad);
			Host.click(screen.findViewById(R.id.cpns_confirm));
			// The bad number is the assertion message, so a failure names the input that slipped
			// through.
			assertEquals(bad, "Неверный формат номера телефона", dialogText(R.id.sd_message));
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertSame(screen, Host.current(main));
		assertEquals("+79161234567", Host.SERVER.phone("demo"));
	}

	@Test
	public void changePhoneSetsTheNumberOnTheServerAndShowsItNextTime() {
		MainTabScreen2 main = Host.loggedIn();
		Activity screen = row(main, "Смена номера телефона");
		assertEquals("+79161234567", Host.text(screen, R.id.cpns_current_number_text));
		((TextView) screen.findViewById(R.id.cpns_new_number_edit)).setText("+79035556677");
		Host.click(screen.findViewById(R.id.cpns_confirm));
		assertEquals("+79035556677", Host.SERVER.phone("demo"));
		waitForOk(main, "Команда «Смена номера телефона» выполнена");
		assertEquals("+79035556677", Host.text(row(main, "Смена номера телефона"), R.id.cpns_current_number_text));
	}

	@Test
	public void feedbackReachesTheServerWithTheDeviceAndAppDetails() {
		MainTabScreen2 main = Host.loggedIn();
		Activity screen = row(main, "Обратная связь");
		((TextView) screen.findViewById(R.id.fcs_comment_edit)).setText("Всё работает");
		// The send button is the main screen's title-bar apply button, not part of the feedback
		// screen. After sending it is hidden again.
		View send = main.findViewById(R.id.apply);
		assertEquals("Отправить", ((TextView) send).getText().toString());
		Host.click(send);
		assertEquals(1, Host.SERVER.feedback().size());
		String sent = Host.SERVER.feedback().get(0);
		// The feedback arrives as JSON text. It must carry the login, the comment, a systemName
		// starting with Android and an appVersion, and deviceModel must not be the text null.
		assertTrue(sent, sent.contains("\"login\": \"demo\"") && sent.contains("Всё работает")
				&& sent.contains("\"systemName\":\"Android") && sent.contains("\"appVersion\":\"")
				&& !sent.contains("\"deviceModel\":\"null\""));
		assertEquals(SettingsScreen.class, Host.current(main).getClass());
		assertEquals(View.GONE, send.getVisibility());
	}

	@Test
	public void aSkinAppliedIsStoredForTheCurrentCarAndShownOnTheKeyFob() {
		MainTabScreen2 main = Host.loggedIn();
		ViewPager pager = (ViewPager) row(main, "Вид брелока").findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The title bar names the skin the pager shows, so it changes as the user swipes.
		assertEquals("Стиль 1", Host.text(main, R.id.t_title));
		swipeToNext(pager);
		assertEquals("Стиль 2", Host.text(main, R.id.t_title));
		Host.click(main.findViewById(R.id.apply));

		PreferencesService prefs = DataProvider.getInstance().getPreferenceHelper(main);
		// The skin is stored under the current car's id, 42, and nothing is stored for the other
		// car, 43.
		assertEquals("car2", prefs.getTrinketSkin(42));
		assertEquals(null, prefs.getTrinketSkin(43));
		// no car is renamed by the skin's name (the pager index was once taken for a car id)
		assertEquals("", prefs.getTrinketName(0));
		Activity keys = Host.tab(main, 2);
		assertEquals("А123ВС77", Host.text(main, R.id.t_title));
		ViewPager fobs = (ViewPager) keys.findViewById(R.id.view_pager);
		// The key fob pager opens on item 0, and the title shows that car's plate.
		assertEquals(0, fobs.getCurrentItem());
		int[] backgrounds = new int[2];
		for (int i = 0; i < fobs.getChildCount(); i++) {
			TrinketView fob = (TrinketView) fobs.getChildAt(i).findViewById(R.id.trinketView);
			// The pager's child views need not be in item order, so each fob's background is
			// placed by its car id: car 42 at index 0, the other car at index 1.
			backgrounds[fob.getState().getId() == 42 ? 0 : 1] = shadowOf(fob.getBackground()).getCreatedFromResId();
		}
		assertEquals(R.drawable.key_car2_bg, backgrounds[0]);
		assertEquals(R.drawable.key_car1_bg, backgrounds[1]);
	}

	@Test
	public void passwordRequiredSwitchDecidesWhetherTheNextStartLogsInByItself() {
		MainTabScreen2 main = Host.loggedIn();
		// The first flip turns off the password prompt, so the restart logs in by itself. The
		// second flip turns it back on, so the next restart stops at the form with the password
		// empty.
		toggle(Host.tab(main, 4).findViewById(R.id.ss_toggle));
		LoginScreen login = restart(main);
		Host.waitUntil("the login by itself", 5000, login::isFinishing);
		assertEquals("demo123", Host.text(login, R.id.ls_password));
		MainTabScreen2 next = Host.open(MainTabScreen2.class);

		toggle(Host.tab(next, 4).findViewById(R.id.ss_toggle));
		LoginScreen form = restart(next);
		Host.waitUntil("the login form", 5000, () -> form.findViewById(R.id.ls_root).getVisibility() == View.VISIBLE);
		assertFalse(form.isFinishing());
		assertEquals("demo", Host.text(form, R.id.ls_login));
		assertEquals("", Host.text(form, R.id.ls_password));
	}

	@Test
	public void logOutAsksNamingTheLoginThenOpensTheLoginFormWithTheLoginKept() {
		MainTabScreen2 main = Host.loggedIn();
		Host.click(Host.tab(main, 4).findViewById(R.id.ss_logout));
		assertEquals("Выйти из учётной записи demo?", dialogText(R.id.scd_message));
		assertEquals("Да", dialogText(R.id.scd_btnok));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.scd_btnok));
		assertTrue(main.isFinishing());
		// The log-out request is sent off the main thread, so the test polls until exactly one
		// request to that path is counted.
		Host.waitUntil("the server told", 5000, () -> Host.requests("/Account/LogOut") == 1);
		LoginScreen login = Host.open(LoginScreen.class);
		assertEquals("demo", Host.text(login, R.id.ls_login));
		assertEquals("", Host.text(login, R.id.ls_password));
		assertTrue(login.findViewById(R.id.ls_enter).isEnabled());
	}

	@Test
	public void remindPasswordSendsTheLoginWithEmailOrPhoneAndShowsTheResult() {
		Host.click(Host.launch().findViewById(R.id.ls_restore));
		RemindPasswordScreen screen = Host.open(RemindPasswordScreen.class);
		// The phone number is accepted with spaces and a dash, and without an email.
		remind(screen, "demo", "", "+7 916 123-45-67");
		Host.waitUntil("the result in the title", 5000,
				() -> screen.findViewById(R.id.t_ok).getVisibility() == View.VISIBLE);
		assertEquals("Пароль отправлен", Host.text(screen, R.id.t_ok_msg));
		// An email the server does not know for this login gives a refusal dialog instead of the
		// ok banner.
		remind(screen, "demo", "other@example.com", "");
		Host.waitUntil("the refusal", 5000, () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Пользователь с такими данными не найден", dialogText(R.id.sd_message));
		ShadowDialog.getLatestDialog().dismiss();

		// With the network off, the HTTP interceptor throws ConnectException and connectivity
		// reports no network, so the error shows in the title.
		Host.network(false);
		remind(screen, "demo", "", "+7 916 123-45-67");
		Host.waitUntil("the error in the title", 5000,
				() -> screen.findViewById(R.id.t_error).getVisibility() == View.VISIBLE);
		assertEquals("Нет соединения с сервером", Host.text(screen, R.id.error_msg));
	}

	@Test
	public void remindPasswordNeedsTheLoginAndAnEmailOrPhone() {
		Host.click(Host.launch().findViewById(R.id.ls_restore));
		RemindPasswordScreen screen = Host.open(RemindPasswordScreen.class);
		// A missing login, or a login with neither an email nor a phone, is refused before any
		// loading indicator shows.
		for (String[] c : new String[][] {{"", "demo@example.com", "+79161234567"}, {"demo", "", ""}}) {
			remind(screen, c[0], c[1], c[2]);
			assertEquals("Введите логин и эл. почту или телефон", dialogText(R.id.sd_message));
			ShadowDialog.getLatestDialog().dismiss();
			assertEquals(View.GONE, screen.findViewById(R.id.t_loading).getVisibility());
		}
	}

	// ---- helpers ----

	/** Taps the Settings row with that label and returns the screen it opens in the tab. */
	private static Activity row(MainTabScreen2 main, String label) {
		Activity settings = Host.tab(main, 4);
		ViewGroup table = (ViewGroup) settings.findViewById(R.id.tableView);
		for (int i = 0; i < table.getChildCount(); i++) {
			// A row matches when its first child is a TextView holding exactly the label.
			View r = table.getChildAt(i);
			if (r instanceof ViewGroup && ((ViewGroup) r).getChildAt(0) instanceof TextView
					&& label.equals(((TextView) ((ViewGroup) r).getChildAt(0)).getText().toString())) {
				Host.click(r);
				// The opened screen is the settings group's current child, not an activity the
				// host opened.
				return Host.current(main);
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The user swipes the pager to the next page. */
	private static void swipeToNext(ViewPager pager) {
		pager.beginFakeDrag();
		// Dragging by minus the pager's width moves it a whole page left, so the drag settles on
		// the next page.
		pager.fakeDragBy(-pager.getWidth());
		pager.endFakeDrag();
		Host.settle();
	}

	private static void toggle(View toggle) {
		// The result of performClick is ignored here, unlike in Host.click, so a switch with no
		// click handler does not fail the test.
		toggle.performClick();
		Host.settle();
	}

	private static void fillPasswords(Activity screen, String old, String now, String repeat) {
		((TextView) screen.findViewById(R.id.cps_old_pass_edit)).setText(old);
		((TextView) screen.findViewById(R.id.cps_new_pass_edit)).setText(now);
		((TextView) screen.findViewById(R.id.cps_new_pass_check_edit)).setText(repeat);
		Host.click(screen.findViewById(R.id.cps_confirm));
	}

	private static void remind(RemindPasswordScreen screen, String login, String email, String phone) {
		ViewGroup table = (ViewGroup) screen.findViewById(R.id.tableView);
		String[] values = {login, email, phone};
		// The table's first three rows hold the login, email and phone fields, and the send button
		// sits in the third row.
		for (int i = 0; i < 3; i++) {
			((TextView) table.getChildAt(i).findViewById(R.id.rps_edit)).setText(values[i]);
		}
		Host.click(table.getChildAt(2).findViewById(R.id.rps_send));
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when no dialog was shown or the latest one was already dismissed.
		assertTrue("a dialog shows", dialog != null && dialog.isShowing());
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The title bar's ok banner, after the statuses queued before it (5 s each). */
	private static void waitForOk(MainTabScreen2 main, String text) {
		// The timeout is 15 s because the ok banner can follow other queued statuses of 5 s each.
		Host.waitUntil("the title's ok banner", 15000, () -> main.findViewById(R.id.t_ok).getVisibility() == View.VISIBLE
				&& text.equals(Host.text(main, R.id.t_ok_msg)));
	}

	/** The user leaves the main screen and starts the app again from its launcher: the login screen shown. */
	private static LoginScreen restart(MainTabScreen2 main) {
		main.finish();
		Host.settle();
		// The queued started activities are drained, so Host.open below takes the login intent of
		// the new launch and not an earlier one.
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
		}
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		// The new main screen is built from the launcher and paused, as Host.start does. It is not
		// added to the host's opened list.
		Robolectric.buildActivity(MainTabScreen2.class, launcher).setup().pause();
		Host.settle();
		return Host.open(LoginScreen.class);
	}
}
