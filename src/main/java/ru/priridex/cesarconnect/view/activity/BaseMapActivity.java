/*
 * Gives map screens the same foreground flag and push-helper forwarding as the other base
 * activities. The flag turns true on create, start and resume and false only on pause, and it can
 * also be set from outside through setIsActive.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

import ru.priridex.cesarconnect.view.PushActivityHelper;

public class BaseMapActivity extends MapActivity
{
	private PushActivityHelper pushHelper = new PushActivityHelper(this); 
	protected boolean isActive = false;
	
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
	
	/**
	 * MapActivity requires this method; returning false reports that no route is shown on the map.
	 */
	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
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
