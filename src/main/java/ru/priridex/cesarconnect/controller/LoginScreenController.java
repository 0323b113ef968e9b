/*
 * Runs the login screen: it fills the form from saved preferences, sends TrinketStateService
 * requests for login, news, contacts and trinket data, and reacts to the results that arrive as
 * broadcasts. A login goes from login() through startLoginService. The result returns to
 * loginReciever, which matches it by loginOperationIdentifier and hands it to proccessLoginResult.
 * That method either posts an error code to handler or calls downloadDataAndLogin, and
 * statesAllReciever then opens MainTabScreen2 when server data requested from login arrives.
 * registerBroadcasts must run before any result can be received, and init must run before
 * restoreLastSession or removeCache, since it sets preferenceHelper and localService.
 */
package ru.priridex.cesarconnect.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.UUID;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.JsonParserJacksonImpl;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.RssNewsItem;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.response.LoginStatus;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.activity.ContactScreen;
import ru.priridex.cesarconnect.view.activity.LoginScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.RemindPasswordScreen;
import ru.priridex.cesarconnect.view.custom.EllipsizingTextView;

/**
 * Owns no views of its own; every view lookup and every service start goes through the LoginScreen
 * given to the constructor.
 */
public class LoginScreenController {

	// Коды сообщений для handler
	private static final int NETWORK_ERROR = 0;
	/**
	 * Posted when login succeeds but isTarifPlanOk is false; handler then offers the demo-mode
	 * choice.
	 */
	private static final int TEST_MODE_DIALOG = 1;
	/**
	 * Posted when the server answers with isLoginOk false.
	 */
	private static final int OTHER_ERROR = 2;

	/**
	 * Set true whenever the controller opens another activity (browser, password reminder,
	 * contacts), and reset to false in init and onResume.
	 */
	boolean needStayAlive = false;
	/**
	 * Set when server trinket data for a login arrives while the activity is not shown; onResume
	 * then calls startMainTabScreen, which clears it again.
	 */
	boolean needRunMainScreen = false;

	/**
	 * Holds the last dialog built by handler, the receivers or showDemoDialog; each new dialog
	 * replaces the reference.
	 */
	private Dialog currentDialog = null;

	/**
	 * Regenerated on every startLoginService call, so only the newest request's result is handled;
	 * if enter is tapped twice, the result tagged with the first UUID is dropped.
	 */
	private String loginOperationIdentifier = UUID.randomUUID().toString();

	private LoginScreen activity;
	private LocalService localService;
	/**
	 * Stays null until contactsReciever gets a non-empty list; the logo click opens ContactScreen
	 * only after that.
	 */
	private ArrayList<OfficeItem> offices = null;

	private BroadcastReceiver contactsReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<OfficeItem> newOffices = intent
					.getParcelableArrayListExtra("OFICES_EXTRA");

