/*
 * Password-change screen: on create it applies the custom title layout and the content layout,
 * then the controller fills the title. On every resume it fills the title again and repopulates
 * the list.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.view.Window;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.ChangePasswordScreenController;

public class ChangePasswordScreen extends BaseActivity
{
	private ChangePasswordScreenController controller = new ChangePasswordScreenController(this);
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The custom title layout is applied before the content view is set.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		setContentView(R.layout.change_password_screen);
		controller.initTitle();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		controller.initTitle();
		controller.populateList();
	}
}
