/*
 * Tab-host base that adds an update check on start to the usual foreground flag and push-helper
 * forwarding. A static update flag, shared by all instances, lets another screen skip exactly one
 * check. Otherwise onStart finds the activity shown in the current tab's activity group and runs
 * the checker, unless that activity is the closest-map screen. The remaining public methods pass
 * straight to the checker.
 */
package ru.priridex.cesarconnect.view.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.os.Bundle;

import ru.priridex.cesarconnect.view.PushActivityHelper;
import ru.priridex.cesarconnect.view.UpdateChecker;

public class BaseTabActivity extends TabActivity
{
	protected boolean isActive = false;
	private PushActivityHelper pushHelper = new PushActivityHelper(this);
	/**
	 * Static, so one screen can set it for whichever tab host starts next, for example the
	 * back-press handlers in the map and contacts screens.
	 */
	private static boolean update = true;
	private UpdateChecker updateChecker = new UpdateChecker(this);
	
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
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isActive = true;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		isActive = true;
		// Example: after a back press in ClosestMapScreen sets the flag to false, the next onStart
		// here only sets it back to true and skips the check, so the onStart after that checks
		// again.
		if (!update)
		{
			setUpdate(true);
		}
		else
		{
			Activity act = null;
			// Any failure while finding the current activity falls back to running the check. This
			// includes tab content that is not an ActivityGroup (cast failure) or a null lookup
			// result.
			try
			{
				String name = getTabHost().getCurrentTabTag();
				Activity activityGroup = getLocalActivityManager().getActivity(name);
				act = ((ActivityGroup) activityGroup).getCurrentActivity();
			}
			catch (final Exception e)
			{
				updateChecker.onStart();
			}
			// If the lookup succeeds but gives no current activity, no check runs at all.
			if (act != null)
			{
				if (!(act instanceof ClosestMapScreen))
				{
					updateChecker.onStart();
				}
			}
		}
	}
	
	public void onReturnFromActivity()
	{
		updateChecker.onReturnFromActivity();
	}
	
	public void updateData()
	{
		updateChecker.updateData();
	}
	
	public void updateDataHidden()
	{
		updateChecker.updateDataHidden();
	}
	
	public static boolean isUpdate()
	{
		return update;
	}
	
	public static void setUpdate(final boolean update)
	{
		BaseTabActivity.update = update;
	}
}
