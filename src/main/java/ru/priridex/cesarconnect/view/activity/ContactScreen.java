/*
 * Single-contact screen. The controller is initialised before any layout exists, then data is
 * populated and handlers are attached once the content view is set. On resume the title and data
 * are refreshed, activity results are forwarded to the controller, and the options menu appears
 * only when the controller allows it.
 */
package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.ContactScreenController;

public class ContactScreen extends BaseActivity implements Updatable
{
	private ContactScreenController controller = new ContactScreenController(this);

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		controller.init();
		// If the custom title cannot be requested, the catch sets the plain layout so populateData
		// and addHandlers still find their views.
		try
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.contact_screen);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		}
		catch (final Exception e)
		{
			setContentView(R.layout.contact_screen);
		}
		controller.populateData();
		controller.addHandlers();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		controller.initTitle();
		controller.populateData();
	}
	
	/**
	 * Updatable requires this method, but it is empty here; the data is refreshed in onResume
	 * instead.
	 */
	@Override
	public void update()
	{
		
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Evaluated left to right: when showMenu returns false, the superclass is never asked and
		// no menu is shown.
		return controller.showMenu() && super.onCreateOptionsMenu(menu);
	}
}
