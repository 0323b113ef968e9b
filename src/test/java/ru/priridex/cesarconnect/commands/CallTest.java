/*
 * Checks the Help and Emergency buttons of car 42's key fob through the KeyFob helper. Confirming
 * the dialog sends a CallBack command, with IsAlarm false for Help and true for Emergency. The
 * dialog's other path starts a phone call, which call picks out from the activities the app
 * started.
 */
package ru.priridex.cesarconnect.commands;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.priridex.cesarconnect.commands.KeyFob.*;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;

/** J18 Help and J19 Emergency: a call-back request to the contact centre, or a call. */
public class CallTest extends AppTest {

	@Test
	public void helpAsksForACallBackOrCallsTheContactCentre() {
		KeyFob fob = KeyFob.open();
		fob.send(42, HELP, R.id.scd_btnok);
		assertEquals("[42 CallBack {\"IsAlarm\":false}]", Host.SERVER.commands().toString());
		assertEquals("Команда «Запрос обратного звонка» отправлена", fob.loading());
		assertEquals("Команда «Запрос обратного звонка» выполнена", fob.awaitOk());

		fob.send(42, HELP, R.id.scd_btndefault);
		// The default button dials the contact centre and sends nothing, so the server still holds
		// only the first command.
		assertEquals("tel:+7 (495) 0000000", call().getDataString());
		assertEquals(1, Host.SERVER.commands().size());
	}

	@Test
	public void emergencyAsksForAnAlarmCallBackOrDialsTheHotlineWhenTheCountdownEnds() {
		KeyFob fob = KeyFob.open();
		fob.send(42, EMERGENCY, R.id.scd_btnok);
		assertEquals("[42 CallBack {\"IsAlarm\":true}]", Host.SERVER.commands().toString());

		// left alone, the countdown dials when it ends
		fob.tap(42, EMERGENCY);
		Dialog countdown = ShadowDialog.getLatestDialog();
		// Nothing is pressed: the test waits up to 10 s for the countdown dialog to close on its
		// own, and by then the hotline call must have started.
		Host.waitUntil("the countdown", 10000, () -> !countdown.isShowing());
		Host.settle();
		assertEquals("tel:+70000000000", call().getDataString());
	}

	/** The call the app started. */
	private static Intent call() {
		Intent intent;
		// Started intents are taken in order and each one taken leaves the queue; intents that are
		// not ACTION_CALL are skipped.
		while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CALL.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("no call started");
	}
}
