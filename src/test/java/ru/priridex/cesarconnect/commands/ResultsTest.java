/*
 * Covers command results that fail or come late. The cases are a push reporting failure, a refusal
 * by the server, no answer within the five-minute alarm, a result fetched by polling when no push
 * arrives, and whether a push raises a notification. Each test sends a command through KeyFob,
 * then takes, alters or holds back the queued pushes before delivering them. It then reads the
 * history status (1 after success, 2 after failure), the car's state, the button image and the
 * title bar's error.
 */
package ru.priridex.cesarconnect.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.priridex.cesarconnect.commands.KeyFob.*;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

/** How a command's result reaches the app, or fails to: J20 failures, J21, J23, J24. */
public class ResultsTest extends AppTest {

	@Test
	public void aPushSayingTheCommandFailedShowsTheError() {
		KeyFob fob = KeyFob.open();
		fob.send(42, ENGINE, R.id.scd_btn_start);
		// The real result push is thrown away, and a failure push is delivered instead, built with
		// the same cmdId read from the history record.
		Host.SERVER.takePushes();
		Host.deliverPush("{\"state\":false,\"objectId\":\"42\",\"cmdId\":\"" + history().getCmdId()
				+ "\",\"cmdCode\":\"EngineStart\",\"message\":\"Открыт капот\"}");
		assertFalse(car(42).isIgnitionEnabled());
		HistoryItem failed = history();
		assertEquals(2, failed.getStatus());
		assertEquals("Открыт капот", failed.getOperationDescription());
		// A failed result is not acknowledged to the server. The push's message follows the
		// command name in the title bar, with its first letter in lower case.
		assertTrue(Host.SERVER.pushOks().isEmpty());
		assertEquals("key_engine_err", fob.image(42, ENGINE));
		assertEquals("Команда «Запустить двигатель» не выполнена: открыт капот", fob.awaitError());
	}

	@Test
	public void aFailedLockIsNamedAsTheLock() {
		KeyFob fob = KeyFob.open();
		fob.send(42, LOCK, R.id.scd_btn_start);
		Host.deliverPushes();
		fob.send(42, LOCK, R.id.scd_btn_stop);
		// The close result is turned into a failure by setting state to false and replacing the
		// message, so the doors stay open.
		Host.deliverPush(Host.SERVER.takePushes().get(0).replace("\"state\":true", "\"state\":false")
				.replace("Двери закрыты", "Открыта дверь"));
		assertTrue(car(42).isDoorsOpened());
		assertEquals("Закрыть двери", history().getAction(Host.app()));
		assertEquals(2, history().getStatus());
		assertEquals("Команда «Закрыть двери» не выполнена: открыта дверь", fob.awaitError());
	}

	@Test
	public void aCommandTheServerRefusesFailsAtOnce() {
		KeyFob fob = KeyFob.open();
		// what the location screen sends; car 43's Position is only advertised, so its key fob shows an ad
		Intent position = new Intent(Host.app(), TrinketStateService.class);
		position.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
		position.putExtra("TRINKET_ID", 43L);
		position.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_POSITION.toString());
		Host.runService(position);
		Host.settle();
		HistoryItem failed = history();
		assertEquals(2, failed.getStatus());
		assertEquals("=Команда недоступна для этого автомобиля\n", details(failed));
		// The refused command fails at once, so no timeout alarm is left scheduled; the error line
		// starts with the car's plate.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals("В456ОР78:Команда «Местоположение» не выполнена: команда недоступна для этого автомобиля", fob.awaitError());
	}

	@Test
	public void aCommandWithNoAnswerFailsAfterFiveMinutes() {
		KeyFob fob = KeyFob.open();
		fob.send(42, DOORS, R.id.scd_btnok);
		// The timeout alarm must fall between 290 and 300 seconds from now; the lower margin
		// allows for time that has passed since it was set.
		long due = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(String.valueOf(due), due > 290000 && due <= 300000);
		// Firing the alarm fails the command. The history status becomes 2, the Doors command's
		// active state 3, the doors stay closed and the button shows its error image.
		Host.fireAlarms();
		assertEquals(2, history().getStatus());
		assertEquals(3, car(42).commandForName("Doors").getActiveState());
		assertFalse(car(42).isDoorsOpened());
		assertEquals("key_doors_err", fob.image(42, DOORS));
		assertEquals("Команда «Открыть двери» не выполнена: ошибка сервера", fob.awaitError());
	}

	@Test
	public void findMeWithNoAnswerFailsUnderItsOwnName() {
		KeyFob fob = KeyFob.open();
		fob.send(42, FIND_ME, R.id.scd_btn_start);
		Host.fireAlarms();
		// For a find-me that timed out, getAction with a context gives a state wording, while the
		// title bar uses the command name.
		assertEquals("Поиск включён", history().getAction(Host.app()));
		assertEquals(2, history().getStatus());
		assertEquals("Команда «Включить поиск» не выполнена: ошибка сервера", fob.awaitError());

		fob.send(42, FIND_ME, R.id.scd_btn_stop);
		Host.fireAlarms();
		assertEquals("Поиск выключен", history().getAction(Host.app()));
		assertEquals(2, history().getStatus());
	}

	@Test
	public void theResultArrivesByReservePolling() {
		KeyFob fob = KeyFob.open();
		fob.send(42, DOORS, R.id.scd_btnok);
		Host.SERVER.takePushes(); // the push service never delivers it
		Host.waitUntil("the first poll of GetPush, 60 s after the command", 90000, () -> car(42).isDoorsOpened());
		assertEquals(1, history().getStatus());
		// A result fetched by polling is acknowledged just as a pushed one is.
		assertEquals("[42 Doors]", Host.SERVER.pushOks().toString());
		assertEquals("key_doors_on_ok", fob.image(42, DOORS));
	}

	@Test
	public void aPushNotifiesOnlyWhileNoScreenIsInFront() {
		KeyFob fob = KeyFob.open();
		fob.send(42, DOORS, R.id.scd_btnok);
		fob.send(42, ENGINE, R.id.scd_btn_start);
		List<String> pushes = Host.SERVER.takePushes();
		NotificationManager notices = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);

		// The first push arrives while the main screen is resumed, so no notification is posted.
		Host.deliverPush(pushes.get(0));
		assertTrue(car(42).isDoorsOpened());
		assertTrue(shadowOf(notices).getAllNotifications().isEmpty());

		// the user leaves the app: the main screen and its tabs pause
		Host.controller(fob.main).pause();
		// Once the main screen is paused, the second push posts a notification: its ticker names
		// the result, and its content intent opens MainTabScreen2.
		Host.deliverPush(pushes.get(1));
		assertTrue(car(42).isIgnitionEnabled());
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("Двигатель запущен", notice.tickerText);
		assertEquals(MainTabScreen2.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static ShadowAlarmManager alarms() {
		// Alarms are read through Robolectric's shadow of the app's AlarmManager.
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}
}
