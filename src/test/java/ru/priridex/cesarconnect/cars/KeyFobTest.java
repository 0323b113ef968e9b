/*
 * Checks the key fob tab: the pager holds one page per car of the demo account, each button's
 * image follows its car's state, and swiping the pager makes the next car current. button finds a
 * fob button by car id and by the tag string on that car's TrinketView. images joins the resource
 * names of buttons 1 to 8. adShownFor taps a button, reads the dialog it opens and presses the
 * dialog's OK. The last assertion ties the swipe back to the car list, where the star has moved to
 * the second car.
 */
package ru.priridex.cesarconnect.cars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.TrinketView.TrinketView;
import ru.priridex.cesarconnect.host.AppTest;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

/** The key fob: a page a car, swiping between cars (J11). */
public class KeyFobTest extends AppTest {

	/** The key-fob button with the skin's tag on the page of the car. */
	static View button(Activity keys, long carId, int tag) {
		// Only the pager's child views are searched, which are the pages it currently holds; a car
		// without such a page raises an AssertionError naming its id.
		ViewPager pager = keys.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TrinketView fob = pager.getChildAt(i).findViewById(R.id.trinketView);
			if (fob.getState().getId() == carId) {
				return fob.findViewWithTag(String.valueOf(tag));
			}
		}
		throw new AssertionError("no page for car " + carId);
	}

	/** The images of the car's buttons 1 to 8 by name. */
	private static String images(Activity keys, long carId) {
		StringBuilder out = new StringBuilder();
		for (int tag = 1; tag <= 8; tag++) {
			ImageView b = (ImageView) button(keys, carId, tag);
			// Resource entry names such as key_lock_on are compared rather than numeric ids,
			// joined by single spaces with none before the first.
			out.append(tag > 1 ? " " : "").append(keys.getResources().getResourceEntryName(shadowOf(b.getDrawable()).getCreatedFromResId()));
		}
		return out.toString();
	}

	@Test
	public void aPageACarWithItsCommandsSwipingToTheNextCar() {
		MainTabScreen2 main = Host.loggedIn();
		// Right after login the key fob tab is already in front, so the current activity is the
		// fob screen.
		Activity keys = Host.current(main);
		ViewPager pager = keys.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, keys.findViewById(R.id.page_indicator).getVisibility());
		assertEquals("А123ВС77", Host.text(main, R.id.t_title));
		// car 42 closed and off; car 43 open, running, in service mode, without find-me
		assertEquals("key_lock key_engine key_findme key_service key_position key_doors key_help key_sos", images(keys, 42));
		assertEquals("key_lock_on key_engine_on key_findme key_service_on key_position key_doors key_help key_sos", images(keys, 43));

		swipe(main, pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("В456ОР78", Host.text(main, R.id.t_title));
		// On the second car, buttons 3 and 5 open a dialog with advertising text instead of
		// sending a command.
		assertEquals(keys.getString(R.string.ad), adShownFor(button(keys, 43, 3)));
		assertEquals(keys.getString(R.string.ad_position), adShownFor(button(keys, 43, 5)));

		assertEquals("А123ВС77 / Lada Vesta, 1234\nВ456ОР78 / Kia Rio, 5678 *\n", CarsTest.rows(Host.tab(main, 0)));
	}

	private static String adShownFor(View button) {
		Host.click(button);
		// The latest dialog is the one the tap just opened; its message is read before its OK
		// button is tapped.
		Dialog ad = ShadowDialog.getLatestDialog();
		String text = ((TextView) ad.findViewById(R.id.sd_message)).getText().toString();
		Host.click(ad.findViewById(R.id.sd_btnok));
		return text;
	}

	/** A finger drags the pager from right to left; the frames that follow finish its scroll. */
	private static void swipe(MainTabScreen2 main, ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// The finger moves from 90% to 10% of the pager's width in eight 10 ms steps of 10% each,
		// at half the pager's height. On a 1000-pixel-wide pager this runs from 900 down to 100.
		float w = pager.getWidth();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		// The decor view is drawn sixty times while the clock advances 16 ms each time, about 960
		// ms in all, so the pager's scroll is stepped frame by frame to its end.
		Bitmap frame = Bitmap.createBitmap(main.getWindow().getDecorView().getWidth(), main.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			main.getWindow().getDecorView().draw(new Canvas(frame));
		}
		Host.settle();
	}
}
