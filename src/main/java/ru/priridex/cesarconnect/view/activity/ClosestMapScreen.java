/*
 * Closest-map screen built on the fragment base. It sets up a custom-title map layout and lets its
 * controller initialise the title and map, and it updates the title on each resume. Backing out of
 * it suppresses the tab host's next update check.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.view.Window;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.ClosestMapScreenController;

public class ClosestMapScreen extends BaseFragmentActivity
{
	public ClosestMapScreen()
	{
		super();
	}
	
	private ClosestMapScreenController controller = new ClosestMapScreenController(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// If the custom title feature cannot be requested (for example when it is too late in
		// setup), the catch still sets the same layout, just without the custom title.
		try
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.simple_map_screen);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		}
		catch (final Exception e)
		{
			setContentView(R.layout.simple_map_screen);
		}
		controller.initTitle();
		controller.init();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		controller.initTitle();
	}
	
	@Override
	public void onBackPressed()
	{
		// Clears the shared flag before leaving, so the tab host's next onStart skips its update
		// check once.
		BaseTabActivity.setUpdate(false);
		super.onBackPressed();
	}
	
}
