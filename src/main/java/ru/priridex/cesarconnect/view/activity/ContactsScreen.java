/*
 * Contacts screen that chooses its window style by where it is hosted. Inside a TabGroupActivity
 * it uses the plain layout; standalone it adds the custom title. On start, a standalone,
 * non-hidden screen with a stored non-empty password runs the update checker, and backing out
 * suppresses the tab host's next check.
 */
package ru.priridex.cesarconnect.view.activity;

import android.os.Bundle;
import android.view.Window;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.controller.ContactsScreenController;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.view.UpdateChecker;

public class ContactsScreen extends BaseActivity
{
	private ContactsScreenController controller = new ContactsScreenController(this);
	private UpdateChecker updateChecker = new UpdateChecker(this);
	/**
	 * Set from controller.init() in onCreate; when true, onStart never runs the update check.
	 */
	private boolean hide = false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hide = controller.init();
		// A screen inside a tab group skips the custom title feature and uses only the plain
		// layout.
		if (!(this.getParent() instanceof TabGroupActivity))
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.contacts_screen);
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		}
		else
		{
			setContentView(R.layout.contacts_screen);
		}
		controller.initTitle();
		controller.initItems();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		controller.initTitle();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// A missing credential skips the check entirely. So does a credential whose password is
		// null or empty.
		final Credential credential = DataProvider.getInstance().getPreferenceHelper(this).getCredential();
		if (credential != null)
		{
			final String password = credential.getPassword();
			
			// All of these must hold: not hidden, no parent activity, and a password of at least
			// one character. Example: a password of "" has length 0, so no check runs.
			if (!hide && getParent() == null && password != null && password.length() > 0)
			{
				updateChecker.onStart();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Makes the tab host skip its update check once on its next start.
		BaseTabActivity.setUpdate(false);
		super.onBackPressed();
	}
}
