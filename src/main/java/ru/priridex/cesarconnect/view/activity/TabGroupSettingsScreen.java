/*
 * Tab group that, on create, starts SettingsScreen as its child under the id "SettingsScreen".
 */
package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;

public class TabGroupSettingsScreen extends TabGroupActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, SettingsScreen.class);
		startChildActivity("SettingsScreen", i);
	}
}
