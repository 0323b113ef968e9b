/*
 * Goes from Settings' auto-start row through the schedule list, the entry editor and its day and
 * time pickers. It then checks what the server stores for car 42 (А123ВС77) or car 43 (В456ОР78)
 * and what the list shows. The server writes an entry as "HH:mm days true|false", with the days as
 * seven 0/1 flags, Monday first, so 1010100 is Monday, Wednesday and Friday. The list writes the
 * same entry as "HH:mm Пн Ср Пт on". The helpers find screens by walking the views and by
 * Host.current().
 */
package ru.priridex.cesarconnect.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.SettingsScreen;
import ru.priridex.cesarconnect.view.activity.autostart.AutoStartEditScheduleActivity;
import ru.priridex.cesarconnect.view.activity.autostart.AutoStartPickDayActivity;
import ru.priridex.cesarconnect.view.activity.autostart.AutoStartPickTimeActivity;
import ru.priridex.cesarconnect.view.activity.autostart.AutoStartScheduleActivity;

/**
 * The current car's auto-start schedule from Settings (J42-J48). The server keeps UTC times; the
 * phone's zone is UTC here unless a test sets another, so the times shown are the server's.
 */
public class AutoStartTest extends AppTest {

	/**
	 * The default zone from before each test, put back after it so later tests in the same JVM
	 * keep their own zone.
	 */
	private TimeZone zone;

