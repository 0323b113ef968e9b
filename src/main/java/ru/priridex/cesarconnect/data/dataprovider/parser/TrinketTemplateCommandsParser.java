/*
 * Loads a trinket template from two XML resources and decides which command image set each
 * template button shows for a given state. parceTemplateByName must run first. Its first pass
 * reads the root element's attributes and the Button and Blick elements. The commands_images
 * attribute found there names the second resource, whose Command and Blick elements become image
 * sets. templateForButtonsFromState then pairs buttons with image sets, and
 * imageResourceNameForTag and blickImageResourceName read the chosen resource names back.
 */
package ru.priridex.cesarconnect.data.dataprovider.parser;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.utils.Utils;

public class TrinketTemplateCommandsParser {
	private static final String HEAD_TAG = "CarKey";
	private static final String BUTTON_TAG = "Button";
	private static final String BLICK_TAG = "Blick";
	private static final String COMMAND_TAG = "Command";
	private static final String BACKGROUND_IMAGE_ATTRIBUTE = "image";
	private static final String IMAGE_MAP_ATTRIBUTE = "map";
	private static final String TEMPLATE_NAME_ATTRIBUTE = "name";
	private static final String TEMPLATE_FOR_BUTTONS_ATTRIBUTE = "commands_images";
	private static final String TEMPLATE_LAYOUT_ATTRIBUTE = "xml";

	private Context context;
	private String xmlLayoutName;
	private String nameOfTemplate;
	private String backGroundImageName;
	private String imageMapForButtons;
	private String fileOfTemplate;
	private String xmlForButtonsTemplatesName;
	private TrinketState state;
	
	/**
	 * Filled by parceTrinketTemplate and only ever appended to, so parsing twice on one instance
	 * keeps the entries of both runs.
	 */
	private ArrayList<TrinketButtonTemplate> buttonTemplateList= new ArrayList<TrinketButtonTemplate>();
	private ArrayList<TrinketButtonTemplate> blickTemplateList= new ArrayList<TrinketButtonTemplate>();
	/**
	 * Filled by parceImagesTemplate from the Command and Blick elements of the resource named by
	 * commands_images.
	 */
	private ArrayList<TrinketButtonImagesParser> buttonImagesTemplateList = new ArrayList<TrinketButtonImagesParser>();
	private ArrayList<TrinketButtonImagesParser> blickImagesTemplateList = new ArrayList<TrinketButtonImagesParser>();
	
	
	public TrinketTemplateCommandsParser(Context context){
		this.context = context;
	}

	/**
	 * The order is required: the second parse looks up the resource named by the commands_images
	 * attribute that the first parse stored.
	 */
	public void parceTemplateByName(String commandsTemplateFileName){
		parceTrinketTemplate(commandsTemplateFileName);
		parceImagesTemplate();
	}
	
