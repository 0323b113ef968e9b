/*
 * Fills and drives the settings table: populateList adds labelled rows and records each label
 * under its row index in indexTapMap, and CustomClickListener maps a tapped index back to its
 * label to open the matching child screen through the parent tab group. The auto-start row appears
 * only when the last viewed car's state offers an EngineStart command, so later indices shift with
 * it. Two view rows follow, a toggle bound to the password-required preference and a logout row
 * whose button opens a confirmation dialog. A static result and message, set through the static
 * setters, are shown once by showStatus and then reset.
 */
package ru.priridex.cesarconnect.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.TimerDialog;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.model.action.Executable;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.ChangePasswordScreen;
import ru.priridex.cesarconnect.view.activity.ChangePhoneScreen;
import ru.priridex.cesarconnect.view.activity.ContactsScreen;
import ru.priridex.cesarconnect.view.activity.FeedbackScreen;
import ru.priridex.cesarconnect.view.activity.LoginScreen;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.SettingsScreen;
import ru.priridex.cesarconnect.view.activity.SkinSelectionScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;
import ru.priridex.cesarconnect.view.activity.autostart.AutoStartScheduleActivity;

public class SettingsScreenController {

	private SettingsScreen activity;
	/**
	 * Row index to row label; keys run contiguously from 0, so the position used by valueAt equals
	 * the row index.
	 */
	private SparseArray<String> indexTapMap = new SparseArray<String>();
	/**
	 * Static: -1 means nothing to show, 1 success, any other value an error; shared by all
	 * instances until showStatus consumes it.
	 */
	private static int result = -1;
	private static String message;
	private UITableView tableView;

	
	
	public SettingsScreenController(SettingsScreen activity) {
		this.activity = activity;
	}

	public void initTitle() {
		TitleManager.showText(activity.getParent().getParent(),
				R.string.settings);
	}

	/**
	 * Must run before update, because it assigns tableView.
	 */
	public void initTableView() {
		activity.setContentView(R.layout.uitableview_activity);
		tableView = (UITableView) activity.findViewById(R.id.tableView);
		populateList();
		tableView.commit();
	}

	/**
	 * Clears the rows and rebuilds them, so the contact center title and the auto-start row
	 * reflect current data.
	 */
	public void update() {
		tableView.clear();
		populateList();
		tableView.commit();
	}

