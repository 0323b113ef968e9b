/*
 * Builds the full endpoint URLs for account, vehicle, command, push, engine-start schedule and
 * feedback requests by appending a fixed path to Constants.SERVER_URL. Each call concatenates
 * afresh and returns a new string, so no state is kept between calls.
 */
package ru.priridex.cesarconnect.data.dataprovider.generator;

import ru.priridex.cesarconnect.Constants;

/**
 * Every endpoint lies on Constants.SERVER_URL, so moving the server means changing that one
 * setting. No method takes arguments, so caller input never reaches the URL itself.
 */
public class ApiUrlGenerator {

	/**
	 * The /Account/ paths serve login, password and phone-number requests, while every /Main/ path
	 * below serves vehicle data, commands, pushes, schedules and feedback.
	 */
	public static String getLoginUrl() {
		return Constants.SERVER_URL + "/Account/LogOn";
	}

	public static String getRemindPasswordUrl() {
		return Constants.SERVER_URL + "/Account/RemindPassword";
	}

	public static String getLogOutUrl() {
		return Constants.SERVER_URL + "/Account/LogOut";
	}

	public static String getChangePasswordUrl() {
		return Constants.SERVER_URL + "/Account/ChangePassword";
	}

	public static String getSetPhoneNumberUrl() {
		return Constants.SERVER_URL + "/Account/SetPhoneNumber";
	}

	public static String getPhoneNumberUrl() {
		return Constants.SERVER_URL + "/Account/GetPhoneNumber";
	}

	public static String getVehiclesUrl() {
		return Constants.SERVER_URL + "/Main/GetObjects_new";
	}

	/**
	 * Targets GetObjectState_new for one vehicle; getVehiclesStateUrl differs from this name by a
	 * single letter but targets GetAllObjectsStates_new, so pick with care.
	 */
	public static String getVehicleStateUrl() {
		return Constants.SERVER_URL + "/Main/GetObjectState_new";
	}

	public static String getVehiclesStateUrl() {
		return Constants.SERVER_URL + "/Main/GetAllObjectsStates_new";
	}

	/**
	 * Returns a URL like its neighbours even though its name, and the two schedule-update getters
	 * below, lack the Url suffix.
	 */
	public static String getVehicleCommands() {
		return Constants.SERVER_URL + "/Main/GetObjectCommands";
	}

	public static String getExecuteCommandUrl() {
	  return Constants.SERVER_URL + "/Main/ExecuteCommand";
	}

	public static String getNotifyPushOkUrl() {
		return Constants.SERVER_URL + "/Main/PushOk";
	}



	/**
	 * The five schedule getters from here share the ScheduleEngineStart suffix and differ only in
	 * their Get, Remove, Add, ChangeActive or Update prefix.
	 */
	public static String getAutoStartScheduleUrl() {
		return Constants.SERVER_URL + "/Main/GetScheduleEngineStart";
	}

	public static String getRemoveAutoStartScheduleUrl() {
		return Constants.SERVER_URL + "/Main/RemoveScheduleEngineStart";
	}

	public static String getAddAutoStartScheduleUrl() {
		return Constants.SERVER_URL + "/Main/AddScheduleEngineStart";
	}

	public static String getChangeAutoStartScheduleActiveState() {
		return Constants.SERVER_URL + "/Main/ChangeActiveScheduleEngineStart";
	}

	public static String getUpdateAutoStartSchedule() {
		return Constants.SERVER_URL + "/Main/UpdateScheduleEngineStart";
	}

	public static String getFeedBackUrl() {
		return Constants.SERVER_URL + "/Main/Feedback";
	}

	/**
	 * The path is /Main/GetPush, which does not match the Reserve wording of the method name.
	 */
	public static String getReservePushUrl() {
		return Constants.SERVER_URL + "/Main/GetPush";
	}


}
