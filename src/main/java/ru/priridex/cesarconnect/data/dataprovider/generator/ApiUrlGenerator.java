package ru.priridex.cesarconnect.data.dataprovider.generator;

/**
 * Every endpoint is a fixed HTTPS string on the same host and port 443, so moving the server means
 * editing each method. No method takes arguments, so caller input never reaches the URL itself.
 */
public class ApiUrlGenerator {

	public static String getLoginUrl() {
		return "https://server.example:443/Account/LogOn";
	}

	public static String getRemindPasswordUrl() {
		return "https://server.example:443/Account/RemindPassword";
	}

	public static String getLogOutUrl() {
		return "https://server.example:443/Account/LogOut";
	}

	public static String getChangePasswordUrl() {
		return "https://server.example:443/Account/ChangePassword";
	}

	public static String getSetPhoneNumberUrl() {
		return "https://server.example:443/Account/SetPhoneNumber";
	}

	public static String getPhoneNumberUrl() {
		return "https://server.example:443/Account/GetPhoneNumber";
	}

	/**
	 * The object and state endpoints live under Main, while the login and phone calls live under
	 * Account.
	 */
	public static String getVehiclesUrl() {
		return "https://server.example:443/Main/GetObjects_new";
	}

	public static String getVehicleStateUrl() {
		return "https://server.example:443/Main/GetObjectState_new";
	}

	public static String getVehiclesStateUrl() {
		return "https://server.example:443/Main/GetAllObjectsStates_new";
	}

	public static String getVehicleCommands() {
		return "https://server.example:443/Main/GetObjectCommands";
	}

	public static String getExecuteCommandUrl() {
	  return "https://server.example:443/Main/ExecuteCommand";
	}

	public static String getNotifyPushOkUrl() {
		return "https://server.example:443/Main/PushOk";
	}



	/**
	 * The five schedule methods share one path stem and differ only in their verb prefix.
	 */
	public static String getAutoStartScheduleUrl() {
		return "https://server.example:443/Main/GetScheduleEngineStart";
	}

	public static String getRemoveAutoStartScheduleUrl() {
		return "https://server.example:443/Main/RemoveScheduleEngineStart";
	}

	public static String getAddAutoStartScheduleUrl() {
		return "https://server.example:443/Main/AddScheduleEngineStart";
	}

	public static String getChangeAutoStartScheduleActiveState() {
		return "https://server.example:443/Main/ChangeActiveScheduleEngineStart";
	}

	public static String getUpdateAutoStartSchedule() {
		return "https://server.example:443/Main/UpdateScheduleEngineStart";
	}

	public static String getFeedBackUrl() {
		return "https://server.example:443/Main/Feedback";
	}

	public static String getReservePushUrl() {
		return "https://server.example:443/Main/GetPush";
	}


}
