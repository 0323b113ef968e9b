/*
 * Read-only history-detail table: the controller sets the title on each resume and builds the rows
 * through populateList.
 */
package ru.priridex.cesarconnect.view.activity;

import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.controller.HistoryDetailsScreenController;

public class HistoryDetailsScreen extends BaseUITableViewActivity
{
	private HistoryDetailsScreenController controller = new HistoryDetailsScreenController(this);
	
	@Override
	public void onResume()
	{
		super.onResume();
		controller.initTitle();
	}
	
	@Override
	public UITableView getUITableView()
	{
		// Returns the base table unchanged as a public method.
		return super.getUITableView();
	}
	
	@Override
	protected void populateList()
	{
		controller.populateList();
	}
}
