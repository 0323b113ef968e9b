/*
 * Tab group that, on create, starts HistoryScreen as its child under the id "HistoryScreen".
 */
package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;

public class TabGroupHistoryScreen extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, HistoryScreen.class);
		startChildActivity("HistoryScreen", i);
	}

}
