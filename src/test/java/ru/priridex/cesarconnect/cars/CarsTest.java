/*
 * Drives the car list tab of a logged-in main screen and checks its rows as plain text. rows and
 * row read the list's table, where each row view is the first child of a table child. The tests
 * render the list, then tap, long-press or fling a row, and compare the text before and after. A
 * tap replaces the list activity with a new CarsListScreen and moves the key fob pager to that
 * car. The editor, reached by a long press or a right-to-left fling, saves a name that then shows
 * in the list and in the title bar.
 */
package ru.priridex.cesarconnect.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.CarEditScreen;
import ru.priridex.cesarconnect.view.activity.CarsListScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

/** "My cars": the list, choosing the current car, renaming (J9, J10). */
public class CarsTest extends AppTest {

	/** The list's rows, one a line: title / description, "*" on the current car. */
	static String rows(Activity list) {
		ViewGroup table = list.findViewById(R.id.tableView);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = row(list, i);
			ImageView selector = row.findViewById(R.id.selector);
			// The star is added only when the selector's drawable was created from car_selected. A
			// null drawable or any other resource adds nothing, so in the expected strings only
			// the current car carries the mark.
			out.append(((TextView) row.findViewById(R.id.title)).getText()).append(" / ")
					.append(((TextView) row.findViewById(R.id.description)).getText())
					.append(selector.getDrawable() != null
							&& shadowOf(selector.getDrawable()).getCreatedFromResId() == R.drawable.car_selected ? " *" : "")
					.append('\n');
		}
		return out.toString();
	}

	/**
	 * Each child of the table is a container whose first child is the row view holding title,
	 * description and selector; rows and every interaction here depend on this two-level layout.
	 */
	static View row(Activity list, int index) {
		return ((ViewGroup) ((ViewGroup) list.findViewById(R.id.tableView)).getChildAt(index)).getChildAt(0);
	}

	@Test
	public void theListShowsEachCarAndATapMakesItTheCurrentCar() {
		MainTabScreen2 main = Host.loggedIn();
		Activity list = Host.tab(main, 0);
		assertEquals("А123ВС77 / Lada Vesta, 1234 *\nВ456ОР78 / Kia Rio, 5678\n", rows(list));

		// Tapping the second row makes it current and replaces the list activity, so the
		// assertions read the new activity rather than the old reference.
		Host.click(row(list, 1));
		Activity anew = Host.current(main);
		assertTrue(anew instanceof CarsListScreen);
		assertNotSame(list, anew);
		assertEquals("А123ВС77 / Lada Vesta, 1234\nВ456ОР78 / Kia Rio, 5678 *\n", rows(anew));

		Activity keys = Host.tab(main, 2);
		// The key fob tab's pager is on page index 1 for the second car, and the title bar names
		// that car.
		assertEquals(1, ((ViewPager) keys.findViewById(R.id.view_pager)).getCurrentItem());
		assertEquals("В456ОР78", Host.text(main, R.id.t_title));
	}

	@Test
	public void aRefreshWhileTheListIsShownUpdatesIt() {
		MainTabScreen2 main = Host.loggedIn();
		Activity list = Host.tab(main, 0);
		// A third car is queued on the server before refresh. The list reference taken before the
		// refresh is read again, so the update must reach the list already on screen.
		Host.SERVER.add("car|demo|45|Skoda|Octavia|4321|К001КК99|55.70|37.60|disabled|closed|enabled|off|||");
		Host.click(main.findViewById(R.id.refresh));
		assertEquals("А123ВС77 / Lada Vesta, 1234 *\nВ456ОР78 / Kia Rio, 5678\nК001КК99 / Skoda Octavia, 4321\n", rows(list));
	}

	@Test
	public void aLongPressRenamesTheCarInTheListAndOnTheKeyFob() {
		MainTabScreen2 main = Host.loggedIn();
		Activity list = Host.tab(main, 0);
		// performLongClick returns true only when a long-click listener consumed the event, so
		// this also checks that the row has one.
		assertTrue(row(list, 0).performLongClick());
		Host.settle();
		Activity edit = Host.current(main);
		assertTrue(edit instanceof CarEditScreen);
		((TextView) edit.findViewById(R.id.ces_new_name_edit)).setText("Моя Веста");
		Host.click(edit.findViewById(R.id.ces_save));

		// After saving, the new name becomes the title and the plate moves into the description.
		assertEquals("Моя Веста / Lada Vesta, А123ВС77, 1234 *\nВ456ОР78 / Kia Rio, 5678\n", rows(Host.current(main)));
		Host.tab(main, 2);
		assertEquals("Моя Веста", Host.text(main, R.id.t_title));
	}

	@Test
	public void onlyARightToLeftFlingOpensTheEditorWhichSavesNoEmptyName() {
		MainTabScreen2 main = Host.loggedIn();
		Activity list = Host.tab(main, 0);
		// A left-to-right drag from x 40 to x 260 must leave the list in front.
		fling(row(list, 1), 40, 260);
		assertTrue(Host.current(main) instanceof CarsListScreen);

		fling(row(list, 1), 260, 40);
		Activity edit = Host.current(main);
		assertTrue(edit instanceof CarEditScreen);
		assertEquals("Kia, В456ОР78", Host.text(edit, R.id.ces_car_name_text));
		// Saving with the name field untouched leaves the editor in front, so an empty name is not
		// accepted.
		Host.click(edit.findViewById(R.id.ces_save));
		assertTrue(Host.current(main) instanceof CarEditScreen);
	}

	/** A quick horizontal swipe across the view, as a finger flings it. */
	private static void fling(View view, float fromX, float toX) {
		// All events share the down time t, and the moves follow at 10 ms steps. Each move covers
		// a fifth of the distance: from 260 to 40 they go to 216, 172, 128 and 84, and the up
		// lands on 40 after 50 ms.
		long t = SystemClock.uptimeMillis();
		// y stays at 10 throughout, so the gesture is purely horizontal.
		float y = 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
		Host.settle();
	}
}
