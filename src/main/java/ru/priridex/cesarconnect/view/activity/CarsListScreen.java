/*
 * Car list screen whose controller builds the table once on create, then refreshes the title and
 * data on every resume and is released on destroy.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import ru.priridex.cesarconnect.controller.CarsListScreenController;

public class CarsListScreen extends BaseActivity implements Updatable
{
	private CarsListScreenController controller = new CarsListScreenController(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		controller.initTableView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		controller.initTitle();
		controller.update();
	}

	/**
	 * Updatable requires this method, but it does nothing here; refreshing happens in onResume.
	 */
	@Override
	public void update()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The controller is released after the activity's own teardown has run.
		controller.onDestroy();
	}
}
