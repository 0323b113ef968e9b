/*
 * Base for table-style screens: keeps a private foreground flag that callers can set through
 * setActive, and forwards resume and pause to the push helper. Unlike the other bases, it sets the
 * flag before the superclass call in onResume and onCreate.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import br.com.dina.ui.activity.UITableViewActivity;

import ru.priridex.cesarconnect.view.PushActivityHelper;

public abstract class BaseUITableViewActivity extends UITableViewActivity
{
	private boolean isActive = false;
	private PushActivityHelper pushHelper = new PushActivityHelper(this);
	
	@Override
	public void onResume()
	{
		// The flag is set first, so code run from inside super.onResume already sees the screen as
		// active.
		isActive = true;
		super.onResume();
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
	public void onCreate(final Bundle savedInstanceState)
	{
		// Same ordering as in onResume: the flag is already true while super.onCreate runs.
		isActive = true;
		super.onCreate(savedInstanceState);
	}
	
	public boolean isActive()
	{
		return isActive;
	}
	
	public void setActive(final boolean isActive)
	{
		this.isActive = isActive;
	}
}
