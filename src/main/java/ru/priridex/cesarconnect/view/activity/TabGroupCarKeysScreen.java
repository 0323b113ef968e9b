package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tab container whose first child is the key fob screen, under the id "CarKeysScreen".
 */
public class TabGroupCarKeysScreen extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, CarKeysScreen.class);
		startChildActivity("CarKeysScreen", i);
	}

}
