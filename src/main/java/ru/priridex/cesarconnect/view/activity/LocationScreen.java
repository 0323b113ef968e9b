package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.MapsInitializer;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.LocationScreenController;

/**
 * Location map screen on the fragment base. A static field holds the instance while it is between
 * resume and pause, so other code can reach it through getLocationScreen and, for example, call
 * sendCommand. The controller's location-update flag is false after create and true from the first
 * resume on.
 */
public class LocationScreen extends BaseFragmentActivity implements Updatable
{
	/**
	 * Non-null only between onResume and onPause; callers must check for null before using it.
	 */
	private static LocationScreen locationScreen = null;
	private LocationScreenController controller = new LocationScreenController(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_screen);
		try
		{
			// Map initialisation failures are only printed, so the screen still opens without an
			// initialised map.
			MapsInitializer.initialize(getApplicationContext());
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		controller.setUpdateLocation(false);
		controller.addHandlers();
	}
	
	
	@Override
	public void onResume()
	{
		// Turned on before super.onResume, so location updates are already enabled by the time the
		// superclass and the push helper handle the resume.
		controller.setUpdateLocation(true);
		super.onResume();
		locationScreen = this;
		controller.init();
		controller.initTitle();
	}
	

	@Override
	public void onPause()
	{
		super.onPause();
		// Cleared on pause, so the static getter never returns a screen that is in the background.
		locationScreen = null;
	}
	
	@Override
	public void update()
	{
		controller.update();
	}
	
	public boolean sendCommand()
	{
		return controller.sendCommand();
	}
	

	@Override
	public void onDestroy()
	{
		// The controller is released before the activity's own destroy runs, while the activity is
		// still whole.
		controller.onDestroy();
		super.onDestroy();	
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
	
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public static LocationScreen getLocationScreen()
	{
		return locationScreen;
	}
}