			// A missing or empty list is ignored, so offices and MainTabScreenController keep the
			// last non-empty list.
			if ((newOffices != null) && (newOffices.size() > 0)) {
				offices = newOffices;
				MainTabScreenController.setContacts(offices);
			}
		}

	};

	private IntentFilter contactsFilter = new IntentFilter(
			"ru.priridex.cesarconnect.subaruconnect.offices.update");

	private BroadcastReceiver newsReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final RssNewsItem newsItem = (RssNewsItem) intent
					.getParcelableExtra("NEWS_EXTRA");

			if (newsItem != null) {

				final EllipsizingTextView newsView = (EllipsizingTextView) activity
						.findViewById(R.id.ls_news);

				// The view text and its click target are set in the same step, so a tap opens the
				// link of the item being shown.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Cleaned the same way as the cached news text in init: trimmed, then
						// passed through Utils.removeSpacesAtTheBeginning.
						newsView.setText(Utils
								.removeSpacesAtTheBeginning(newsItem
										.getDescription().trim()));

						newsView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(Utils
												.improveUrl(newsItem.getLink())));

								activity.startActivity(browserIntent);
								needStayAlive = true;

							}
						});

					}
				});

			}
		}

	};

	private IntentFilter newsFilter = new IntentFilter(
			"ru.priridex.cesarconnect.subaruconnect.loginscreen.rssnews");

	/**
	 * Replaced by every statesAllReciever broadcast, local ones included; startMainTabScreen
	 * passes it on only when it is non-empty.
	 */
	ArrayList<TrinketState> states = null;
	
	private BroadcastReceiver statesAllReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			states = intent
					.getParcelableArrayListExtra("TRINKETS_EXTRA");

			// Defaults to true, so a broadcast without this flag counts as local data and never
			// switches screens.
			boolean states_is_local = intent.getBooleanExtra(
					"TRINKETS_IS_LOCAL_EXTRA", true);

			boolean isDownloadFromLogin = intent
					.getBooleanExtra(
							"TRINKETS_DOWNLOADING_FROM_LOGIN",
							false);

			// Переход на главный экран только после загрузки с сервера, начатой с экрана входа
			if (!states_is_local) {
				if (isDownloadFromLogin) {
					// If the activity is hidden, the switch waits for onResume through
					// needRunMainScreen instead of starting from the background.
					if (activity.isShown) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								startMainTabScreen();
							}

						});
					} else {
						needRunMainScreen = true;
					}
				}

			}
		}
	};

	/**
	 * Built in registerBroadcasts, because its action includes the application package name.
	 */
	private IntentFilter statesAllFilter;

	private boolean broadcastRegisted = false;

	/**
	 * Rebuilt from the form fields on each getCredential call.
	 */
	private Credential newCredential = null;

	private BroadcastReceiver loginReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoginStatus loginResult = (LoginStatus) intent
					.getParcelableExtra("LOGIN_RESULT_EXTRA");

			String opID = intent.getStringExtra("UUID_EXTRA");

			// A broadcast without UUID_EXTRA gives a null opID, which never equals the identifier,
			// so untagged results are ignored.
			if (loginOperationIdentifier.equals(opID)) {
				proccessLoginResult(loginResult);
			}
		}

	};

	private IntentFilter loginFilter = new IntentFilter(
			"ru.priridex.cesarconnect.subaruconnect.LoginScreen.login");

	/**
	 * Passed by init to startLoginService; restoreLastSession later reloads it from preferences.
	 */
	private Credential oldCredential = null;
	private PreferencesService preferenceHelper;

	private BroadcastReceiver getCredentialReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			oldCredential = (Credential) intent
					.getParcelableExtra("CREDENTIAL_EXTRA");

			// Depends on init having set preferenceHelper, because restoreLastSession reads it.
			restoreLastSession();

		}

	};

	private IntentFilter getCredentialFilter = new IntentFilter(
			"ru.priridex.cesarconnect.subaruconnect.LoginScreen.credential");

	private IntentFilter registerGCMFilter = new IntentFilter(
			"ru.priridex.cesarconnect.push.GCMIntentService");

	private BroadcastReceiver registerGCMReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final boolean isError = intent.getBooleanExtra(
					"GCM_ERROR", false);

			final String errorMessage = intent
					.getStringExtra("GCM_ERROR_MESSAGE");

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Runs on success as well as on error, ending the spinner that
					// registerInGCMIfNeeded started.
					hideLoading();

					if (isError) {
						// The message from the registration service is appended in parentheses
						// after the localized error text.
						currentDialog = DialogFactory.getSimpleDialog(activity,
								activity.getString(R.string.gcm_registration_error)
										+ "(" + errorMessage + ")");
						if (!currentDialog.isShowing()) {
							currentDialog.show();
						}
					}

				}
			});

		}

	};

	/**
	 * Created without a Looper argument, so it uses the looper of the thread that builds the
	 * controller; proccessLoginResult posts codes here so its dialogs are built on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Done before the code is checked, so the spinner ends whatever the outcome.
			hideLoading();
			try {
				if (msg.what == NETWORK_ERROR) {
					// A null login result is reported as a server error when a connection exists,
					// and as a connection error otherwise.
					if (Utils.isNetworkConnection(activity)) {
						currentDialog = DialogFactory.getSimpleDialog(activity,
								activity.getString(R.string.server_error));
						if (!currentDialog.isShowing()) {
							currentDialog.show();
						}
					} else {
						currentDialog = DialogFactory.getSimpleDialog(activity,
								activity.getString(R.string.connection_error));
						if (!currentDialog.isShowing()) {
							currentDialog.show();
						}
					}
				} else if (msg.what == TEST_MODE_DIALOG) {
					try {
						showDemoDialog();
					} catch (Exception ex) {
						showDemoDialog();
					}
				} else if (msg.what == OTHER_ERROR) {
					Dialog dialog = DialogFactory.getSimpleDialog(activity,
							R.string.ls_credential_error);
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			} catch (Exception ex) {

			}

		}
	};
	/**
	 * Shows the connection error for any broadcast matching networkStateFilter; the intent's
	 * contents are not read.
	 */
	private BroadcastReceiver networkStateReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			currentDialog = DialogFactory.getSimpleDialog(activity,
					activity.getString(R.string.connection_error));
			if (!currentDialog.isShowing()) {
				currentDialog.show();
			}

		}

	};
	private IntentFilter networkStateFilter = new IntentFilter(
			"NetworkStateReceiver_DISABLED");

	public LoginScreenController(LoginScreen activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Clears needRunMainScreen first, so a later onResume does not start the main screen twice.
	 * Also marks a running MainTabScreen2 as logged in, then finishes this activity so Back does
	 * not return to the login form.
	 */
	private void startMainTabScreen() {
		needRunMainScreen = false;
		Intent intent = new Intent(activity, MainTabScreen2.class);
		intent.putExtra("LOGIN_OK", true);
		if ((states != null) && (states.size() > 0)) {
			intent.putParcelableArrayListExtra("TRINKETS_EXTRA",
					states);

		}
		if (MainTabScreen2.getSharedInstatnce() != null) {
			MainTabScreen2.getSharedInstatnce().setLogged(true);
		}
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Shows cached news only when both text and link are stored. It starts a quiet login request
	 * with oldCredential, broadcasts the main-tab finish action and obtains localService for
	 * removeCache.
	 */
	public void init() {

		needStayAlive = false;
		final EllipsizingTextView newsView = (EllipsizingTextView) activity
				.findViewById(R.id.ls_news);
		preferenceHelper = DataProvider.getInstance().getPreferenceHelper(
				activity);
		final String newsText = preferenceHelper.getLastNewsText();
		final String newsLink = preferenceHelper.getLastNewsLink();

		if ((newsText != null) && (newsLink != null)) {

			newsView.setText(Utils.removeSpacesAtTheBeginning(newsText.trim()));

			newsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(Utils.improveUrl(newsLink)));

					activity.startActivity(browserIntent);
					needStayAlive = true;

				}
			});

		}
		
		// Only writes a parse result to the verbose log; nothing else uses the value.
		Log.v("getPushBody", 
				new JsonParserJacksonImpl().getPushBody("{\"lat\":53.71528625488281,\"lon\":37.71630859375,\"updated\":\"12/10/2013 08:32:14\",\"objectId\":\"4302128\",\"cmdId\":\"182762\",\"state\":true}").toString());

		// Passing true shows no spinner and sends NEED_UPDATE_EXTRA as false; oldCredential is
		// null here unless getCredentialReciever has already stored one.
		startLoginService(oldCredential, true);
		activity.sendBroadcast(new Intent(
				"ru.priridex.cesarconnect.subaruconnect.view.activity.MainTabScreen.finish"));

		localService = DataProvider.getInstance().getLocalService(activity);
	}

	/**
	 * Registers only when no registration id is stored or GCMRegistrar reports the device as
	 * unregistered; the spinner stays until registerGCMReciever hides it.
	 */
	public void registerInGCMIfNeeded() {

		GCMRegistrar.checkDevice(activity);
		GCMRegistrar.checkManifest(activity);
		String regId = GCMRegistrar.getRegistrationId(activity);
		Log.v("already regisered", regId);
		if (regId.equals("") || (!GCMRegistrar.isRegistered(activity))) {
			showLoading();
			GCMRegistrar.register(activity,
					"YOUR_GCM_SENDER_ID");
		}

	}

	/**
	 * Returns true only when it starts a login: a credential is stored, no password is required,
	 * and the stored password is non-empty. For example, a stored login with an empty password
	 * fills the login field and returns false.
	 */
	public boolean restoreLastSession() {
		oldCredential = preferenceHelper.getCredential();
		if (oldCredential == null) {
			return false;
		} else {
			EditText login = (EditText) activity.findViewById(R.id.ls_login);
			login.setText(oldCredential.getLogin());
			if (!preferenceHelper.isPasswordRequired()) {
				EditText password = (EditText) activity
						.findViewById(R.id.ls_password);
				password.setText(oldCredential.getPassword());
				if (oldCredential.getPassword().length() > 0) {
					login();
					return true;
				}
			}
		}
		return false;
	}

	public void addHandlers() {
		// Each handler that opens another screen sets needStayAlive after starting it.
		activity.findViewById(R.id.ls_restore).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						activity.startActivity(new Intent(activity,
								RemindPasswordScreen.class));
						needStayAlive = true;

					}

				});

		activity.findViewById(R.id.ls_enter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						login();

					}
				});

		activity.findViewById(R.id.call_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						TextView phoneView = (TextView) activity
								.findViewById(R.id.phone);

						String value = phoneView.getText().toString();

						Utils.call(activity, value);

					}
				});

		activity.findViewById(R.id.logo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						synchronized (Vehicle.class) {

							// Contacts open only after an office list has arrived; before that the
							// tap does nothing.
							if ((offices != null) && (offices.size() > 0)) {
								Intent intent = new Intent(activity,
										ContactScreen.class);
								intent.putExtra("hide", true);
								activity.startActivity(intent);
								needStayAlive = true;
							}

						}

					}
				});

	}

	/**
	 * A user login (false) shows the spinner and asks for an update; the quiet call from init
	 * (true) does neither. Either way, a fresh UUID replaces loginOperationIdentifier before the
	 * service starts.
	 */
	private void startLoginService(Credential credential,
			boolean onlyLoadOldCredential) {

		if (!onlyLoadOldCredential) {
			showLoading();
		}

		Intent downloadDataIntent = new Intent(activity, TrinketStateService.class);
		downloadDataIntent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_DATAREQUEST");
		downloadDataIntent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_DATA_LOGIN.toString());
		downloadDataIntent.putExtra("NEED_UPDATE_EXTRA",
				!onlyLoadOldCredential);
		downloadDataIntent.putExtra("CREDENTIAL_EXTRA", credential);
		loginOperationIdentifier = UUID.randomUUID().toString();
		downloadDataIntent.putExtra("UUID_EXTRA",
				loginOperationIdentifier);
		activity.startService(downloadDataIntent);

	}

	/**
	 * Sends no NEED_UPDATE_EXTRA and no identifier; newsReciever shows any news item it receives.
	 */
	public void startNewsService() {

		Intent downloadDataIntent = new Intent(activity, TrinketStateService.class);
		downloadDataIntent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_DATAREQUEST");
		downloadDataIntent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_DATA_NEWS.toString());
		activity.startService(downloadDataIntent);

	}

	public void startContactsService() {

		Intent downloadDataIntent = new Intent(activity, TrinketStateService.class);
		downloadDataIntent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_DATAREQUEST");
		downloadDataIntent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_DATA_CONTACTS.toString());
		// Unlike the news request, this one asks for an update.
		downloadDataIntent.putExtra("NEED_UPDATE_EXTRA", true);
		activity.startService(downloadDataIntent);

	}

	/**
	 * A null status means no usable answer, so NETWORK_ERROR is posted. A good login with a valid
	 * tariff goes straight to the data download, and a good login without one gets the demo
	 * prompt. A refused login posts OTHER_ERROR.
	 */
	private void proccessLoginResult(LoginStatus status) {

		if (status == null) {
			handler.sendEmptyMessage(NETWORK_ERROR);
		} else if (status.isLoginOk()) {
			if (status.isTarifPlanOk()) {
				// Runs on the receiver's thread and keeps the spinner on, since the next step is
				// the trinket download.
				downloadDataAndLogin();
			} else {
				handler.sendEmptyMessage(TEST_MODE_DIALOG);
			}
		} else {
			handler.sendEmptyMessage(OTHER_ERROR);
		}
	}

	private void login() {

		Credential credential = getCredential();
		startLoginService(credential, false);

	}

	/**
	 * Takes the fields exactly as typed, without trimming. The device token is the stored GCM
	 * registration id, which can be empty before registration completes.
	 */
	public Credential getCredential() {
		newCredential = new Credential();
		EditText loginView = (EditText) activity.findViewById(R.id.ls_login);
		newCredential.setLogin(loginView.getText().toString());
		EditText passwordView = (EditText) activity
				.findViewById(R.id.ls_password);
		newCredential.setPassword(passwordView.getText().toString());
		String registrationId = GCMRegistrar.getRegistrationId(activity);
		Log.v("Registration key:", registrationId);
		newCredential.setDeviceToken(registrationId);
		return newCredential;

	}

	/**
	 * If the factory returns a dialog that is already showing, that dialog is cancelled and a
	 * second one is requested. The OK button cancels the dialog, clears DialogFactory's current
	 * dialog, then starts the same download a paid login gets.
	 */
	public void showDemoDialog() {
		currentDialog = DialogFactory.getSimpleChoiseDialog(activity,
				R.string.ls_enter_demo_mode);

		if (currentDialog.isShowing()) {
			try {
				currentDialog.cancel();
			} catch (Exception ex) {

			}
			currentDialog = DialogFactory.getSimpleChoiseDialog(activity,
					R.string.ls_enter_demo_mode);
		}
		if (!currentDialog.isShowing()) {
			final Dialog d = currentDialog;
			currentDialog.findViewById(R.id.scd_btnok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							d.cancel();
							DialogFactory.setCurrentDialog(null);
							downloadDataAndLogin();
						}
					});
			currentDialog.show();
		}
	}

	/**
	 * TRINKETS_DOWNLOADING_FROM_LOGIN is the flag statesAllReciever checks before it switches to
	 * the main screen. The spinner stays on until that switch.
	 */
	private void downloadDataAndLogin() {

		showLoading();

		Intent downloadDataIntent = new Intent(activity, TrinketStateService.class);
		downloadDataIntent.putExtra("INTENT_TYPE",
				"INTENT_TYPE_DATAREQUEST");
		downloadDataIntent.putExtra("TRINKET_CMD_TYPE",
				DataProvider.TrinketCommandType.TRINKET_CMD_DATA_TRINKETS.toString());
		downloadDataIntent.putExtra("NEED_UPDATE_EXTRA", false);
		downloadDataIntent
				.putExtra(
						"TRINKETS_DOWNLOADING_FROM_LOGIN",
						true);
		activity.startService(downloadDataIntent);

	}

	/**
	 * Shows the loading view and disables the controls inside ls_root; hideLoading undoes both.
	 */
	private void showLoading() {
		activity.findViewById(R.id.ls_loading).setVisibility(View.VISIBLE);
		Utils.disableEnableControls(false,
				(LinearLayout) activity.findViewById(R.id.ls_root));
	}

	private void hideLoading() {
		activity.findViewById(R.id.ls_loading).setVisibility(View.INVISIBLE);
		Utils.disableEnableControls(true,
				(LinearLayout) activity.findViewById(R.id.ls_root));
	}

	/**
	 * Requires init to have run, which sets localService and preferenceHelper.
	 */
	public void removeCache() {
		localService.clearTempData();
		preferenceHelper.clearTempCredentials();
	}

	/**
	 * Does nothing when activity is null; broadcastRegisted tells unregisterBroadcast whether
	 * there is anything to remove.
	 */
	public void registerBroadcasts() {
		if (activity != null) {
			String appPackageName = activity.getApplicationContext()
					.getPackageName();
			statesAllFilter = new IntentFilter(appPackageName
					+ ":dataprovider.getobjects");

			registerAppReceiver(contactsReciever, contactsFilter);
			registerAppReceiver(loginReciever, loginFilter);
			registerAppReceiver(statesAllReciever, statesAllFilter);
			registerAppReceiver(getCredentialReciever,
					getCredentialFilter);
			registerAppReceiver(newsReciever, newsFilter);
			registerAppReceiver(registerGCMReciever, registerGCMFilter);
			registerAppReceiver(networkStateReciever, networkStateFilter);

			broadcastRegisted = true;
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// From API 33 on, RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from this
		// app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unregisters all seven receivers, and only after registerBroadcasts has set the flag, so a
	 * second call does nothing.
	 */
	public void unregisterBroadcast() {
		if ((activity != null) && broadcastRegisted) {
			activity.unregisterReceiver(getCredentialReciever);
			activity.unregisterReceiver(contactsReciever);
			activity.unregisterReceiver(loginReciever);
			activity.unregisterReceiver(statesAllReciever);
			activity.unregisterReceiver(newsReciever);
			activity.unregisterReceiver(registerGCMReciever);
			activity.unregisterReceiver(networkStateReciever);

			broadcastRegisted = false;
		}
	}

	public void onStop() {
	}

	/**
	 * A data load that finished in the background now opens the main screen; otherwise a running
	 * MainTabScreen2 is marked as logged out.
	 */
	public void onResume() {

		needStayAlive = false;
		if (needRunMainScreen) {
			startMainTabScreen();
		} else if (MainTabScreen2.getSharedInstatnce() != null) {
			MainTabScreen2.getSharedInstatnce().setLogged(false);
		}

	}
	
	/**
	 * Expects the parent of ls_root to be a LinearLayout; the cast fails for any other parent
	 * type.
	 */
	public void showInterface(){
		View interfaceView = activity.findViewById(R.id.ls_root);
		interfaceView.setVisibility(View.VISIBLE);
		((LinearLayout) interfaceView.getParent()).setBackgroundResource(R.drawable.background);
	}
	
	/**
	 * Hides the form and sets the splash drawable on the same parent; showInterface reverses this.
	 */
	public void showSplashScreen(){
		View interfaceView = activity.findViewById(R.id.ls_root);
		interfaceView.setVisibility(View.GONE);
		((LinearLayout) interfaceView.getParent()).setBackgroundResource(R.drawable.default_640x1136);
	}

}
