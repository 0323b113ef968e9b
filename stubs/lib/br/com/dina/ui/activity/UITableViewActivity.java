// Stand-in for the UITableView library (br.com.dina.ui), which no registry serves.
// Written from the app's callers (view/activity/BaseUITableViewActivity.java and its subclasses).
// Its content is the app's layout uitableview_activity with the table tableView.
package br.com.dina.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.R;

/** An activity showing one UITableView, filled by populateList() when it is created. */
public abstract class UITableViewActivity extends Activity {

	private UITableView tableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses set the custom title layout right after this onCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.uitableview_activity);
		tableView = (UITableView) findViewById(R.id.tableView);
		populateList();
		tableView.commit();
	}

	protected UITableView getUITableView() {
		return tableView;
	}

	/** Adds the rows; commit() follows. */
	protected abstract void populateList();
}
