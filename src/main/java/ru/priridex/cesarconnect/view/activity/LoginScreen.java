/*
 * Login screen that optionally shows a splash for 2000 ms before running one-time setup on the UI
 * thread. Setup runs in a fixed order: interface, controller state, broadcasts, push registration,
 * session restore, background services, then handlers. Static and instance flags record whether
 * the screen exists and whether it is visible. Pressing back starts a new login screen and
 * finishes the shared main tab screen if there is one.
 */
package ru.priridex.cesarconnect.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.LoginScreenController;

public class LoginScreen extends Activity
{
	private LoginScreenController controller = new LoginScreenController(this);
	
	public static final String LOGIN_OK = "LOGIN_OK";

	/**
	 * Static, so other code can tell whether a login screen currently exists; it is true from the
	 * start of onCreate until onDestroy.
	 */
	public static boolean isCreated = false;
	/**
	 * True from onResume until onStop, so it also stays true while the screen is paused but still
	 * visible.
	 */
	public boolean isShown = false;
	/**
	 * Holds the same string as LOGIN_OK, so an intent extra set under either name is read here.
	 */
	public static final String SHOW_SPLASH_SCREEN = "LOGIN_OK";
	/**
	 * The splash timer, cancelled at destroy so that init never runs on a destroyed screen.
	 */
	private Timer splashTimer;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		isCreated = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		// Defaults to false, so an intent without this extra runs init immediately, with no
		// splash.
		final boolean isShowSplash = getIntent().getBooleanExtra(SHOW_SPLASH_SCREEN, false);
		if (isShowSplash)
		{
			controller.showSplashScreen();
			splashTimer = new Timer();
			splashTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// The timer fires on its own thread, so init is posted back to the UI thread
					// before it touches views or the controller.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Runs once, 2000 ms after the splash is shown.
							init();
						}
					});
				}
			}, 2000);
		}
		else
		{
			init();
		}
	}
	
	/**
	 * The order matters: broadcasts are registered before the session is restored and services are
	 * started. Handlers are attached last, once everything they use is set up.
	 */
	private void init()
	{
		controller.showInterface();
		controller.init();
		controller.registerBroadcasts();
		controller.registerInGCMIfNeeded();
		controller.restoreLastSession();
		controller.startNewsService();
		controller.startContactsService();
		controller.addHandlers();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		isShown = true;
		controller.onResume();
	}
	
	@Override
	public void onStop()
	{
		
		super.onStop();
		isShown = false;
		controller.onStop();
	}

	@Override
	public void onDestroy()
	{
		isCreated = false;
		// The timer exists only when a splash was shown; cancelling it stops a pending init from
		// running after destroy.
		if (splashTimer != null)
			splashTimer.cancel();
		
		// Unregistered in onDestroy, even if the splash timer had not yet run init and so nothing
		// had been registered.
		controller.unregisterBroadcast();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Back starts a fresh LoginScreen and finishes the main tab screen if one exists. Any
		// failure while finishing it is ignored, and the key event still goes to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			final Intent i = new Intent(this, LoginScreen.class);
			this.startActivity(i);
			try
			{
				if(MainTabScreen2.getSharedInstatnce() != null)
				{
					MainTabScreen2.getSharedInstatnce().finish();
				}
			}
			catch (final Exception e)
			{
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