	private void parceTrinketTemplate(String commandsTemplateFileName){
		fileOfTemplate = commandsTemplateFileName;
		int resId = Utils.getResIdByName( context, commandsTemplateFileName);
		// Starts at -1 so the loop body runs at least once before any event has been read.
		int eventType = -1 ;
		
		XmlResourceParser parser = context.getResources().getXml(resId);
		while (eventType != XmlPullParser.END_DOCUMENT)
        {
            try {
				eventType = parser.getEventType();
				if (parser.getEventType() == XmlPullParser.START_TAG){
					String elementName = parser.getName();
					// Attributes missing from the root element are stored as null, since
					// getAttributeValue returns null for an absent attribute.
					if (elementName.equals(HEAD_TAG)) {
						nameOfTemplate = parser.getAttributeValue(null, TEMPLATE_NAME_ATTRIBUTE);
						backGroundImageName = parser.getAttributeValue(null, BACKGROUND_IMAGE_ATTRIBUTE);
						xmlLayoutName = parser.getAttributeValue(null, TEMPLATE_LAYOUT_ATTRIBUTE);
						imageMapForButtons = parser.getAttributeValue(null, IMAGE_MAP_ATTRIBUTE);
						xmlForButtonsTemplatesName = parser.getAttributeValue(null, TEMPLATE_FOR_BUTTONS_ATTRIBUTE);
					}else if (elementName.equals(BUTTON_TAG)){
						// The parser is handed over while positioned on this start tag, so the new
						// template can read that element's attributes.
						TrinketButtonTemplate newButton = new TrinketButtonTemplate(parser);
						buttonTemplateList.add(newButton);
						
					}else if (elementName.equals(BLICK_TAG)){
						TrinketButtonTemplate newButtonBlick = new TrinketButtonTemplate(parser);
						blickTemplateList.add(newButtonBlick);
					}
				}
				parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
        }
		parser.close();
	}
	
	private void parceImagesTemplate(){
		// Depends on xmlForButtonsTemplatesName set by parceTrinketTemplate; if the root element
		// had no commands_images attribute, the value is null here.
		int resId = Utils.getResIdByName(context, xmlForButtonsTemplatesName);
		int eventType = -1;
		XmlResourceParser parser = context.getResources().getXml(resId); 
		while (eventType != XmlPullParser.END_DOCUMENT)
        {
            try {
				eventType = parser.getEventType();
				if (parser.getEventType() == XmlPullParser.START_TAG){
					String elementName = parser.getName();
					if (elementName.equals(COMMAND_TAG)) {
						TrinketButtonImagesParser newTemplate = new TrinketButtonImagesParser(parser);
						buttonImagesTemplateList.add(newTemplate);
					} else if (elementName.equals(BLICK_TAG)){
						TrinketButtonImagesParser newTemplate = new TrinketButtonImagesParser(parser);
						blickImagesTemplateList.add(newTemplate);
					}
				}
				parser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
        }
		parser.close();
	}
	
	/**
	 * Scans buttons in list order. The first button that has this tag and a non-null image set
	 * decides the result, using the entry for its current state or else the default entry. A
	 * matching button whose map has neither key is passed over. Null is returned when no button
	 * qualifies, which includes buttons left without a command by the fourth pass of
	 * templateForButtonsFromState.
	 */
	public String imageResourceNameForTag (int buttonTag){
		String imageForTagStr = null;
		for (TrinketButtonTemplate button:buttonTemplateList){
			TrinketButtonImagesParser currentImages = button.getCurrentCommand();
			if (button.getTag() == buttonTag){
				if (currentImages!=null){
					if (currentImages.getImagesStringForSates().containsKey(button.getCurrentState())){
						imageForTagStr = currentImages.getImagesStringForSates().get(button.getCurrentState());
						break;
					}else if (currentImages.getImagesStringForSates().containsKey("default")){
						imageForTagStr = currentImages.getImagesStringForSates().get("default");
						break;
					}
				}
			}
		}
		
		return imageForTagStr;
	}
	
	/**
	 * Returns the state's entry from the first image set with this name that has one; the literal
	 * Empty is returned when none matches.
	 */
	public String blickImageResourceName(String name, String state){
		String imageStr = "Empty";
		for (TrinketButtonImagesParser blick:blickImagesTemplateList){
			if (blick.getName().equals(name)){
				if (blick.getImagesStringForSates().containsKey(state)){
					imageStr = blick.getImagesStringForSates().get(state);
					break;
				}
			}
		}
		return imageStr;
	}
	
	/**
	 * Must be called after parceTemplateByName with a non-null state. Each button ends up holding
	 * either an image set chosen here or null, so current commands from an earlier call do not
	 * carry over.
	 */
	public void templateForButtonsFromState(TrinketState state){
		this.state = state;
		//substitute buttons with commands
		ArrayList<TrinketButtonTemplate> buttonWithCommands = new ArrayList<TrinketButtonTemplate>();
		// Tracks image sets already handed out, so that the third pass does not give a set that
		// another button already holds.
		ArrayList<TrinketButtonImagesParser> usedImages = new ArrayList<TrinketButtonImagesParser>();
		//first add commands form template that can't be empty
		for (TrinketButtonTemplate  button: buttonTemplateList){
			// Pass one: a fixed button takes the image set whose name equals its whole
			// available-commands string, whether or not the state lists that command. Enabled
			// follows state.isEnabled, and advertising is left untouched.
			if ((!button.isCanBeEmpty()) && (!button.getAvaliableCommandsStr().contains("any"))){
				for (TrinketButtonImagesParser buttonImages : buttonImagesTemplateList){
					if (button.getAvaliableCommandsStr().equals(buttonImages.getName())){
						button.setCurrentCommand(buttonImages);
						if (state.isEnabled(buttonImages.getName())){
							button.setEnabled();
						}else {
							button.setDisabled();
						}						
						buttonWithCommands.add(button);
						usedImages.add(buttonImages);
						break;
					}
				}
			} 
		}
		//second: add commands for buttons that can be empty
		for (TrinketStateCommand command : state.getCommands()){
			for (TrinketButtonTemplate  button: buttonTemplateList){
				if ((button.isCanBeEmpty()) && (!button.getAvaliableCommandsStr().contains("any")) && (!buttonWithCommands.contains(button))){
					//only if command in command codes
					if (button.getAvaliableCommandsStr().contains(command.getCmdCode())){
						for (TrinketButtonImagesParser buttonImages : buttonImagesTemplateList){
							if ((button.getAvaliableCommandsStr().equals(buttonImages.getName())) && (state.isCommandExistInTrinket(buttonImages.getName()))){
								button.setAdvertizing(state.isCommandAdvertising(buttonImages.getName()));
								if (state.isEnabled(buttonImages.getName())){
									button.setEnabled();
								}else {
									button.setDisabled();
								}							
								button.setCurrentCommand(buttonImages);
								buttonWithCommands.add(button);
								usedImages.add(buttonImages);
								break;
							}
						}
					}
				}
			}
		}
		//third: add commands with "any" label
		for (TrinketStateCommand command : state.getCommands()){
			for (TrinketButtonTemplate  button: buttonTemplateList){
				if ((button.getAvaliableCommandsStr().contains("any")) && (!buttonWithCommands.contains(button))){
					for (TrinketButtonImagesParser buttonImages : buttonImagesTemplateList){
						if ((!usedImages.contains(buttonImages)) && (buttonImages.getName().equals(command.getCmdCode()))){
							button.setCurrentCommand(buttonImages);
							if (state.isEnabled(buttonImages.getName())){
								button.setEnabled();
							}else {
								button.setDisabled();
							}
							button.setAdvertizing(state.isCommandAdvertising(buttonImages.getName()));
							buttonWithCommands.add(button);
							usedImages.add(buttonImages);
							break;
						}
					}
				}
			}
		}
		//fourth: write empty commands to the rest of the buttons
		TrinketButtonImagesParser emptyIamages = null;
		for (TrinketButtonTemplate  button: buttonTemplateList){
			if (!buttonWithCommands.contains(button)){
				button.setCurrentCommand(emptyIamages);
			}
		}
	}

	public TrinketState getState() {
		return state;
	}

	/**
	 * Replaces the stored state without reassigning any buttons; only templateForButtonsFromState
	 * recomputes them.
	 */
	public void setState(TrinketState state) {
		this.state = state;
	}

	public String getNameOfTemplate() {
		return nameOfTemplate;
	}

	public String getFileOfTemplate() {
		return fileOfTemplate;
	}

	public String getBackGroundImageName() {
		return backGroundImageName;
	}

	public String getXmlLayoutName() {
		return xmlLayoutName;
	}

	public String getImageMapForButtons() {
		return imageMapForButtons;
	}

	public String getXmlForButtonsTemplatesName() {
		return xmlForButtonsTemplatesName;
	}

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect later passes.
	 */
	public ArrayList<TrinketButtonTemplate> getButtonTemplateList() {
		return buttonTemplateList;
	}

	public ArrayList<TrinketButtonTemplate> getBlickTemplateList() {
		return blickTemplateList;
	}

	public ArrayList<TrinketButtonImagesParser> getButtonImagesTemplateList() {
		return buttonImagesTemplateList;
	}

	public ArrayList<TrinketButtonImagesParser> getBlickImagesTemplateList() {
		return blickImagesTemplateList;
	}
	
}
