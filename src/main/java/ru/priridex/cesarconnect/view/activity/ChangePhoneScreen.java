/*
 * Phone-change table screen whose title and rows come from its controller. It also runs its own
 * update checker on every start, not only on the first.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.view.Window;

import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.ChangePhoneScreenController;
import ru.priridex.cesarconnect.view.UpdateChecker;

public class ChangePhoneScreen extends BaseUITableViewActivity
{
	private ChangePhoneScreenController controller = new ChangePhoneScreenController(this);
	private UpdateChecker updateChecker = new UpdateChecker(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title layout is applied after the base setup in super.onCreate, and only then
		// does the controller fill the title.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		controller.initTitle();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		controller.initTitle();
	}
	
	@Override
	public UITableView getUITableView()
	{
		return super.getUITableView();
	}
	
	@Override
	protected void populateList()
	{
		controller.populateList();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The check runs after the superclass start, on every return to this screen, including
		// coming back from another activity.
		updateChecker.onStart();
	}
}
