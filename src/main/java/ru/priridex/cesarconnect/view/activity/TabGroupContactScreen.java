/*
 * Tab group that starts ContactScreen as its child under the id "ContactScreen", with the "hide"
 * extra set to false.
 */
package ru.priridex.cesarconnect.view.activity;

import android.content.Intent;
import android.os.Bundle;

public class TabGroupContactScreen extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, ContactScreen.class);
		i.putExtra("hide", false);
		startChildActivity("ContactScreen", i);
	}

}
