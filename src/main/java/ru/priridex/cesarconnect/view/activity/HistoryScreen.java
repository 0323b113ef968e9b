/*
 * History list screen: the controller initialises on create and rebuilds the table on create, on
 * every resume and on each update() call. It hides the title on pause and is released on destroy.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import ru.priridex.cesarconnect.controller.HistoryScreenController;

public class HistoryScreen extends BaseActivity implements Updatable
{
	private HistoryScreenController controller = new HistoryScreenController(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		controller.init();
		controller.initTableView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		controller.initTitle();
		controller.initTableView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		controller.onDestroy();
	}

	@Override
	public void update()
	{
		// Unlike the other Updatable screens here, update actually rebuilds the table.
		controller.initTableView();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		controller.hideTitle();
	}
}
