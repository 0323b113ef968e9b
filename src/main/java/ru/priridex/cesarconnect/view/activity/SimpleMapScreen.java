/*
 * Map screen on a fragment activity whose setup is delegated to SimpleMapScreenController. The
 * title is set on create and again on every resume, where the controller is also re-bound to this
 * activity and reinitialised.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.SimpleMapScreenController;

public class SimpleMapScreen extends BaseFragmentActivity {

	private SimpleMapScreenController controller = new SimpleMapScreenController(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A failure to request the custom title is logged and ignored, so the layout is still set
		// afterwards.
		try {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} catch (Exception e) {
			Log.e("SimpleMapScreen", "SimpleMapScreen error: " + e.toString());
		}
		setContentView(R.layout.simple_map_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		controller.initTitle();
	}

	@Override
	public void onResume() {
		super.onResume();

		controller.setActivity(this);
		controller.initTitle();
		controller.init();
	}

	@Override
	public void onBackPressed() {
		// Clears the BaseTabActivity update flag before the normal Back handling.
		BaseTabActivity.setUpdate(false);
		super.onBackPressed();
	}
}
