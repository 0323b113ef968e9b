/*
 * Tracks whether the activity is in the foreground and passes each resume and pause to a push
 * helper built for this instance. The isActive flag is set true in onCreate, onStart and onResume
 * and false only in onPause; callers can read it with isActive() or overwrite it with setIsActive.
 */
package ru.priridex.cesarconnect.view.activity;

import android.app.Activity;
import android.os.Bundle;

import ru.priridex.cesarconnect.view.PushActivityHelper;

public class BaseActivity extends Activity
{
	protected boolean isActive = false;
	private PushActivityHelper pushHelper = null;
	
	public BaseActivity()
	{
		super();
		// The helper is created in the constructor, before onCreate, so it already exists when the
		// first onResume forwards to it.
		pushHelper = new PushActivityHelper(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		isActive = true;
		
		System.gc();
		pushHelper.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		isActive = false;
		pushHelper.onPause();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		isActive = true;

	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isActive = true;
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	public void setIsActive(final boolean isActive)
	{
		this.isActive = isActive;
	}
}