	@Before
	public void utc() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void theScheduleShowsTheCurrentCarsEntriesOrTheFirstEntryPrompt() {
		MainTabScreen2 main = Host.loggedIn();
		Activity list = schedule(main);
		assertEquals("Автозапуск:А123ВС77", Host.text(main, R.id.t_title));
		// Car 42 has one entry, at 04:30 on Monday, Wednesday and Friday, switched on.
		assertEquals(Arrays.asList("04:30 Пн Ср Пт on"), entries(list));
		assertEquals(View.GONE, list.findViewById(R.id.first_record_notification).getVisibility());

		selectCar(main, "В456ОР78");
		list = schedule(main);
		assertEquals("Автозапуск:В456ОР78", Host.text(main, R.id.t_title));
		// Car 43 has no entries, so the table is hidden and the first-entry prompt is shown.
		assertEquals(View.GONE, list.findViewById(R.id.tableView).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.first_record_notification).getVisibility());
	}

	@Test
	public void aNewEntryHasAllDaysAndTheCurrentTimeAndIsSaved() {
		MainTabScreen2 main = Host.loggedIn();
		selectCar(main, "В456ОР78");
		// The time is read before the click and again in the assert, since the minute may turn
		// between them.
		String before = now();
		Host.click(schedule(main).findViewById(R.id.create_record_button));
		// The create button opens the editor in the same tab, so it is the current screen.
		Activity editor = Host.current(main);
		assertEquals(AutoStartEditScheduleActivity.class, editor.getClass());
		String time = Host.text(editor, R.id.autoStartTime);
		assertTrue(time, time.equals(before) || time.equals(now()));
		assertEquals("Пн Вт Ср Чт Пт Сб Вс", Host.text(editor, R.id.autoStartDays));
		// A new entry has nothing to delete, so the title bar's apply/delete button stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.apply).getVisibility());

		Host.click(editor.findViewById(R.id.create_record_button));
		// Seven ones for all days, and true for switched on.
		assertEquals(Arrays.asList(time + " 1111111 true"), Host.SERVER.schedule(43));
		assertEquals(Arrays.asList(time + " Пн Вт Ср Чт Пт Сб Вс on"), entries(Host.current(main)));
		// the schedule's entries reach this app alone
		for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
			if (sent.hasExtra("NEW_RECORD") || sent.hasExtra("AUTO_START_SCHEDULE")) {
				assertEquals(sent.getAction(), Host.app().getPackageName(), sent.getPackage());
			}
		}
	}

	@Test
	public void anEditedEntryReplacesTheOldOne() {
		MainTabScreen2 main = Host.loggedIn();
		Activity editor = openEntry(main, 0);
		assertEquals("04:30", Host.text(editor, R.id.autoStartTime));
		Activity days = openDays(main, editor);
		// Tapping a day toggles it: Monday goes off and Tuesday on, so 1010100 becomes 0110100,
		// that is, Tuesday, Wednesday and Friday.
		tapDay(days, 0);
		tapDay(days, 1);
		Host.click(days.findViewById(R.id.update_record_button));
		assertEquals("Вт Ср Пт", Host.text(Host.current(main), R.id.autoStartDays));
		Host.click(Host.current(main).findViewById(R.id.create_record_button));
		assertEquals(Arrays.asList("04:30 0110100 true"), Host.SERVER.schedule(42));
		assertEquals(Arrays.asList("04:30 Вт Ср Пт on"), entries(Host.current(main)));
	}

	@Test
	public void theTitleBarsDeleteRemovesAnOpenEntry() {
		MainTabScreen2 main = Host.loggedIn();
		openEntry(main, 0);
		// While an entry is open, the title bar's apply button reads Удалить and deletes it; the
		// list then shows the prompt again and the button hides.
		TextView delete = (TextView) main.findViewById(R.id.apply);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals("Удалить", delete.getText().toString());
		Host.click(delete);
		assertEquals(Collections.emptyList(), Host.SERVER.schedule(42));
		Activity list = Host.current(main);
		assertEquals(View.VISIBLE, list.findViewById(R.id.first_record_notification).getVisibility());
		assertEquals(View.GONE, delete.getVisibility());
	}

	@Test
	public void theListsSwitchTurnsAnEntryOffAndOnOnTheServer() {
		MainTabScreen2 main = Host.loggedIn();
		CompoundButton toggle = (CompoundButton) schedule(main).findViewById(R.id.toggle_autostart);
		// Each tap sends the entry's new state to the server; the switch is looked up again on the
		// current screen before the second tap.
		toggle.performClick();
		Host.settle();
		assertEquals(Arrays.asList("04:30 1010100 false"), Host.SERVER.schedule(42));
		toggle = (CompoundButton) Host.current(main).findViewById(R.id.toggle_autostart);
		assertEquals(false, toggle.isChecked());
		assertEquals("Выкл", toggle.getText().toString());
		toggle.performClick();
		Host.settle();
		assertEquals(Arrays.asList("04:30 1010100 true"), Host.SERVER.schedule(42));
	}

	@Test
	public void theDayPickerShowsTheSevenDaysTickedAndRefusesNone() {
		MainTabScreen2 main = Host.loggedIn();
		Activity days = openDays(main, openEntry(main, 0));
		assertEquals(AutoStartPickDayActivity.class, days.getClass());
		// Host.describe lists each day with its switch: Monday, Wednesday and Friday on, as in
		// 1010100.
		assertEquals("Понедельник\n[button: Вкл]\nВторник\n[button: Выкл]\nСреда\n[button: Вкл]\nЧетверг\n[button: Выкл]\n"
				+ "Пятница\n[button: Вкл]\nСуббота\n[button: Выкл]\nВоскресенье\n[button: Выкл]\n[button: Готово]\n",
				Host.describe(days));
		// Unticking Monday, Wednesday and Friday leaves no day, so Готово shows the refusal and
		// the picker stays current.
		tapDay(days, 0);
		tapDay(days, 2);
		tapDay(days, 4);
		Host.click(days.findViewById(R.id.update_record_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Выберите хотя бы один день", ((TextView) dialog.findViewById(R.id.sd_message)).getText().toString());
		assertEquals(days, Host.current(main));
	}

	@Test
	public void theTimeWheelsSetTheEntrysTime() {
		MainTabScreen2 main = Host.loggedIn();
		// With entries present, the list adds through add_record_button; the new entry starts with
		// all days ticked.
		Host.click(schedule(main).findViewById(R.id.add_record_button));
		pickTime(main, 2, 5);
		assertEquals("02:05", Host.text(Host.current(main), R.id.autoStartTime));
		Host.click(Host.current(main).findViewById(R.id.create_record_button));
		// The server keeps the entries in the order they were added.
		assertEquals(Arrays.asList("04:30 1010100 true", "02:05 1111111 true"), Host.SERVER.schedule(42));
		// the list sorts by time
		assertEquals(Arrays.asList("02:05 Пн Вт Ср Чт Пт Сб Вс on", "04:30 Пн Ср Пт on"), entries(Host.current(main)));
	}

	@Test
	public void aCarCannotHaveTwoEntriesAtOneTimeButAnotherCarCan() {
		MainTabScreen2 main = Host.loggedIn();
		Host.click(schedule(main).findViewById(R.id.add_record_button));
		// 04:30 is already taken on car 42, so saving is refused and neither the server nor the
		// list changes.
		pickTime(main, 4, 30);
		Host.click(Host.current(main).findViewById(R.id.create_record_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Автозапуск на это время уже есть", ((TextView) dialog.findViewById(R.id.sd_message)).getText().toString());
		assertEquals(Arrays.asList("04:30 1010100 true"), Host.SERVER.schedule(42));
		assertEquals(Arrays.asList("04:30 Пн Ср Пт on"), entries(Host.current(main)));
		dialog.dismiss();

		// Car 43 has no entry at 04:30, so the same time is accepted there; its empty list starts
		// through create_record_button.
		selectCar(main, "В456ОР78");
		Host.click(schedule(main).findViewById(R.id.create_record_button));
		pickTime(main, 4, 30);
		Host.click(Host.current(main).findViewById(R.id.create_record_button));
		assertEquals(Arrays.asList("04:30 1111111 true"), Host.SERVER.schedule(43));
		assertEquals(Arrays.asList("04:30 Пн Вт Ср Чт Пт Сб Вс on"), entries(Host.current(main)));
	}

	/** East of UTC an early-morning time falls on the day before in UTC, and its days move with it. */
	@Test
	public void daysAreSentInUtcAndShownInThePhonesZone() {
		// Moscow is UTC+3: 02:40 on Monday is 23:40 on Sunday in UTC, hence 0000001, while 04:15
		// on Wednesday is 01:15 on the same day, hence 0010000.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
		MainTabScreen2 main = Host.loggedIn();
		addEntry(main, 2, 40, 0);
		addEntry(main, 4, 15, 2);
		assertEquals(Arrays.asList("04:30 1010100 true", "23:40 0000001 true", "01:15 0010000 true"), Host.SERVER.schedule(42));
		// The list shows the entries back in the phone's zone; containsAll is used because car
		// 42's older entry is listed too.
		assertTrue(entries(Host.current(main)).containsAll(Arrays.asList("02:40 Пн on", "04:15 Ср on")));
	}

	// ---- helpers ----

	/** A new entry of the list at that time on one day (0 is Monday), saved. */
	private static void addEntry(MainTabScreen2 main, int hour, int minute, int day) {
		Host.click(schedule(main).findViewById(R.id.add_record_button));
		pickTime(main, hour, minute);
		Activity days = openDays(main, Host.current(main));
		// A new entry starts with all seven days ticked, so tapping every other day leaves only
		// day.
		for (int i = 0; i < 7; i++) {
			if (i != day) {
				tapDay(days, i);
			}
		}
		Host.click(days.findViewById(R.id.update_record_button));
		Host.click(Host.current(main).findViewById(R.id.create_record_button));
	}

	/** Settings' auto-start row (Back first to Settings, where the tab shows a later screen): the schedule. */
	private static Activity schedule(MainTabScreen2 main) {
		// Tab 4 is Settings; the loop presses Back on the tab's parent until Settings is current,
		// then clicks the row whose first child reads Автозапуск.
		Activity settings = Host.tab(main, 4);
		while (!(settings instanceof SettingsScreen)) {
			settings.getParent().onBackPressed();
			Host.settle();
			settings = Host.current(main);
		}
		ViewGroup table = (ViewGroup) settings.findViewById(R.id.tableView);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof TextView
					&& "Автозапуск".equals(((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString())) {
				Host.click(row);
				Activity list = Host.current(main);
				assertEquals(AutoStartScheduleActivity.class, list.getClass());
				return list;
			}
		}
		// No such row fails the test, with the screen's text in the message.
		throw new AssertionError("no auto-start row in " + Host.describe(settings));
	}

	/** Taps the car in the car list (tab 0): it becomes the current car. */
	private static void selectCar(MainTabScreen2 main, String plate) {
		View row = find(Host.tab(main, 0).getWindow().getDecorView(), plate);
		// The plate's TextView may not take clicks itself; the nearest clickable ancestor is the
		// car's row.
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		Host.click(row);
	}

	private static View find(View view, String text) {
		// Depth first: returns the first TextView whose text contains text, or null if none does.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list's entries as "time days on|off", top to bottom. */
	private static List<String> entries(Activity list) {
		List<String> out = new ArrayList<>();
		ViewGroup table = (ViewGroup) list.findViewById(R.id.tableView);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			// Only rows with a time cell are entries; other rows of the table are skipped.
			if (row.findViewById(R.id.autoStartTime) != null) {
				out.add(((TextView) row.findViewById(R.id.autoStartTime)).getText() + " "
						+ ((TextView) row.findViewById(R.id.autoStartDays)).getText() + " "
						+ (((CompoundButton) row.findViewById(R.id.toggle_autostart)).isChecked() ? "on" : "off"));
			}
		}
		return out;
	}

	/** Taps the list's entry: the entry screen. */
	private static Activity openEntry(MainTabScreen2 main, int index) {
		// index counts the table's children, so 0 is the top entry.
		Host.click(((ViewGroup) schedule(main).findViewById(R.id.tableView)).getChildAt(index));
		Activity editor = Host.current(main);
		assertEquals(AutoStartEditScheduleActivity.class, editor.getClass());
		return editor;
	}

	private static Activity openDays(MainTabScreen2 main, Activity editor) {
		// The days cell opens the day picker as the current screen.
		Host.click(editor.findViewById(R.id.autostart_days_cell));
		return Host.current(main);
	}

	private static void tapDay(Activity days, int index) {
		// Each child of the picker's table is one day row, 0 being Monday.
		Host.click(((ViewGroup) days.findViewById(R.id.tableView)).getChildAt(index));
	}

	/** From the entry screen: its time cell, the wheels turned to the hour and minute, OK. */
	private static void pickTime(MainTabScreen2 main, int hour, int minute) {
		Host.click(Host.current(main).findViewById(R.id.autostart_time_cell));
		Activity picker = Host.current(main);
		assertEquals(AutoStartPickTimeActivity.class, picker.getClass());
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour, true);
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(minute, true);
		// The wheels' item index equals the value, so pickTime(main, 2, 5) gives 02:05; OK returns
		// to the editor as the current screen.
		Host.click(picker.findViewById(R.id.ok_button));
	}

	private static String now() {
		// Formatted in the default zone, which the tests set, the way the editor shows it.
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
}
