/*
 * Car-editing table screen that hands title setup and row building to its controller. The title is
 * set on create and set again on every resume, and populateList is routed to the controller.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.controller.CarEditScreenController;

public class CarEditScreen extends BaseUITableViewActivity
{
	private CarEditScreenController controller = new CarEditScreenController(this);

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		controller.initTitle();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		controller.initTitle();
	}
	
	/**
	 * Returns the base table unchanged and exposes it as a public method.
	 */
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
}
