/*
 * Tab group that, on create, starts CarsListScreen as its child under the id "CarsListScreen".
 */
package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;

public class TabGroupCarListScreen extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, CarsListScreen.class);
		startChildActivity("CarsListScreen", i);
	}

}
