package ru.priridex.cesarconnect.model;

import android.app.Activity;

import ru.priridex.cesarconnect.model.action.Executable;

/**
 * What a command dialog shows and does: DialogFactory builds the countdown and on/off dialogs
 * from it. action runs when the countdown ends (or on the call button), forceAction on OK, start
 * or stop. An empty okButtonText hides the OK button.
 */
public class TimerDialog {

	private Activity activity;
	private int color;
	private String okButtonText;
	private String titleText;
	private String startButtonText;
	private String stopButtonText;
	/**
	 * Command name for the on/off dialog, e.g. "EngineStart" or "HornLights".
	 */
	private String currentCommand;
	private int imgRes;
	private Executable action;
	private Executable forceAction;

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getOkButtonText() {
		return okButtonText;
	}

	public void setOkButtonText(String okButtonText) {
		this.okButtonText = okButtonText;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public String getStartButtonText() {
		return startButtonText;
	}

	public void setStartButtonText(String startButtonText) {
		this.startButtonText = startButtonText;
	}

	public String getStopButtonText() {
		return stopButtonText;
	}

	public void setStopButtonText(String stopButtonText) {
		this.stopButtonText = stopButtonText;
	}

	public String getCurrentCommand() {
		return currentCommand;
	}

	public void setCurrentCommand(String currentCommand) {
		this.currentCommand = currentCommand;
	}

	public int getImgRes() {
		return imgRes;
	}

	public void setImgRes(int imgRes) {
		this.imgRes = imgRes;
	}

	public Executable getAction() {
		return action;
	}

	public void setAction(Executable action) {
		this.action = action;
	}

	public Executable getForceAction() {
		return forceAction;
	}

	public void setForceAction(Executable forceAction) {
		this.forceAction = forceAction;
	}
}
