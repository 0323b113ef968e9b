/*
 * Feedback table screen whose title and rows come from its controller. It runs the update checker
 * on every start and has the controller hide the title on pause.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.view.Window;

import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.FeedbackScreenController;
import ru.priridex.cesarconnect.view.UpdateChecker;

public class FeedbackScreen extends BaseUITableViewActivity
{
	private FeedbackScreenController controller = new FeedbackScreenController(this);
	private UpdateChecker updateChecker = new UpdateChecker(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Applied after super.onCreate, so the title layout is in place before the controller
		// fills it.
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
		updateChecker.onStart();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Runs after the superclass pause, so the title is hidden each time the screen leaves the
		// foreground.
		controller.hideTitle();
	}
}
