/*
 * Downloads the account's vehicle list and merges it into the locally stored trinket states. The
 * methods share the states, vehicles and op_result fields. sendStartIntent loads states from
 * storage, and proccesCommand fills vehicles and op_result. proccesToLocalStorage reads op_result
 * directly, so it must run after proccesCommand; it merges vehicles into states, fetches each
 * auto-start schedule and fills in missing history addresses. proccesHistory turns attention texts
 * into Alert history entries, and sendResultIntent broadcasts the merged states, plus a failure
 * status when the fetch failed.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.RemoteService;
import ru.priridex.cesarconnect.model.DetailedHistoryItem;
import ru.priridex.cesarconnect.model.HistoryItem;
import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.model.request.ExecuteCommandInfo;
import ru.priridex.cesarconnect.model.response.LoginStatus;
import ru.priridex.cesarconnect.model.response.OperationResult;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.model.response.VehicleCommand;
import ru.priridex.cesarconnect.model.response.VehicleIncompleteCommand;
import ru.priridex.cesarconnect.model.response.VehicleState;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.CommandFactory;
import ru.priridex.cesarconnect.view.TitleManager;

public class TrinketCommandGetAllObjects extends TrinketCommandBase {
	/**
	 * Working copy of trinket states, replaced from storage by sendStartIntent, merged with
	 * vehicles in proccesToLocalStorage and broadcast as a parcelable list.
	 */
	private ArrayList<TrinketState> states = new ArrayList<TrinketState>();
	/**
	 * Vehicle list from the last proccesCommand; null or empty is treated as a failed fetch.
	 */
	private List<Vehicle> vehicles = new ArrayList<Vehicle>();
	/**
	 * Only when true does proccesHistory turn attention texts into alert history entries.
	 */
	private boolean needUpdate = false;
	/**
	 * Only forwarded to receivers as the TRINKETS_DOWNLOADING_FROM_LOGIN extra of the result
	 * broadcast.
	 */
	private boolean fromLoginScreen = false;
	private HistoryItem historyItem = null;
	/**
	 * Set once a failed fetch has logged in again, so an account that really has no vehicles
	 * retries only once.
	 */
	private boolean loggedInAgain = false;

	public TrinketCommandGetAllObjects(boolean update, boolean isLoginScreen) {
		needUpdate = update;
		fromLoginScreen = isLoginScreen;
	}

	@Override
	public void proccesCommand(Context context) {
		setupRemoteService(context);
		vehicles = remoteService.getVehicles(context);

		// A fresh result starts as success and is flipped to failure below when no vehicles came
		// back.
		op_result = new OperationResult();
		op_result.setState(true);
		if (vehicles == null || vehicles.size() == 0) {
			op_result.setState(false);
			op_result.setDescription(context.getString(R.string.server_error_lowercase));
			
			// With no network, the connection message replaces the server-error text. A re-login
			// is tried only when a connection exists, and only once.
			if (Utils.isNetworkConnection(context) == false) {
				op_result.setDescription(context.getString(R.string.connection_error_lowercase));
			} else if (!loggedInAgain) {
				// Set before logging in, so the recursive call below cannot start a second login
				// when it also gets no vehicles.
				loggedInAgain = true;
				// Any exception from reading the credential, looking up the token or logging in is
				// caught, leaving the failure result set above in place.
				try {
					setupLocalService(context);
					Credential credential = preferService.getCredential();
					// The login sends the stored credential with the current GCM registration id
					// as its device token.
					credential.setDeviceToken(GCMRegistrar.getRegistrationId(context.getApplicationContext()));
					LoginStatus loginStatus = remoteService.login(credential);
					if ((loginStatus != null) && (loginStatus.isLoginOk())) {
						// After a successful login the whole fetch runs again and its op_result
						// replaces the failure set above; a failed login leaves that failure as it
						// is.
						proccesCommand(context);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	@Override
	public void proccesHistory(Context context) {
		setupLocalService(context);
		if (needUpdate == true) {
			if (states != null && states.size() > 0) {
				if ((op_result != null) && (op_result.isState() == true)) {
					for (TrinketState state : states) {
						String attention = state.getAttention();
						if ((attention != null) && (attention.length() > 0)) {
							OperationResult operationResult = new OperationResult(true);
							operationResult.setDescription(attention);
							
							ExecuteCommandInfo commandInfo = new ExecuteCommandInfo();
							commandInfo.setVehicleId(state.getId());
							commandInfo.setCommandCode("Alert");
							commandInfo.setAddress(state.getAddressFromGeocoding());
	
							setupLocalService(context);
							
							// The entry is saved once to get its stored id, then reloaded and its
							// detail rows cleared. It is saved again with one details row holding
							// the attention text.
							historyItem = new HistoryItem();
							historyItem.setTrinketID(state.getId());
							historyId = historyItem.getId();
							historyItem.setStatus(CommandFactory.OK_STATUS);
							historyItem.setDate((new Date()).getTime());
							historyItem.setLastUpdate(historyItem.getDate());
							historyItem.setCommandCode("Alert");
							historyItem.setAction(context.getString(R.string.alert));
							historyItem.setOperationDescription(operationResult.getDescription());
							historyId = localService.saveHistoryItem(historyItem);
							historyItem = localService.getHistoryItem(historyId);
							localService.removeDetailedHistory(historyItem.getId());
							List<DetailedHistoryItem> items = new ArrayList<DetailedHistoryItem>();
							addItem(historyItem, items, context.getString(R.string.details), operationResult.getDescription());
							historyItem.setFields(items);
							localService.saveHistoryItem(historyItem);
							// The state is persisted with the id of its newest alert entry.
							state.setLastHistoryID(historyItem.getId());
							localService.updateTrinketState(state);
							
							String appPackageName = context.getApplicationContext().getPackageName();
							// The action is the package name plus ':view.SHOW_STATUS_VIEW', and
							// setPackage limits delivery to receivers in this app.
							Intent statusIntent = new Intent(appPackageName + ":view.SHOW_STATUS_VIEW");
							statusIntent.putExtra("STATUS_TEXT",  context.getString(R.string.alert));
							statusIntent.putExtra("IS_STATUS_FOR_COMMAND", true);
							statusIntent.putExtra("TRINKET_ITEM", state);
							statusIntent.putExtra("TRINKET_ID", state.getId());
							statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusLoading.toString());
							statusIntent.putExtra("HISTORY_ITEM", historyItem);
							if (historyItem != null)
								statusIntent.putExtra("HISTORY_ID", historyItem.getId());

							statusIntent.setPackage(context.getApplicationContext().getPackageName());
							context.sendBroadcast(statusIntent);
						}
					}
				}
			}
		}
	}

	/**
	 * Appends one detail row that points back to historyItem; name and status are stored as given.
	 */
	protected void addItem(HistoryItem historyItem, List<DetailedHistoryItem> items, String name, String status) {
		DetailedHistoryItem detailedHistoryItem = new DetailedHistoryItem();
		detailedHistoryItem.setName(name);
		detailedHistoryItem.setStatus(status);
		detailedHistoryItem.setHistoryItem(historyItem);
		items.add(detailedHistoryItem);
	}
	
	/**
	 * Returns the first state whose id equals the vehicle's. It returns null when states is null
	 * or empty, or when no id matches.
	 */
	private TrinketState getStateForVehicle(Vehicle vehicle) {
		if ((states == null) || (states.size() == 0)){
			return null;
		}
		
		for (TrinketState state : states) {
			if (state.getId() == vehicle.getId()) {
				return state;
			} 
		}
		return null;
	}
	
	/**
	 * Returns the first command whose code equals the vehicle command's code. It returns null for
	 * null arguments, an empty list or no match.
	 */
	private TrinketStateCommand getCommandFromVehicleCmd(VehicleCommand vehicleCmd, List<TrinketStateCommand> listOfCommands) {
		if ((listOfCommands == null) || (vehicleCmd == null)) {
			return null;
		}
		
		if (listOfCommands.size()==0) {
			return null;
		}
		
		for (TrinketStateCommand command : listOfCommands) {
			if (command.getCmdCode().equals(vehicleCmd.getCommandCode())) {
				return command;
			}
		}
		
		return null;
	}
	
	/**
	 * Copies activation and button number from the server command. ServiceState commands are also
	 * written to the verbose log.
	 */
	private void updateCommandFromVehicleCmd(TrinketStateCommand command, VehicleCommand vehicleCmd) {
	    command.setActivated(vehicleCmd.isActiveState());
	    command.setButtonNumber(vehicleCmd.getButtonNumber());
	    if ("ServiceState".equals(command.getCmdCode())) {
	    	Log.v("ServiceState", command.toString());
	    }
	}
	
	/**
	 * Makes the state's commands match the vehicle's by code. Example: stored {A, B} and vehicle
	 * {B, C} update B in place, delete A and create C.
	 */
	private void updateCommandsForStateFromVehicle(TrinketState state, Vehicle vehicle, Context context) {
		if ((state == null) || (vehicle == null)) {
			return;
		}
		
		Collection<VehicleCommand> allVehCommands = vehicle.getCommands();
		if (allVehCommands == null) {
			return;
		}
		
		// Starts as a copy of every stored command, and each match below is removed. Whatever is
		// left has no counterpart on the vehicle and is deleted.
		ArrayList<TrinketStateCommand> oldCommandsToDelete = new ArrayList<TrinketStateCommand>();
		if ((state.getCommands() != null) && (state.getCommands().size() > 0)) {
			oldCommandsToDelete.addAll(state.getCommands());
		}
		ArrayList<VehicleCommand> newVehicleCommands = new ArrayList<VehicleCommand>();
		for (VehicleCommand vehicleCommand : allVehCommands) {
			TrinketStateCommand oldCmd = getCommandFromVehicleCmd(vehicleCommand, oldCommandsToDelete);
			if (oldCmd != null) {
				updateCommandFromVehicleCmd(oldCmd, vehicleCommand);
				localService.updateTrinketStateConmmand(oldCmd);
				oldCommandsToDelete.remove(oldCmd);
			} else {
				newVehicleCommands.add(vehicleCommand);
			}
		}
		
		localService.deleteTrinektCommandsFromState(oldCommandsToDelete, state);
		for (VehicleCommand vehicleCommand : newVehicleCommands) {
			TrinketStateCommand newCmd = new TrinketStateCommand();
			newCmd.setState(state);
			newCmd.setCmdCode(vehicleCommand.getCommandCode());
			updateCommandFromVehicleCmd(newCmd, vehicleCommand);
			localService.updateTrinketStateConmmand(newCmd);
			// New commands go into the state's own list, so the incomplete-command pass below also
			// covers them.
			state.getCommands().add(newCmd);
		}
		
		// Every stored command whose code appears among the vehicle's incomplete commands is set
		// to active state 1, timestamped and persisted.
		if (vehicle.getState() != null) {
			Collection<VehicleIncompleteCommand> icopleateCmds = vehicle.getState().getIncompleteCommands();
			if (icopleateCmds != null) {
				for (VehicleIncompleteCommand vehicleIncompleteCommand : icopleateCmds) {
					for (TrinketStateCommand cmd : state.getCommands()) {
						if (cmd.getCmdCode().equals(vehicleIncompleteCommand.getCode())) {
							cmd.setActiveState(1);
							cmd.setUpdated(new Date());
							localService.updateTrinketStateConmmand(cmd);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null without touching anything when either argument is null or the ids differ.
	 * Otherwise it writes the vehicle data into state and returns that same object.
	 */
	private TrinketState updateStateFromVehivcle(TrinketState state, Vehicle vehicle, Context context) {
		if ((state == null) || (vehicle == null)) {
			return null;
		}
		if (state.getId() != vehicle.getId()) {
			return null;
		}
		
		// The old position and address are kept so that updateAddress receives them after the new
		// coordinates are written.
		double oldLat = state.getLatitude();
		double oldLon = state.getLongitude();		
		String oldAddress = state.getAddressFromGeocoding();
		
		
		if (vehicle.getState() != null) {
			VehicleState vehState = vehicle.getState();
			state.setAttention(vehState.getAttention());
			// Each flag comparison must run before its setter overwrites the old value. When the
			// flag changes, a related command at active state 1 moves to 2 with a fresh timestamp.
			if (state.isDoorsOpened() != vehState.isDoorsOpened()) {
				TrinketStateCommand cmd = state.commandForName("Doors");
				if (cmd!=null) {
					if (cmd.getActiveState() == 1) {
						cmd.setActiveState(2);
						cmd.setUpdated(new Date());
					}
				}
				cmd = state.commandForName("DoorsOpenClose");
				if (cmd != null) {
					if (cmd.getActiveState() == 1) {
						cmd.setActiveState(2);
						cmd.setUpdated(new Date());
					}
				}
			}
			state.setDoorsOpened(vehState.isDoorsOpened());
			if (state.isIgnitionEnabled() != vehState.isIgnitionEnabled()) {
				TrinketStateCommand cmd = state.commandForName("EngineStart");
				if (cmd != null) {
					if (cmd.getActiveState() == 1) {
						cmd.setActiveState(2);
						cmd.setUpdated(new Date());
					}
				}
			}
			state.setIgnitionEnabled(vehState.isIgnitionEnabled());
			state.setLatitude(vehState.getLatitude());
			state.setLongitude(vehState.getLongitude());
			state.setSecurityEnabled(vehState.isSecurityEnabled());
			if (state.isServiceStateEnabled() != vehState.isServiceState()) {
				TrinketStateCommand cmd = state.commandForName("ServiceState");
				if (cmd != null) {
					if (cmd.getActiveState() == 1) {
						cmd.setActiveState(2);
						cmd.setUpdated(new Date());
					}
				}
			}
			state.setServiceStateEnabled(vehState.isServiceState());
			state.setServiceStateFrom(vehState.getServiceStateFrom());
			state.setServiceStateUntil(vehState.getServiceStateUntil());
			state.setSpeed(vehState.getSpeed());
			state.setUpdated(vehState.getUpdated());
			state.setUpdatedCoordinate(vehState.getUpdateCoordinate());
		}
		
		state.setMark(vehicle.getMark());
		state.setModel(vehicle.getModel());
		state.setPin(vehicle.getPin());
		state.setPlate(vehicle.getPlate());
		// The plate becomes the name only when no name is set, so an existing name is kept.
		if ((state.getName() == null) || (state.getName().length() == 0)) {
			state.setName(vehicle.getPlate());
		}
		// Preferences receive the name only when they hold none for this id, so a stored name
		// there is never overwritten.
		String sv = preferService.getTrinketName(state.getId());
		if ((sv == null) || (sv.length() == 0)) {
			preferService.setTrinketName(state.getId(), state.getName());
		}

		updateAddress(context, oldLat, oldLon, oldAddress, state);
		
		// Commands are reconciled last, after the flag comparisons above have adjusted the command
		// states.
		updateCommandsForStateFromVehicle(state, vehicle, context);
		
		return state;
	}
	@Override
	public void proccesToLocalStorage(Context context) {
		setupLocalService(context);
		// Copy of all states; each one matched to a vehicle is removed, so the remainder is
		// deleted from storage and from states.
		ArrayList<TrinketState> oldStatesToDelete = new ArrayList<TrinketState>(states);
		ArrayList<Vehicle> newVehicles = new ArrayList<Vehicle>();
		
		// On failure nothing is merged, but the schedule fetch and history address pass below
		// still run on the current states.
		if (op_result.isState()) {
			if (vehicles != null && vehicles.size() > 0) {
				for (Vehicle vehicle : vehicles) {
					TrinketState oldState = getStateForVehicle(vehicle);
					if (oldState != null) {
						updateStateFromVehivcle(oldState, vehicle, context);
						localService.updateTrinketState(oldState);
						oldStatesToDelete.remove(oldState);
					} else {
						newVehicles.add(vehicle);
					}
				}
			}
			localService.deleteTrinketSates(oldStatesToDelete);
			for (TrinketState oldState : oldStatesToDelete) {
				states.remove(oldState);
			}
			
			for (Vehicle vehicle : newVehicles) {
				TrinketState newState = new TrinketState();
				newState.setId(vehicle.getId());
				// The new state is created in storage before it is filled, then updated again with
				// the vehicle data.
				localService.createNewTrinketState(newState);
				updateStateFromVehivcle(newState, vehicle, context);
				localService.updateTrinketState(newState);
				states.add(newState);
			}
			
		}
		if (states != null) {
			for (TrinketState state : states) {				
				// Runs a full schedule command synchronously for each trinket, one server request
				// per state.
				getAutoStartSchedule(Long.toString(state.getId()), context);
			}
		}
		
		updateHistoryLocaion(context);
	}

	/**
	 * Fills each stored history item that lacks a geocoded address with one remote lookup, using
	 * the app's language string, and saves the item.
	 */
	private void updateHistoryLocaion(Context context) {
		setupLocalService(context);
		List<HistoryItem> history = localService.getHistoryItems();
		if ((history != null) && (history.size() > 0)) {
			RemoteService remoteService = DataProvider.getInstance().getRemoteService();
			for (HistoryItem historyItem : history) {
				if ((historyItem.getAddressFromGeocoding()==null) || (historyItem.getAddressFromGeocoding().length() == 0)) {
					historyItem.setAddressFromGeocoding(remoteService.getPlaceAddress(historyItem.getLatitude(), historyItem.getLongitude(), context.getString(R.string.language)));
					localService.saveHistoryItem(historyItem);
				}
			}
		}
	}

	@Override
	public boolean sendStartIntent(Context context) {
		String appPackageName = context.getApplicationContext().getPackageName();
		Intent dataIntent = new Intent(appPackageName + ":dataprovider.getobjects");
		setupLocalService(context);
		List<TrinketState> savedStates =  localService.getTrinketStates();
		if (savedStates != null) {
			states = new ArrayList<TrinketState>(savedStates);
		}
		if (states != null) {
			if (states.size() > 0) {
				dataIntent.putParcelableArrayListExtra("TRINKETS_EXTRA", states);
				dataIntent.putExtra("TRINKETS_IS_LOCAL_EXTRA", true);
			}
		}
		dataIntent.setPackage(context.getApplicationContext().getPackageName());
		context.sendBroadcast(dataIntent);
		return true;
	}

	@Override
	public boolean sendResultIntent(Context context) {
		if (op_result == null || op_result.isState() != true) {
			String appPackageName = context.getApplicationContext().getPackageName();
			Intent statusIntent = new Intent(appPackageName + ":view.SHOW_STATUS_VIEW");
			// This value from statusTextForIntent is overwritten by the message put under the same
			// key below.
			statusIntent.putExtra("STATUS_TEXT",  statusTextForIntent(context));
			statusIntent.putExtra("IS_STATUS_FOR_COMMAND", false);
			statusIntent.putExtra("STATUS_FOR_COMMAND", TitleManager.TitleStatus.TitleStatusFailed.toString());

			String msg;
			if (op_result != null) {
				// The cmd_error template gets *c replaced by the refresh label and *e by the
				// lowercased error description.
				msg = context.getString(R.string.cmd_error).replace("*c", context.getString(R.string.refresh)).replace("*e", op_result.getDescription(context, true).toLowerCase());
			} else {
				msg = context.getString(R.string.cmd_error).replace("*c", context.getString(R.string.refresh)).replace("*e", context.getString(R.string.server_error_lowercase));
			}
			statusIntent.putExtra("STATUS_TEXT", msg);

			statusIntent.setPackage(context.getApplicationContext().getPackageName());
			context.sendBroadcast(statusIntent);
		}
		
		String appPackageName = context.getApplicationContext().getPackageName();
		Intent dataIntent = new Intent(appPackageName + ":dataprovider.getobjects");
		dataIntent.putExtra("TRINKETS_IS_LOCAL_EXTRA", false);
		dataIntent.putExtra("TRINKETS_DOWNLOADING_FROM_LOGIN", fromLoginScreen);
		if (states != null) {
			if (states.size() > 0) {
				dataIntent.putParcelableArrayListExtra("TRINKETS_EXTRA", states);
			}
		}
		dataIntent.setPackage(context.getApplicationContext().getPackageName());
		context.sendBroadcast(dataIntent);
		return true;
	}

	@Override
	public String statusTextForIntent(Context context) {
		return null;
	}
	
	/**
	 * Runs the start broadcast, server fetch and result broadcast of the schedule command in the
	 * current thread. Its storage and history steps are not called.
	 */
	private void getAutoStartSchedule(String trinketId, Context context) {
		TrinketCommandGetAutoStartSchedule getAutoStartScheduleCmd = new TrinketCommandGetAutoStartSchedule(trinketId);
		getAutoStartScheduleCmd.sendStartIntent(context);
		getAutoStartScheduleCmd.proccesCommand(context);
		getAutoStartScheduleCmd.sendResultIntent(context);
	}
}
