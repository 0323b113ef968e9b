/*
 * Shows recent command history as a list and keeps it current from broadcasts. The constructor
 * seeds trinket states from StatesInstance and entries from MainTabScreenController's cache. init
 * registers three receivers, sets the table layout and asks TrinketStateService for the full
 * history when nothing is cached. The receivers replace the states, replace the whole history, or
 * merge one updated entry; the last two rebuild the table on the UI thread. onDestroy unregisters
 * the same three receivers.
 */
package ru.priridex.cesarconnect.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.model.ViewItem;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.HistoryDetailsScreen;
import ru.priridex.cesarconnect.view.activity.HistoryScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;
import ru.priridex.cesarconnect.view.widget.BetterUITableView;

public class HistoryScreenController {

	private HistoryScreen activity;
	/**
	 * Used only to find vehicle names when preferences hold none; statesAllReciever replaces it
	 * wholesale.
	 */
	private List<TrinketState> states;
	private IntentFilter statusMessageFilter;
	private IntentFilter statesAllFilter;
	private BetterUITableView tableView;
	private List<HistoryItem> history;
	
	public HistoryScreenController(HistoryScreen activity) {
		states = StatesInstance.getInstance().getStates();
		history = MainTabScreenController.getHistory();
		this.activity = activity;
	}

	/**
	 * Android throws IllegalArgumentException for a receiver that is not registered, so this
	 * relies on init having registered all three.
	 */
	public void onDestroy() {
		activity.unregisterReceiver(statesAllReciever);
		activity.unregisterReceiver(historyReciever);
		activity.unregisterReceiver(statusMessageReciever);
	}

