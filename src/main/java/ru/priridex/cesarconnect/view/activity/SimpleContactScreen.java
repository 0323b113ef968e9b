/*
 * Contact screen that extends Activity directly. It requests a custom title before setting the
 * contact layout, then lets SimpleContactScreenController set the title, initialise and attach
 * handlers, in that order.
 */
package ru.priridex.cesarconnect.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.SimpleContactScreenController;

public class SimpleContactScreen extends Activity {
	private SimpleContactScreenController controller = new SimpleContactScreenController(
			this);

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.contact_screen);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		
		controller.initTitle();
		controller.init();
		controller.addHandlers();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back finishes the activity explicitly and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
