/*
 * Drives the service-mode command through the key fob screen and the simulated server. A test taps
 * the fob's SERVICE key, or has the server act on its own. It then delivers the server's pushes
 * and checks the car record, the newest history item and the key's image. Commands the app sends
 * are read back from Host.SERVER.commands(), so each test can assert the exact wire text before
 * the push that answers it arrives.
 */
package ru.priridex.cesarconnect.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.priridex.cesarconnect.commands.KeyFob.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Calendar;

import org.junit.Test;

import kankan.wheel.widget.WheelView;
import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.view.activity.CarKeysScreen;
import ru.priridex.cesarconnect.view.activity.SetServiceScreen;

/** J16 service mode on until a date, J17 off early, J22 left by the car itself. */
public class ServiceModeTest extends AppTest {

	@Test
	public void onUntilADateChosenOnTheWheels() {
		KeyFob fob = KeyFob.open();
		// Tapping SERVICE on car 42 must open the date picker screen rather than send anything at
		// once.
		fob.tap(42, SERVICE);
		Activity screen = Host.current(fob.main);
		assertTrue(screen instanceof SetServiceScreen);

		// the wheels start at the current minute, which is not in the future
		Host.click(screen.findViewById(R.id.ok_button));
		// Confirming the wheels' starting time is refused with a dialog, and dismissing it must
		// leave the server without any command.
		assertEquals("Выберите время в будущем", dialogText(R.id.sd_message));
		press(R.id.sd_btnok);
		assertTrue(Host.SERVER.commands().isEmpty());

		// One row up on the year wheel brings next year to the middle, which puts the chosen date
		// in the future, so the same OK now sends the command and returns to the keys screen.
		turn((WheelView) screen.findViewById(R.id.year), 1);
		Host.click(screen.findViewById(R.id.ok_button));
		assertTrue(Host.current(fob.main) instanceof CarKeysScreen);
		// Next year is the current year plus one, read as the test runs, so the year check after
		// the push does not depend on when the test is run.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		String sent = Host.SERVER.commands().get(0);
		// Only the shape of the date is checked, as two-digit, two-digit and four-digit parts and
		// a time, with TimeZone 0, since the day and minute vary from run to run; the year is
		// checked after the push.
		assertTrue(sent, sent.matches("42 ServiceState \\{\"State\":true, \"Until\": \"\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d\", \"TimeZone\":0 }"));
		// Until the answer arrives the key shows the waiting image.
		assertEquals("key_service_wait", fob.image(42, SERVICE));

		// Only the push answering the command changes the car record, the history item's status to
		// 1 and the key to its 'on' image.
		Host.deliverPushes();
		assertTrue(car(42).isServiceStateEnabled());
		Calendar until = Calendar.getInstance();
		until.setTime(car(42).getServiceStateUntil());
		assertEquals(nextYear, until.get(Calendar.YEAR));
		HistoryItem done = history();
		assertEquals(1, done.getStatus());
		assertTrue(details(done), details(done).contains(String.valueOf(nextYear)));
		assertEquals("key_service_on_ok", fob.image(42, SERVICE));
	}

	@Test
	public void offEarly() {
		KeyFob fob = KeyFob.open();
		// Car 43 begins in service mode, so SERVICE asks to switch it off; confirming with
		// scd_btnok sends State false with an empty Until.
		assertTrue(car(43).isServiceStateEnabled());
		fob.send(43, SERVICE, R.id.scd_btnok);
		assertEquals("[43 ServiceState {\"State\":false, \"Until\": \"\", \"TimeZone\":0 }]", Host.SERVER.commands().toString());
		Host.deliverPushes();
		assertFalse(car(43).isServiceStateEnabled());
		assertEquals("Сервисный режим выключен", history().getAction());
		assertEquals(1, history().getStatus());
		assertEquals("key_service_ok", fob.image(43, SERVICE));
	}

	@Test
	public void leftByTheCar() {
		KeyFob fob = KeyFob.open();
		// No command is sent here: the push alone must update the car, write a history item for
		// fob 43 and raise the success message that awaitOk returns.
		Host.SERVER.carLeavesServiceMode(43);
		Host.deliverPushes();
		assertFalse(car(43).isServiceStateEnabled());
		HistoryItem left = history();
		assertEquals(43, left.getTrinketID());
		assertEquals("Сервисный режим выключен", left.getAction());
		assertTrue(details(left), details(left).contains("Был в сервисном режиме"));
		assertEquals("В456ОР78:Команда «Сервисный режим выключен» выполнена", fob.awaitOk());
	}

	/** Drags the wheel up by whole rows, as a finger does, bringing the following items to the middle. */
	private static void turn(WheelView wheel, int rows) {
		// The pointer goes down at the wheel's centre and moves up by rows times a third of the
		// wheel's height, plus one pixel; e.g. a 300 px wheel turned one row moves from y 150 to y
		// 49.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, row = wheel.getHeight() / 3f;
		// The down, move and up events share the down time t and are spaced 100 ms apart.
		long t = SystemClock.uptimeMillis();
		for (MotionEvent e : new MotionEvent[] {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - rows * row - 1, 0),
				MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - rows * row - 1, 0)}) {
			wheel.dispatchTouchEvent(e);
		}
		// The drag's result is settled before returning, so the caller's next click sees the
		// turned wheel.
		Host.settle();
	}
}
