package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.CarKeysScreenController2;

/**
 * Key fob screen: one page per car in a pager. Everything is done by the controller, which gets
 * each lifecycle call.
 */
public class CarKeysScreen extends BaseActivity implements Updatable
{
	private CarKeysScreenController2 controller = new CarKeysScreenController2(this);

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_keys_screen);
		controller.onCreate();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// isActive is set by super, so the controller can select the last viewed car.
		controller.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The page shown is saved as the last viewed car, and no button stays pressed.
		controller.onPause();
		controller.unTapButtons();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		controller.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void update()
	{
		controller.update();
	}

	@Override
	public void finish()
	{
		controller.onFinish();
		super.finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		controller.onDestroy();
	}
}
