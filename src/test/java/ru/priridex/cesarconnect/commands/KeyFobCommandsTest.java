/*
 * Sends door, lock, engine and find-me commands from car 42's key fob, then delivers the server's
 * result push. Each result is checked in four places: the car's state in the local database, the
 * newest history record, the button image and the title bar. Before the push the button shows a
 * wait image and the history status is 0; after it the status is 1 and the image is an ok one. The
 * server fake records each command as car id, code and argument, and it records each push the app
 * acknowledges.
 */
package ru.priridex.cesarconnect.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.priridex.cesarconnect.commands.KeyFob.*;

import android.content.Intent;

import org.junit.Test;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.model.HistoryItem;

/**
 * J12-J15 from car 42's key fob, each result delivered as the push service would (J20): the car's
 * state in the local database, the history record with its details, the button and the title bar.
 */
public class KeyFobCommandsTest extends AppTest {

	@Test
	public void openDoors() {
		KeyFob fob = KeyFob.open();
		fob.send(42, DOORS, R.id.scd_btnok);
		// Doors carries an empty argument, hence the trailing space after the code.
		assertEquals("42 Doors ", Host.SERVER.commands().get(0));
		assertEquals("key_doors_wait", fob.image(42, DOORS));
		assertEquals("Команда «Открыть двери» отправлена", fob.loading());
		assertEquals(0, history().getStatus());

		assertEquals(1, Host.deliverPushes());
		assertTrue(car(42).isDoorsOpened());
		HistoryItem done = history();
		assertEquals("Открыть двери", done.getAction());
		assertEquals(1, done.getStatus());
		assertTrue(details(done), details(done).contains("Местоположение=Москва, Россия"));
		// Delivering the push makes the app acknowledge it to the server exactly once.
		assertEquals("[42 Doors]", Host.SERVER.pushOks().toString());
		assertEquals("key_doors_on_ok", fob.image(42, DOORS));
		assertEquals("Команда «Открыть двери» выполнена", fob.awaitOk());

		// the broadcasts carrying the cars' state, position, history or the push reach this app
		// alone, and their extras can go into any intent
		for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
			// Only broadcasts carrying one of these four extras are checked: each must be
			// addressed to this app's package and hold no file descriptors. The action names the
			// broadcast in the failure message.
			if (sent.hasExtra("TRINKET_ITEM") || sent.hasExtra("HISTORY_ITEM") || sent.hasExtra("pushBody") || sent.hasExtra("TRINKETS_EXTRA")) {
				assertEquals(sent.getAction(), Host.app().getPackageName(), sent.getPackage());
				assertFalse(sent.getAction(), sent.hasFileDescriptors());
			}
		}
	}

	@Test
	public void unlockAndLock() {
		KeyFob fob = KeyFob.open();
		// Lock's start button sends DoorsOpenClose open and its stop button sends close. The image
		// goes to key_lock_on_ok after opening and to key_lock_ok after closing.
		fob.send(42, LOCK, R.id.scd_btn_start);
		assertEquals("key_lock_wait", fob.image(42, LOCK));
		Host.deliverPushes();
		assertTrue(car(42).isDoorsOpened());
		assertEquals("key_lock_on_ok", fob.image(42, LOCK));

		fob.send(42, LOCK, R.id.scd_btn_stop);
		Host.deliverPushes();
		assertEquals("[42 DoorsOpenClose open, 42 DoorsOpenClose close]", Host.SERVER.commands().toString());
		assertFalse(car(42).isDoorsOpened());
		assertEquals("Закрыть двери", history().getAction());
		assertEquals(1, history().getStatus());
		assertEquals("key_lock_ok", fob.image(42, LOCK));
	}

	@Test
	public void startAndStopEngine() {
		KeyFob fob = KeyFob.open();
		fob.send(42, ENGINE, R.id.scd_btn_start);
		Host.deliverPushes();
		assertTrue(car(42).isIgnitionEnabled());
		assertEquals("Запустить двигатель", history().getAction());
		assertEquals("key_engine_on_ok", fob.image(42, ENGINE));

		fob.send(42, ENGINE, R.id.scd_btn_stop);
		Host.deliverPushes();
		// The first ok the title bar shows belongs to the start command, the earlier of the two
		// results.
		assertEquals("[42 EngineStart , 42 EngineStop ]", Host.SERVER.commands().toString());
		assertFalse(car(42).isIgnitionEnabled());
		assertEquals("Остановить двигатель", history().getAction());
		assertEquals(1, history().getStatus());
		assertEquals("key_engine_ok", fob.image(42, ENGINE));
		assertEquals("Команда «Запустить двигатель» выполнена", fob.awaitOk());
	}

	@Test
	public void findMeOnAndOff() {
		KeyFob fob = KeyFob.open();
		fob.send(42, FIND_ME, R.id.scd_btn_start);
		Host.deliverPushes();
		assertEquals("Включить поиск", history().getAction());
		assertEquals(1, history().getStatus());
		assertEquals("key_findme_ok", fob.image(42, FIND_ME));
		assertFalse("find me leaves the engine off", car(42).isIgnitionEnabled());

		fob.send(42, FIND_ME, R.id.scd_btn_stop);
		Host.deliverPushes();
		// Find me on and off are sent as HornLights and HornLightsOff, each with an empty
		// argument.
		assertEquals("[42 HornLights , 42 HornLightsOff ]", Host.SERVER.commands().toString());
		assertEquals("Выключить поиск", history().getAction());
		assertEquals(1, history().getStatus());
	}
}
