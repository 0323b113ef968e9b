/*
 * Gives support-library fragment screens the same foreground tracking: the flag turns true on
 * create, start and resume and false on pause, and the push helper is told of each resume and
 * pause after the superclass call. Here only this class can change the flag, because setActive is
 * private.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ru.priridex.cesarconnect.view.PushActivityHelper;

public class BaseFragmentActivity extends FragmentActivity
{
	protected boolean isActive = false;
	private PushActivityHelper pushHelper = new PushActivityHelper(this);
	
	@Override
	public void onResume()
	{
		super.onResume();
		setActive(true);
		System.gc();
		pushHelper.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		setActive(false);
		pushHelper.onPause();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		setActive(true);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActive(true);
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	private void setActive(final boolean active)
	{
		isActive = active;
	}
}
