/*
 * Status screen built on a table view: StatusScreenController receives onCreate with the saved
 * state, fills the list in populateList, redraws the title on resume and is shut down on destroy.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.view.Window;

import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.StatusScreenController;

public class StatusScreen extends BaseUITableViewActivity {

	private StatusScreenController controller = new StatusScreenController(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		controller.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
	}

	@Override
	public void onResume() {
		super.onResume();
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

	/**
	 * The controller is shut down before the superclass's onDestroy runs.
	 */
	public void onDestroy() {
		controller.onDestroy();
		super.onDestroy();

	}

}
