/*
 * Exercises the command history tab. Commands for car 42 run directly through action objects. The
 * tests read the history table's rows as action text plus status-mark drawable while push answers
 * or alarm timeouts change each status. Host.deliverPushes answers a command with success, and
 * Host.fireAlarms with no push delivered makes it fail. rows, assertRows and detailRow read the
 * tables by walking their child views.
 */
package ru.priridex.cesarconnect.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.model.action.DoorsAction;
import ru.priridex.cesarconnect.model.action.Executable;
import ru.priridex.cesarconnect.model.action.StartEngineAction;
import ru.priridex.cesarconnect.view.activity.HistoryDetailsScreen;
import ru.priridex.cesarconnect.view.activity.HistoryScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

public class HistoryTest extends AppTest {

	/** J28: commands show in the open list, newest first, their mark following their status. */
	@Test
	public void historyTabFollowsTheCommandsAsTheyHappen() {
		MainTabScreen2 main = Host.loggedIn();
		// Tab 1 is the history list; it is opened before any command, so it must update while
		// open.
		Activity history = Host.tab(main, 1);

		run(new DoorsAction(main, 42));
		// A sent command shows at once with the waiting mark, and the push turns it to ok.
		assertRows(history, "Открыть двери/" + R.drawable.action_status_wait);
		Host.deliverPushes();
		assertRows(history, "Открыть двери/" + R.drawable.action_status_ok);

		// The new command goes on top, newest first.
		run(engine(main, "EngineStart"));
		assertRows(history, "Запустить двигатель/" + R.drawable.action_status_wait, "Открыть двери/" + R.drawable.action_status_ok);
		Host.fireAlarms(); // no answer: the command fails
		assertRows(history, "Запустить двигатель/" + R.drawable.action_status_error, "Открыть двери/" + R.drawable.action_status_ok);
		// Row 0, the newest command, must show the name А123ВС77 and a date of the form hh:mm
		// dd.mm.20yy.
		View row = rows(history).get(0);
		assertEquals("А123ВС77", ((TextView) row.findViewById(R.id.hi_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.hi_date)).getText().toString().matches("\\d\\d:\\d\\d \\d\\d\\.\\d\\d\\.20\\d\\d"));
	}

	/** J29: a row opens the record's fields; its position opens an outside map at its coordinates. */
	@Test
	public void rowOpensDetailsAndThePositionOpensAMap() {
		MainTabScreen2 main = Host.loggedIn();
		Activity history = Host.tab(main, 1);
		run(new DoorsAction(main, 42));
		Host.deliverPushes();

		Host.click(rows(history).get(0));
		Activity details = Host.current(main);
		assertTrue(details instanceof HistoryDetailsScreen);
		String shown = Host.describe(details);
		assertTrue(shown, shown.contains("Дата") && shown.contains("Местоположение"));

		Host.click(detailRow(details, "Местоположение"));
		Intent map = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The position row starts a view intent carrying the record's coordinates in a Google Maps
		// query.
		assertEquals("http://maps.google.com/maps?q=55.7558,37.6176&ui=maps", map.getDataString());
	}

	/** J29: the title bar's button of a running command opens that command's details in the history tab. */
	@Test
	public void titleActionButtonOpensTheCommandsDetails() {
		MainTabScreen2 main = Host.loggedIn();
		Host.tab(main, 1);
		// Visiting tab 1 and then moving to tab 2 leaves history in the background, so the button
		// itself must switch back to tab 1.
		Host.tab(main, 2);
		run(new DoorsAction(main, 42));

		// The button is pressed while the doors command is still waiting, with no push delivered.
		Host.click(main.findViewById(R.id.title_action_loading));
		assertEquals(1, main.getTabHost().getCurrentTab());
		Activity details = Host.tab(main, 1); // the host shows the tab the app selected
		assertTrue(details instanceof HistoryDetailsScreen);
		assertTrue(Host.describe(details).contains("Местоположение"));
	}

	/**
	 * The list keeps the last ten commands, newest first, both while open and as the store gives
	 * them to a new main screen.
	 */
	@Test
	public void onlyTheLastTenCommandsAreListed() {
		MainTabScreen2 main = Host.loggedIn();
		Activity history = Host.tab(main, 1);
		// One engine start, nine door openings and one engine stop make eleven commands, so the
		// oldest, the engine start, must drop out.
		run(engine(main, "EngineStart"));
		Host.deliverPushes();
		for (int i = 0; i < 9; i++) {
			run(new DoorsAction(main, 42));
			Host.deliverPushes();
		}
		run(engine(main, "EngineStop"));
		Host.deliverPushes();
		// The expected list is the engine stop on top, followed by the nine door rows.
		String[] expected = new String[10];
		expected[0] = "Остановить двигатель/" + R.drawable.action_status_ok;
		for (int i = 1; i < 10; i++) {
			expected[i] = "Открыть двери/" + R.drawable.action_status_ok;
		}
		assertRows(history, expected);

		// A fresh main screen with LOGIN_OK true builds its list from the store, which must hold
		// the same ten commands in the same order.
		MainTabScreen2 again = Host.open(MainTabScreen2.class, new Intent(Host.app(), MainTabScreen2.class).putExtra("LOGIN_OK", true));
		assertRows(Host.tab(again, 1), expected);
	}

	private static void run(Executable action) {
		action.execute();
		// Settling lets the command's screen updates happen before the caller checks the rows.
		Host.settle();
	}

	private static Executable engine(Activity activity, String type) {
		// The EngineType extra picks the command: these tests pass EngineStart, listed as
		// Запустить двигатель, and EngineStop, listed as Остановить двигатель.
		StartEngineAction action = new StartEngineAction(activity, 42);
		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("EngineType", type);
		action.additionalExtra(extras);
		return action;
	}

	/** The history_item view of each row of the table. */
	private static List<View> rows(Activity history) {
		// Fails at once if the tab shows something other than the list, such as a details screen.
		assertTrue(history instanceof HistoryScreen);
		ViewGroup table = (ViewGroup) history.findViewById(R.id.tableView);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Each table child wraps the history_item view as its first child.
			rows.add(((ViewGroup) table.getChildAt(i)).getChildAt(0));
		}
		return rows;
	}

	/** Each row as "action/mark drawable". */
	private static void assertRows(Activity history, String... expected) {
		List<String> shown = new ArrayList<String>();
		for (View row : rows(history)) {
			ImageView mark = (ImageView) row.findViewById(R.id.selector);
			// The mark is compared by the resource id its drawable was created from, so each
			// string ends in a number, e.g. Открыть двери/ followed by action_status_ok's id.
			shown.add(((TextView) row.findViewById(R.id.hi_action)).getText() + "/"
					+ shadowOf(mark.getDrawable()).getCreatedFromResId());
		}
		assertEquals(java.util.Arrays.asList(expected), shown);
	}

	private static View detailRow(Activity details, String name) {
		ViewGroup table = (ViewGroup) details.findViewById(R.id.tableView);
		for (int i = 0; i < table.getChildCount(); i++) {
			// Rows without a name label are skipped, and contentEquals compares the CharSequence
			// that getText returns.
			TextView label = (TextView) table.getChildAt(i).findViewById(R.id.name);
			if (label != null && name.contentEquals(label.getText())) {
				// The matching row's first child is returned as the view the test clicks.
				return ((ViewGroup) table.getChildAt(i)).getChildAt(0);
			}
		}
		throw new AssertionError("no row " + name + " in " + Host.describe(details));
	}
}
