/*
 * Shows the password reminder screen as a table view and delegates title setup and list population
 * to RemindPasswordScreenController. Unless the result is replaced later, it reports a cancelled
 * result with LOGIN_OK false.
 */
package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.RemindPasswordScreenController;

public class RemindPasswordScreen extends BaseUITableViewActivity {

	private RemindPasswordScreenController controller;

	/**
	 * The controller is built in the constructor, so it exists before onCreate runs.
	 */
	public RemindPasswordScreen() {
		controller = new RemindPasswordScreenController(this);
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// Sets a default result of RESULT_CANCELED with LOGIN_OK false up front, so leaving
		// without another setResult reports an unsuccessful login to the caller.
		Intent resIntent = new Intent();
		resIntent.putExtra("LOGIN_OK", false);
		setResult(RESULT_CANCELED, resIntent);

		controller.initTitle();

	}

	@Override
	public UITableView getUITableView() {
		return super.getUITableView();
	}

	// insert values to uitableview
	@Override
	protected void populateList() {
		controller.populateList();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back broadcasts the same action as MainTabScreen2.FINISH_FILTER before the normal Back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent(
					"ru.priridex.cesarconnect.subaruconnect.view.activity.MainTabScreen.finish"));
		}
		return super.onKeyDown(keyCode, event);

	}

}
