/*
 * Skin selection screen: the controller sets the title, keys and handlers on create and re-applies
 * the title and keys on each resume. On pause it hides the title and clears its cache, while
 * PushActivityHelper is told about each resume and pause.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.SkinSelectionScreenController;
import ru.priridex.cesarconnect.view.PushActivityHelper;

public class SkinSelectionScreen extends BaseActivity {

	private SkinSelectionScreenController controller = new SkinSelectionScreenController(this);
	private PushActivityHelper pushHelper = new PushActivityHelper(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_selection_screen);
		controller.initTitle();
		controller.initKeys();
		controller.addHandlers();

	}

	@Override
	public void onResume() {
		super.onResume();
		controller.initTitle();
		pushHelper.onResume();
		controller.initKeys();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pushHelper.onPause();
		
		controller.hideTitle();
		controller.clearCache();
	}

	public void onStart() {
		super.onStart();
	}

}
