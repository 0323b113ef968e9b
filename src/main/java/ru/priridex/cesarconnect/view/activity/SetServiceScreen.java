/*
 * Shows the service time screen and hands setup to SetServiceScreenController in order: title,
 * then date picker, then handlers, all after the layout is set.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.SetServiceScreenController;

public class SetServiceScreen extends BaseActivity {
	SetServiceScreenController controller = new SetServiceScreenController(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.service_time_screen);
		controller.initTitle();
		controller.initDatepicker();
		controller.addHandlers();
	}
}
