/*
 * Shows the details of one trinket state as name/status rows in the activity's table view, and
 * keeps them current from broadcasts. onCreate registers a receiver for the package-prefixed
 * ":dataprovider.getobjects" action, and onDestroy unregisters it, so the two calls must be
 * paired. The state first comes from the launching intent. When a broadcast carries a state with
 * the same id, that state replaces currentState, and the table is cleared, refilled by
 * populateList and committed on the UI thread.
 */
package ru.priridex.cesarconnect.controller;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.StatusScreen;

public class StatusScreenController {

	public static final String TRINKET_EXTRA = "TRINKET_EXTRA";
	/**
	 * Set from the intent and then replaced only by matching broadcast states; every row and the
	 * map click read it.
	 */
	private TrinketState currentState;
	private StatusScreen activity;
	private LayoutInflater inflater;
	private IntentFilter statesAllFilter;

	private BroadcastReceiver statesAllReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts carry the full list of states under TRINKETS_EXTRA; only the state whose
			// id matches the shown one is used, and the loop stops at the first match.
			List<TrinketState> states = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
			if (states != null) {
				for (TrinketState state : states) {
					if (state.getId() == currentState.getId()) {
						currentState = state;
						// The table is rebuilt through runOnUiThread. Clear, populate and commit
						// run in that order, so the old rows are dropped before the new ones are
						// shown.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								activity.getUITableView().clear();
								populateList();
								activity.getUITableView().commit();
							}
						});
						break;
					}
				}
			}
		}
	};

	public StatusScreenController(StatusScreen activity) {
		this.activity = activity;

	}

	public void initTitle() {
		// The title goes to the activity two parents up, not to this activity itself.
		TitleManager.showText(activity.getParent().getParent(), activity.getString(R.string.details));
	}

	public void init() {
		// populateList calls init on every rebuild, so the extra is read only when no state is
		// held yet; this keeps a state received by broadcast from being overwritten.
		if (currentState == null) {
			currentState = activity.getIntent().getParcelableExtra(TRINKET_EXTRA);
		}
		// The inflater must be set before addStatusItem runs; populateList ensures this by calling
		// init first.
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("SimpleDateFormat")
	public void populateList() {
		init();
		addStatusItem(activity.getString(R.string.security),
				currentState.isSecurityEnabled() ? activity.getString(R.string.security_on_status) : activity
						.getString(R.string.security_off_status));
		addStatusItem(activity.getString(R.string.service),
				currentState.isServiceStateEnabled() ? activity.getString(R.string.service_on_status) : activity
						.getString(R.string.service_off_status));
		addStatusItem(activity.getString(R.string.ignition), currentState.isIgnitionEnabled() ? activity
				.getString(R.string.ignition_on_status) : activity.getString(R.string.ignition_off_status));
		addStatusItem(activity.getString(R.string.doors),
				currentState.isDoorsOpened() ? activity.getString(R.string.doors_opened_status) : activity
						.getString(R.string.doors_closed_status));
		addStatusItem(activity.getString(R.string.speed),
				currentState.getSpeed() + " " + activity.getString(R.string.speed_measurement));
		// When geocoding gave no address (null or empty), the row shows latitude and longitude on
		// two lines instead.
		String address = currentState.getAddressFromGeocoding();
		if (address != null && address.length() > 0) {
			addStatusItem(activity.getString(R.string.position), address);
		} else {
			addStatusItem(activity.getString(R.string.position), currentState.getLatitude() + "\n"
					+ currentState.getLongitude());
		}
		// Times show as hour:minute followed by day.month.four-digit year; a missing date leaves
		// its row with an empty status.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM.yyyy");
		Date updatedCoordinate = currentState.getUpdatedCoordinate();
		Date updated = currentState.getUpdated();
		String updatedCoordinateFormat = "";
		String updatedFormat = "";
		if (updatedCoordinate != null) {
			updatedCoordinateFormat = dateFormat.format(updatedCoordinate);
		}
		if (updated != null) {
			updatedFormat = dateFormat.format(updated);
		}
		addStatusItem(activity.getString(R.string.time_coordinates), updatedCoordinateFormat);
		addStatusItem(activity.getString(R.string.time_updates), updatedFormat);
	}

	private void addStatusItem(String name, String status) {
		// Each row is a fresh hd_list_item inflated without a parent. The table item is marked
		// non-clickable, while the position row gets its own listener on the inflated view.
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.hd_list_item, null);
		((TextView) view.findViewById(R.id.name)).setText(name);
		((TextView) view.findViewById(R.id.status)).setText(status);
		ViewItem viewItem = new ViewItem(view);
		viewItem.setClickable(false);
		activity.getUITableView().addViewItem(viewItem);
		// The position row is recognised by its label text, so the label passed in must equal the
		// position string resource exactly.
		if (name.equals(activity.getString(R.string.position))) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Coordinates are read from currentState at click time, so a row built earlier
					// still opens the latest position received; the map web query is opened with
					// ACTION_VIEW.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q="
							+ currentState.getLatitude() + "," + currentState.getLongitude() + "&ui=maps"));
					activity.startActivity(intent);
				}
			});
		}
	}

    public void onDestroy(){
        activity.unregisterReceiver(statesAllReciever);
    }

    public void onCreate(Bundle bundle){
        String appPackage= activity.getApplicationContext().getPackageName();
        // The action is the app's package name followed by ":dataprovider.getobjects", so only
        // broadcasts that use this package prefix match the filter.
        statesAllFilter = new IntentFilter(appPackage + ":dataprovider.getobjects");
        activity.registerReceiver(statesAllReciever, statesAllFilter);
    }
}