	/**
	 * As far as the UITableView is not a ListView, it does not have an adapter,
	 * so the items should be add one by one
	 */
	private void populateList() {
		UITableView.ClickListener clickListener = new CustomClickListener();
		tableView.setClickListener(clickListener);
		PreferencesService prefSerc = DataProvider.getInstance().getPreferenceHelper(activity);
		// Index of the last viewed car for the saved login; when the states list exists it must be
		// a valid index into it, or ArrayList.get throws.
		int curCarNum = prefSerc.getLastViewedCarKey(prefSerc.getCredential().getLogin());
		ArrayList<TrinketState> states = StatesInstance.getInstance().getStates();
		TrinketStateCommand engineCommand = null;

		if (states != null){
			TrinketState currentState = states.get(curCarNum);
			if (currentState != null)
				engineCommand = 
						currentState.commandForName("EngineStart");
		}

	

		int index = 0;

		// Rows and map entries are added in step. Example: with an EngineStart command the indices
		// are contact 0, password 1, phone 2, skin 3, auto-start 4, feedback 5; without it
		// feedback is 4.
		tableView.addBasicItem(activity.getString(R.string.default_contact), getTitle());
			indexTapMap.put(index++,
					activity.getString(R.string.default_contact));
			
	

			tableView.addBasicItem(activity.getString(R.string.change_password));
			
			indexTapMap.put(index++,
					activity.getString(R.string.change_password));
			
	

			tableView.addBasicItem(activity.getString(R.string.change_phone));
			indexTapMap.put(index++,
					activity.getString(R.string.change_phone));
		
			tableView.addBasicItem(activity.getString(R.string.change_skin));
			indexTapMap.put(index++,
					activity.getString(R.string.change_skin));
		
		
			if (engineCommand != null){
				tableView.addBasicItem(activity.getString(R.string.auto_start));
				indexTapMap.put(index++,
						activity.getString(R.string.auto_start));
			}
            
			tableView.addBasicItem(activity.getString(R.string.feedback));
			indexTapMap.put(index++,
					activity.getString(R.string.feedback));

			// save login
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout viewToSaveLogin = (RelativeLayout) vi.inflate(
					R.layout.ss_save_login, null);

			ToggleButton toggle = (ToggleButton) viewToSaveLogin
					.findViewById(R.id.ss_toggle);
			// The toggle shows the stored password-required flag, and its listener writes every
			// change straight back to preferences.
			toggle.setChecked(DataProvider.getInstance()
					.getPreferenceHelper(activity).isPasswordRequired());
			((ToggleButton) viewToSaveLogin.findViewById(R.id.ss_toggle))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							DataProvider.getInstance()
									.getPreferenceHelper(activity)
									.setPasswordRequired(isChecked);
						}
					});
			// The two view rows get no entry in indexTapMap and are marked not clickable; their
			// toggle and button handle input themselves.
			ViewItem viewItem = new ViewItem(viewToSaveLogin);

			viewItem.setClickable(false);
			tableView.addViewItem(viewItem);

			// logout
			LinearLayout viewToLogout = (LinearLayout) vi.inflate(
					R.layout.ss_logout, null);
			((TextView) viewToLogout.findViewById(R.id.ss_user_login))
					.setText(prefSerc.getCredential().getLogin());

			((Button) viewToLogout.findViewById(R.id.ss_logout))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							logout();
						}
					});

			ViewItem viewItemLogout = new ViewItem(viewToLogout);
			viewItemLogout.setClickable(false);
			tableView.addViewItem(viewItemLogout);

	}

	/**
	 * Dispatches by comparing the mapped label with each string resource, so row order does not
	 * matter; each branch opens its screen as a child activity of the parent TabGroupActivity
	 * under a fixed tag. A null or unmatched label does nothing.
	 */
	private class CustomClickListener implements UITableView.ClickListener {
		public void onClick(int index) {

			String command = indexTapMap.valueAt(index);
			if (command != null) {
				if (command.equals(activity.getString(R.string.default_contact))) {
					Intent intent = new Intent(activity, ContactsScreen.class);
					TabGroupActivity parentActivity = (TabGroupActivity) activity.getParent();
					parentActivity.startChildActivity("ContactsScreen", intent);
				} else if (command.equals(activity
						.getString(R.string.change_password))) {
					
					TabGroupActivity parentActivity = (TabGroupActivity) activity.getParent();
					parentActivity.startChildActivity("ChangePasswordScreen", 
							new Intent(activity, ChangePasswordScreen.class));
					
				}else if (command.equals(activity
						.getString(R.string.change_phone))) {
					
					
					TabGroupActivity parentActivity = (TabGroupActivity) activity.getParent();
					parentActivity.startChildActivity("ChangePhoneScreen", 
							new Intent(activity, ChangePhoneScreen.class));
					
				}else if (command.equals(activity
						.getString(R.string.auto_start))) {
					
					
					TabGroupActivity parentActivity = (TabGroupActivity) activity.getParent();
					parentActivity.startChildActivity("AutoStartScheduleActivity", 
							new Intent(activity, AutoStartScheduleActivity.class));
					
				}else if (command.equals(activity
						.getString(R.string.feedback))) {
					
					
					TabGroupActivity parentActivity = (TabGroupActivity) activity.getParent();
					parentActivity.startChildActivity("FeedbackScreen", 
							new Intent(activity, FeedbackScreen.class));
					
				}else if (command.equals(activity
						.getString(R.string.change_skin)) ) {
					

					TabGroupActivity parentActivity = (TabGroupActivity) activity.getParent();
					parentActivity.startChildActivity("SkinSelectionScreen", 
							new Intent(activity, SkinSelectionScreen.class));
					
				}
			}
		}
	}

	/**
	 * Returns the selected contact center's title, or an empty string when there are no offices.
	 * If none is selected (-1), the first office's id is stored as the selection first, so the
	 * lookup after it finds that office; office access happens while holding the Vehicle class
	 * lock.
	 */
	private String getTitle() {
		LocalService localService = DataProvider.getInstance()
				.getLocalService(activity);
		PreferencesService preferenceHelper = DataProvider.getInstance()
				.getPreferenceHelper(activity);
		String title;
		synchronized (Vehicle.class) {
			title = "";
			List<OfficeItem> offices = localService.getOffices();
			if (offices != null && offices.size() != 0) {
				if (preferenceHelper.getSelectedContactCenter() == -1)
					preferenceHelper.setContactCenter(offices.get(0).getId());
				title = localService.getOffice(
						preferenceHelper.getSelectedContactCenter()).getTitle();
			}
		}
		return title;
	}

	/**
	 * Shows a pending status once: result 1 gives an OK notice with the message, any other value
	 * except -1 an error notice, generic when the message is empty. Resetting result to -1 and
	 * message to empty afterwards keeps the notice from repeating on the next call.
	 */
	public void showStatus() {

		if (result != -1){
			if (result == 1) {
				TitleManager.showOk(activity.getParent().getParent(), message, false);
			}else{
				if ("".equals(message))
					TitleManager.showError(activity.getParent().getParent());
				else
					TitleManager.showError(activity.getParent().getParent(), message);
			}

			result = -1;
			message = "";
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the tab host of the grandparent MainTabScreen2, so this
		// activity has to be nested two levels inside it.
		imm.hideSoftInputFromWindow(((MainTabScreen2) activity.getParent().getParent())
				.getTabHost().getApplicationWindowToken(), 0);
	}

	/**
	 * Asks for confirmation with a dialog titled with the logout text and the saved login; the
	 * Executable holds what happens on confirm, and this method itself changes nothing.
	 */
	private void logout() {

		TimerDialog info = new TimerDialog();
		info.setAction(new Executable() {

			@Override
			public void additionalExtra(HashMap<String, String> map) {
			}

			@Override
			public void execute() {
				// The remote logout runs on a new thread so the network call stays off the UI
				// thread; the local steps after it do not wait for it.
				new Thread(new Runnable() {
					public void run() {
						DataProvider.getInstance().getRemoteService().logOut();
					}
				}).start();
				PreferencesService prefSerc = DataProvider.getInstance().getPreferenceHelper(activity);
				Credential credential = prefSerc.getCredential();
				// Only the password is cleared and the login stays saved; the main tab screen is
				// then finished before LoginScreen is started with LOGIN_OK false.
				credential.setPassword(""); 
				prefSerc.saveCredential(credential); 
				MainTabScreen2.getSharedInstatnce().finish();
				Intent intent = new Intent(activity, LoginScreen.class);
				intent.putExtra("LOGIN_OK", false);
				activity.startActivity(intent);
			}
		});

		PreferencesService prefSerc = DataProvider.getInstance().getPreferenceHelper(activity);
		Credential credential = prefSerc.getCredential();
		info.setTitleText(activity.getString(R.string.logout_message) + " " + credential.getLogin() + "?");
		info.setOkButtonText(activity.getString(R.string.btn_yes));
		info.setActivity(MainTabScreen2.getSharedInstatnce());
		Dialog d = DialogFactory.getLogoutDialog(info);

		d.show();
	}

	public static String getMessage() {
		return message;
	}

	/**
	 * Message paired with the result; when it is empty an error shows the generic text.
	 */
	public static void setMessage(String message) {
		SettingsScreenController.message = message;
	}

	public static int getResult() {
		return result;
	}

	/**
	 * 1 marks success and any value other than -1 an error; showStatus displays it on its next
	 * call.
	 */
	public static void setResult(int result) {
		SettingsScreenController.result = result;
	}

}
