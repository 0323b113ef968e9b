/*
 * Settings screen driven entirely by SettingsScreenController: onCreate builds the table view and
 * title, and every onResume hides the keyboard, shows status, redraws the title and refreshes the
 * data.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import ru.priridex.cesarconnect.controller.SettingsScreenController;

public class SettingsScreen extends BaseActivity {

	private SettingsScreenController controller;
	
	public SettingsScreen() {
		super();
		controller = new SettingsScreenController(this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.initTableView();
		controller.initTitle();		
	}

	@Override
	public void onResume() {
		super.onResume();
		controller.hideKeyboard();
		controller.showStatus();
		controller.initTitle();
		controller.update();
	}

	public void onStart() {
		super.onStart();
	}

}
