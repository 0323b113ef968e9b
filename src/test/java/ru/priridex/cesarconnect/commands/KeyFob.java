package ru.priridex.cesarconnect.commands;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.TrinketView.TrinketView;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.host.Host;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

/** The demo account's key fob worked as a user does, and what the app then keeps and shows. */
final class KeyFob {
	// button tags of the default skin (res/xml/car1.xml)
	static final int LOCK = 1, ENGINE = 2, FIND_ME = 3, SERVICE = 4, DOORS = 6, HELP = 7, EMERGENCY = 8;

	final MainTabScreen2 main;

	private KeyFob(MainTabScreen2 main) {
		this.main = main;
	}

	/** Logged in as demo, the key fob tab in front. */
	static KeyFob open() {
		MainTabScreen2 main = Host.loggedIn();
		Host.tab(main, 2);
		return new KeyFob(main);
	}

	View button(long car, int tag) {
		ViewPager pager = (ViewPager) Host.current(main).findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TrinketView key = (TrinketView) pager.getChildAt(i).findViewById(R.id.trinketView);
			if (key.getState().getId() == car) {
				return key.findViewWithTag(String.valueOf(tag));
			}
		}
		throw new AssertionError("no key fob page for car " + car);
	}

	/** The image the button shows, e.g. key_doors_wait while its command runs. */
	String image(long car, int tag) {
		int id = shadowOf(((ImageView) button(car, tag)).getDrawable()).getCreatedFromResId();
		return Host.app().getResources().getResourceEntryName(id);
	}

	void tap(long car, int tag) {
		Host.click(button(car, tag));
	}

	/** Taps a button of the dialog in front. */
	static void press(int id) {
		Host.click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** The button, then the countdown dialog's button (OK, start, stop), as the user taps them. */
	void send(long car, int tag, int dialogButton) {
		tap(car, tag);
		press(dialogButton);
	}

	/** The title bar's loading line, or null while it is hidden. */
	String loading() {
		return main.findViewById(R.id.t_loading).getVisibility() == View.VISIBLE ? Host.text(main, R.id.loading_msg) : null;
	}

	/** Waits for the title bar's status queue (5 s a status) to show the result. */
	String awaitOk() {
		Host.waitUntil("the title bar's ok", 15000, () -> main.findViewById(R.id.t_ok).getVisibility() == View.VISIBLE);
		return Host.text(main, R.id.t_ok_msg);
	}

	String awaitError() {
		Host.waitUntil("the title bar's error", 15000, () -> main.findViewById(R.id.t_error).getVisibility() == View.VISIBLE);
		return Host.text(main, R.id.error_msg);
	}

	static LocalService db() {
		return DataProvider.getInstance().getLocalService(Host.app());
	}

	static TrinketState car(long id) {
		return db().getTrinketState(id);
	}

	/** The newest history record, read back with its details. */
	static HistoryItem history() {
		return db().getHistoryItem(db().getHistoryItems().get(0).getId());
	}

	/** A record's details, "name=value" a line. */
	static String details(HistoryItem item) {
		StringBuilder sb = new StringBuilder();
		for (DetailedHistoryItem d : item.getFields()) {
			sb.append(d.getName()).append('=').append(d.getStatus()).append('\n');
		}
		return sb.toString();
	}
}
