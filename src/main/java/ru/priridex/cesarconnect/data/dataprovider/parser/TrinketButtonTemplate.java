/*
 * Holds one trinket button's settings, read once from the attributes of the XML start tag the
 * parser is positioned on, plus a display state that later calls change. The state is one of the
 * eight state names from TrinketButtonImagesParser unless setCurrentState is given some other
 * string. The names form a default half and an enabled half, each with a plain, in-progress, ok
 * and error phase. The phase setters keep the half and swap the phase, while setEnabled and
 * setDisabled keep the phase and swap the half.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.DEFAULT_ERROR_STATE;
import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.DEFAULT_IN_PROGRESS_STATE;
import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.DEFAULT_OK_STATE;
import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.DEFAULT_STATE;
import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.ENABLED_ERROR_STATE;
import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.ENABLED_IN_PROGRESS_STATE;
import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.ENABLED_OK_STATE;
import static ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser.ENABLED_STATE;

import android.content.res.XmlResourceParser;
import android.graphics.Color;

public class TrinketButtonTemplate {

	/**
	 * Attribute names looked up on the tag with a null namespace; each must match the XML exactly.
	 */
	private static final String ISFIXED_ATTRIBUTE = "fixed";
	private static final String CAN_BE_EMPTY_ATTRIBUTE = "can_be_empty";
	private static final String AVALIABLE_COMMANDS_ATTRIBUTE = "avaliable_commands";
	private static final String COLOR_ON_MAP_ATTRIBUTE = "color_on_map";
	private static final String TAG_ATTRIBUTE = "tag";
	private static final String EMMIT_LIGHT_ATTRIBUTE = "emmit_light";
	private static final String DEPEND_FROM_SERVICE_ATTRIBUTE = "depending_form_service";
	private static final String TAG_OF_BLINCK = "tagOfBlinck";

	private boolean isFixed;
	private boolean isCanBeEmpty;
	private String avaliableCommandsStr;
	private int colorOnImageMap;
	private int tag;
	/**
	 * Not read from the XML; it changes only through setAdvertizing.
	 */
	private boolean isAdvertizing = false;
	private boolean emmit_light = false;
	private boolean depending_form_service = false;
	private int tagOfBlinck;

	/**
	 * Set only through setCurrentCommand; none of the state methods read it.
	 */
	private TrinketButtonImagesParser currentCommand;

	/**
	 * Starts in the plain default state, so a new template is not enabled, in progress, ok or in
	 * error.
	 */
	private String currentState = DEFAULT_STATE;

	public TrinketButtonTemplate(XmlResourceParser parser) {
		isFixed = parser.getAttributeBooleanValue(null, ISFIXED_ATTRIBUTE,
				false);
		// can_be_empty defaults to true when absent, unlike the other boolean attributes, which
		// default to false.
		isCanBeEmpty = parser.getAttributeBooleanValue(null,
				CAN_BE_EMPTY_ATTRIBUTE, true);
		avaliableCommandsStr = parser
				.getAttributeValue(null, AVALIABLE_COMMANDS_ATTRIBUTE);
		// A missing or malformed color_on_map makes Color.parseColor throw, so the constructor
		// fails; for "#00FF00" the stored value is 0xFF00FF00.
		colorOnImageMap = Color.parseColor(parser.getAttributeValue(null,
				COLOR_ON_MAP_ATTRIBUTE));
		// tag, and tagOfBlinck below, fall back to -1 when the attribute is missing.
		tag = parser.getAttributeIntValue(null, TAG_ATTRIBUTE, -1);

		emmit_light = parser.getAttributeBooleanValue(null,
				EMMIT_LIGHT_ATTRIBUTE, false);
		depending_form_service = parser.getAttributeBooleanValue(null,
				DEPEND_FROM_SERVICE_ATTRIBUTE, false);

		tagOfBlinck = parser.getAttributeIntValue(null, TAG_OF_BLINCK, -1);
	}

	/**
	 * True only for the four enabled_* states; any other string, including one set through
	 * setCurrentState, reads as not enabled.
	 */
	public boolean isEnabled() {
		return currentState.equals(ENABLED_STATE)
				|| currentState.equals(ENABLED_OK_STATE)
				|| currentState.equals(ENABLED_IN_PROGRESS_STATE)
				|| currentState.equals(ENABLED_ERROR_STATE);
	}

	public void setInProgress() {
		// Any state outside the four default_* names counts as the enabled half, even an unknown
		// string, so setInProgress from "foo" gives "enabled_in_progress".
		if (currentState.equals(DEFAULT_OK_STATE)
				|| currentState.equals(DEFAULT_STATE)
				|| currentState.equals(DEFAULT_ERROR_STATE)
				|| currentState.equals(DEFAULT_IN_PROGRESS_STATE)) {
			currentState = DEFAULT_IN_PROGRESS_STATE;
		} else {
			currentState = ENABLED_IN_PROGRESS_STATE;
		}
	}

	public boolean isError() {
		return currentState.equals(DEFAULT_ERROR_STATE)
				|| currentState.equals(ENABLED_ERROR_STATE);
	}

	public void setError() {
		if (currentState.equals(DEFAULT_OK_STATE)
				|| currentState.equals(DEFAULT_STATE)
				|| currentState.equals(DEFAULT_ERROR_STATE)
				|| currentState.equals(DEFAULT_IN_PROGRESS_STATE)) {
			currentState = DEFAULT_ERROR_STATE;
		} else {
			currentState = ENABLED_ERROR_STATE;
		}
	}

	public void setOk() {
		if (currentState.equals(DEFAULT_OK_STATE)
				|| currentState.equals(DEFAULT_STATE)
				|| currentState.equals(DEFAULT_ERROR_STATE)
				|| currentState.equals(DEFAULT_IN_PROGRESS_STATE)) {
			currentState = DEFAULT_OK_STATE;
		} else {
			currentState = ENABLED_OK_STATE;
		}
	}

	public boolean inProgress() {
		return currentState.equals(DEFAULT_IN_PROGRESS_STATE)
				|| currentState.equals(ENABLED_IN_PROGRESS_STATE);
	}

	public boolean isOk() {
		return currentState.equals(DEFAULT_OK_STATE)
				|| currentState.equals(ENABLED_OK_STATE);
	}

	/**
	 * Clears the phase but keeps the half: "enabled_error" becomes "enabled" and "default_ok"
	 * becomes "default".
	 */
	public void setDefault() {
		if (currentState.equals(DEFAULT_OK_STATE)
				|| currentState.equals(DEFAULT_STATE)
				|| currentState.equals(DEFAULT_ERROR_STATE)
				|| currentState.equals(DEFAULT_IN_PROGRESS_STATE)) {
			currentState = DEFAULT_STATE;
		} else {
			currentState = ENABLED_STATE;
		}
	}

	public void setEnabled() {
		// Checks the phase, not the half, so "default_error" becomes "enabled_error" and an
		// unknown string becomes plain "enabled".
		if (inProgress()) {
			currentState = ENABLED_IN_PROGRESS_STATE;
		} else if (isOk()) {
			currentState = ENABLED_OK_STATE;
		} else if (isError()) {
			currentState = ENABLED_ERROR_STATE;
		} else {
			currentState = ENABLED_STATE;
		}
	}

	public void setDisabled() {
		// Mirrors setEnabled: "enabled_in_progress" becomes "default_in_progress" and an unknown
		// string becomes "default".
		if (inProgress()) {
			currentState = DEFAULT_IN_PROGRESS_STATE;
		} else if (isOk()) {
			currentState = DEFAULT_OK_STATE;
		} else if (isError()) {
			currentState = DEFAULT_ERROR_STATE;
		} else {
			currentState = DEFAULT_STATE;
		}
	}

	public boolean isFixed() {
		return isFixed;
	}

	public void setIsFixed(boolean isFixed) {
		this.isFixed = isFixed;
	}

	public boolean isAdvertizing() {
		return isAdvertizing;
	}

	public void setAdvertizing(boolean isAdvertizing) {
		this.isAdvertizing = isAdvertizing;
	}

	public boolean isEmmit_light() {
		return emmit_light;
	}

	public void setEmmit_light(boolean emmit_light) {
		this.emmit_light = emmit_light;
	}

	public boolean isDepending_form_service() {
		return depending_form_service;
	}

	public void setDepending_form_service(boolean depending_form_service) {
		this.depending_form_service = depending_form_service;
	}

	public boolean isCanBeEmpty() {
		return isCanBeEmpty;
	}

	public void setIsCanBeEmpty(boolean isCanBeEmpty) {
		this.isCanBeEmpty = isCanBeEmpty;
	}

	public String getAvaliableCommandsStr() {
		return avaliableCommandsStr;
	}

	public void setAvaliableCommandsStr(String avaliableCommandsStr) {
		this.avaliableCommandsStr = avaliableCommandsStr;
	}

	public int getColorOnImageMap() {
		return colorOnImageMap;
	}

	public void setColorOnImageMap(int colorOnImageMap) {
		this.colorOnImageMap = colorOnImageMap;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTagOfBlinck() {
		return tagOfBlinck;
	}

	public void setTagOfBlinck(int tagOfBlinck) {
		this.tagOfBlinck = tagOfBlinck;
	}

	public TrinketButtonImagesParser getCurrentCommand() {
		return currentCommand;
	}

	public void setCurrentCommand(TrinketButtonImagesParser currentCommand) {
		this.currentCommand = currentCommand;
	}

	public String getCurrentState() {
		return currentState;
	}

	/**
	 * Does not check that the string is one of the eight state names; isEnabled and the setters
	 * then treat any other string as described above.
	 */
	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}
}