	private BroadcastReceiver statesAllReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the states are replaced; the table is not rebuilt, so new names appear on the
			// next rebuild.
			states = intent.getParcelableArrayListExtra("TRINKETS_EXTRA");
		}
	};

	private BroadcastReceiver historyReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			history = intent.getParcelableArrayListExtra("ALL_HISTORY_EXTRA");
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					initTableView();
				}
			});
		}
	};
	
	/**
	 * The request type equals the extra key that historyReciever reads its list from.
	 */
	public void getAllHisyory(){
		Intent intent = new Intent(activity, TrinketStateService.class);
		intent.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
		intent.putExtra("DATAREQUEST_TYPE", "ALL_HISTORY_EXTRA");
		activity.startService(intent);
	}
	
	/**
	 * Unlike the two filters built in init, this action is fixed and does not depend on the
	 * package name.
	 */
	private IntentFilter historyFilter = new IntentFilter(
			"ru.priridex.cesarconnect.subaruconnect.dataprovider.getallhistory");

	private BroadcastReceiver statusMessageReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			HistoryItem item = (HistoryItem) intent
					.getParcelableExtra("HISTORY_ITEM");
			// An entry whose id is already listed replaces the old one at the same position. A new
			// id goes to the head, so the newest come first. Either way the list is cut to 10:
			// with 10 entries and a new id, insertion gives 11 and the last is dropped.
			if (item != null) {
				if (history == null) {
					history = new ArrayList<HistoryItem>();
				}
				for (int i = 0; i < history.size(); i++) {
					HistoryItem oldItem = history.get(i);
					if (oldItem.getId() == item.getId()) {
						// Inserting before the old entry pushes it one place down, so removing it
						// leaves the new entry in the old slot.
						history.add(history.indexOf(oldItem), item);
						history.remove(oldItem);
						while (history.size() > 10) {
							history.remove(history.size() - 1);
						}
						updateTableView();
						return;
					}
				}
				history.add(0, item);
				while (history.size() > 10) {
					history.remove(history.size() - 1);
				}
				updateTableView();
			}
		}
		
		// View changes must run on the UI thread, so the rebuild goes through runOnUiThread.
		private void updateTableView(){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initTableView();
				}
			});
		}
	};

	public void hideTitle() {
		activity.getParent().getParent().findViewById(R.id.t_title_right)
				.setVisibility(View.GONE);
	}

	public void initTitle() {
		TitleManager.showText(activity.getParent().getParent(),
				R.string.history);
		activity.getParent().getParent().findViewById(R.id.t_title_right)
				.setVisibility(View.VISIBLE);
		((TextView) activity.getParent().getParent()
				.findViewById(R.id.t_title_right)).setText(R.string.updated_in);
	}

	/**
	 * Nothing is registered unless the activity is active. With a cached history no request is
	 * sent, and the list shows once initTableView runs.
	 */
	public void init() {
		if (activity.isActive()) {
			String actPackName = activity.getApplicationContext()
					.getPackageName();
			statesAllFilter = new IntentFilter(actPackName
					+ ":dataprovider.getobjects");
			statusMessageFilter = new IntentFilter(actPackName
					+ ":view.SHOW_STATUS_VIEW");
			activity.registerReceiver(statesAllReciever, statesAllFilter);
			activity.registerReceiver(historyReciever, historyFilter);
			activity.registerReceiver(statusMessageReciever, statusMessageFilter);
			activity.setContentView(R.layout.uitableview_activity);
			tableView = (BetterUITableView) activity.findViewById(R.id.tableView);
			if(history==null){
				getAllHisyory();
			}
		}
	}

	/**
	 * clear drops the old rows before populateList adds the current ones, and commit is called
	 * only after all rows are in.
	 */
	public void initTableView() {
		tableView.clear();
		populateList();
		tableView.commit();
	}

	private void populateList() {
		if (!activity.isActive())
			return;
		// A missing or empty history hides the table with INVISIBLE, which keeps its space in the
		// layout.
		if (history == null || history.size() == 0) {
			tableView.setVisibility(View.INVISIBLE);
			return;
		} else {
			tableView.setVisibility(View.VISIBLE);
		}

		for (final HistoryItem item : history) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout) inflater.inflate(
					R.layout.history_item, null);

			populateItemWithData(view, item);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the id and the entry are passed; the details screen prefers the cached
					// entry with that id and falls back to the parcel.
					Intent intent = new Intent(activity,
							HistoryDetailsScreen.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("HISTORY_ITEM_EXTRA", item);
					((TabGroupActivity) activity.getParent())
							.startChildActivity("HistoryDetailsScreen", intent);
				}
			});

			ViewItem viewItem = new ViewItem(view);
			tableView.addViewItem(viewItem);
		}

	}

	private void populateItemWithData(RelativeLayout view, HistoryItem item) {
		String vname = getVehicleName(item.getTrinketID());
		((TextView) view.findViewById(R.id.hi_name)).setText(vname);
		((TextView) view.findViewById(R.id.hi_action)).setText(item
				.getAction(activity));
		((TextView) view.findViewById(R.id.hi_date)).setText(Utils
				.getFormatedDate("HH:mm dd.MM.yyyy", item.getDate()));
		((ImageView) view.findViewById(R.id.selector))
				.setImageResource(getImageRes(item.getStatus()));
	}

	/**
	 * The name saved in preferences wins. If it is null or empty, the name of the state with the
	 * same id is used, and an unknown id yields an empty string.
	 */
	private String getVehicleName(long trinketId) {
		PreferencesService prefHelper = DataProvider.getInstance()
				.getPreferenceHelper(activity);
		String name = prefHelper.getTrinketName(trinketId);
		if (name == null || name.length() <= 0) {
			if (states != null) {
				for (TrinketState vechileState : states) {
					if (vechileState.getId() == trinketId) {
						return vechileState.getName();
					}
				}
			}
			name = "";
		}
		return name;
	}

	// 0 = waiting, 1 = success, anything else = error
	private int getImageRes(int intStatus) {
		// Any status other than the wait and OK constants falls through to the error icon.
		return intStatus == CommandFactory.WAIT_STATUS ? R.drawable.action_status_wait
				: intStatus == CommandFactory.OK_STATUS ? R.drawable.action_status_ok
						: R.drawable.action_status_error;
	}

}
