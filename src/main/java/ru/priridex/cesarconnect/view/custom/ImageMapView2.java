/*
 * Shows a car key fob as layered images, with each button an ImageView inside an inflated template
 * layout. It finds the button under a finger by reading the pixel color at the touch point from a
 * hidden image map and comparing it with each button template's map color. A template must be
 * loaded first, through loadResources called directly or from the styleable attribute.
 * generateButtonsByTrinketState then installs a TrinketState, and updateStateByStatusIntent later
 * applies per-command status intents. Button and blink images follow each command's active state
 * and update time, and a Timer rebuilt on every state change resets buttons after 60 seconds for
 * ok or error and 300 seconds for in progress. A completed tap runs executeCommand, which opens a
 * confirmation dialog, an advertising dialog or a child screen in the parent tab activity.
 */
package ru.priridex.cesarconnect.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonTemplate;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketTemplateCommandsParser;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.TimerDialog;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.model.action.CallAction;
import ru.priridex.cesarconnect.model.action.CallBackAction;
import ru.priridex.cesarconnect.model.action.CloseDoorsAction;
import ru.priridex.cesarconnect.model.action.DoorsAction;
import ru.priridex.cesarconnect.model.action.FindMeAction;
import ru.priridex.cesarconnect.model.action.OpenDoorsAction;
import ru.priridex.cesarconnect.model.action.StartEngineAction;
import ru.priridex.cesarconnect.model.action.StopServiceAction;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.utils.memory.BitmapFactoryHack;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.LocationScreen;
import ru.priridex.cesarconnect.view.activity.SetServiceScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

/**
 * Layout holding the inflated button layer and the invisible color map. The field state is shared
 * by drawing, timers and command dispatch, and stays null until one of the state methods sets it.
 */
public class ImageMapView2 extends RelativeLayout {

	// image map resource
	private ImageView mapImage;
	//template of trinket model
	private TrinketTemplateCommandsParser templateOfTrinket;
	//template xml layout name
	private String templateXmlFileName;
	//template buttons
	private ViewGroup trinketViewWithButtons;
	//status of car
	private TrinketState state;
	//static link to BitmapFactoryHack
	private static BitmapFactoryHack bitmapFactoryHack  = new BitmapFactoryHack();
	//Timer for updating statuses
	private Timer timerForUpdatingImages = new Timer();
	/**
	 * Accent color for the emergency call dialog.
	 */
	private static final String RED = "#cd0000";
	/**
	 * Accent color for the contact-center call dialog.
	 */
	private static final String GREEN = "#73d802";
	/**
	 * Accent color for the door, engine, service and find-me dialogs.
	 */
	private static final String BLUE = "#00abff";
	/** maximum difference per color channel for two colors to match (>= 0). Increase this value to loosen color matching */
	private static final int TOLERANCE = 25;
	
	
	/**
	 * constructors
	 */
	public ImageMapView2(Context context) {
		// No template is loaded here, so loadResources must run before any state or touch method,
		// since they all read the parsed template and the inflated layout.
		super(context);
	}
	public ImageMapView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loads a template only when the layout XML names one in the templateName attribute.
		loadAttributes(attrs);
	}
	public ImageMapView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}
	
	/**
	 * stop timer for updating button's images
	 */
	public void stopTimer(){
		// Cancels pending resets. A cancelled Timer takes no new tasks, but setupTimersForButtons
		// replaces it, so a later state update schedules again.
		timerForUpdatingImages.cancel();
	}
	
	/**
	 * Timer for fail commands
	 * @param buttonTemplate
	 */
	private void setupFailTimer(TrinketButtonTemplate buttonTemplate,TrinketStateCommand cmd){
		// Schedules the reset of an error state so the button clears exactly 60 seconds after the
		// command's update time; for example, an update 20000 ms old gets a task in 40000 ms.
		// Updates older than 60 seconds, or stamped in the future, schedule nothing.
		Date nowDate = new Date();
		Long interval = nowDate.getTime() - cmd.getUpdated().getTime();
		if (interval > 0  && interval <= 60 * 1000  && timerForUpdatingImages != null){
			timerForUpdatingImages.schedule(
					new TimerTask() {
						final TrinketButtonTemplate temp = buttonTemplate;
						@Override
						public void run() {
							// The template flag changes on the timer thread, while the image
							// change is posted to the UI thread because views may only be touched
							// there; this needs the view's context to be an Activity.
							temp.setDefault();
							((Activity)getContext()).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									setImageForTemlateButton(temp);
								}
							});							
						}
					}, 60 * 1000 - interval
				);
		}
	}
	/**
	 * Timer for ok command
	 * @param buttonTemplate
	 */
	private void setupOkTimer(TrinketButtonTemplate buttonTemplate,TrinketStateCommand cmd){
		// Same scheme as the error timer, applied to a successful command: the reset fires 60
		// seconds after the update, for example 45000 ms after an update 15000 ms old.
		Date nowDate = new Date();
		Long interval = nowDate.getTime() - cmd.getUpdated().getTime();
		if (interval > 0  && interval <= 60 * 1000){
			timerForUpdatingImages.schedule(
					new TimerTask() {
						final TrinketButtonTemplate temp = buttonTemplate;
						@Override
						public void run() {
							temp.setDefault();
							((Activity)getContext()).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									setImageForTemlateButton(temp);
								}
							});							
						}
					}, 60 * 1000 - interval
				);
		}
	}

	/**
	 * @return - background view for button with tag
	 * @param tag
	 */
	private ImageView backgroundOfButon (int tag){
		// A background view carries the tag minus the button tag minus ten, so button 3 pairs with
		// background -13. Returns null when no child has that tag. Every child must be an
		// ImageView and every non-null tag must parse as an int, or the cast or parse throws.
		for (int i=0;i < trinketViewWithButtons.getChildCount();i++){
			ImageView childAt = (ImageView)trinketViewWithButtons.getChildAt(i);
			if (childAt.getTag() != null){
				int bTag = Integer.parseInt(childAt.getTag().toString());
				if (bTag == tag * -1 - 10){
					return childAt;
				}
			}
		}
		return null;
	}
	
	/**
	 * set state of buttonTemplate from trinket state command
	 * @param buttonTemplate
	 */
	private void setupButtonsStateFromTrinketCommands (TrinketButtonTemplate buttonTemplate){
		// Derives the template's look from the matching command in state: active state 2 is ok, 1
		// is in progress, 3 is error, and anything else is default. Templates without a current
		// command are left alone.
		if (buttonTemplate.getCurrentCommand() != null){
			TrinketStateCommand cmd = state.commandForName(buttonTemplate.getCurrentCommand().getName());
			if (cmd != null && cmd.getUpdated() != null){
				Date nowDate = new Date();
				Long interval = nowDate.getTime() - cmd.getUpdated().getTime();
				// Only updates within the last 300 seconds change the template. An older update
				// leaves whatever state the template already had, and setImageForTemlateButton is
				// what clears it.
				if (interval > 0 && interval < 300 * 1000){
					if (cmd.getActiveState() == 2){
						buttonTemplate.setOk();
					} else
					if (cmd.getActiveState() == 1){
						buttonTemplate.setInProgress();
					} else
					if (cmd.getActiveState() == 3){
						buttonTemplate.setError();
					} else {
						buttonTemplate.setDefault();
					}					
				}
				
			} else {
				// A missing command, or one never updated, means default.
				buttonTemplate.setDefault();
			}
		}
	}
	
	/**
	 * Timer for progress command
	 * @param buttonTemplate
	 */
	private void setupInProgressTimer(TrinketButtonTemplate buttonTemplate,TrinketStateCommand cmd){
		// For a button in progress, schedules a task at the end of the 300 second window, for
		// example 180000 ms after an update 120000 ms old. The task re-reads the command, then
		// forces default and redraws.
		Date nowDate = new Date();
		Long interval = nowDate.getTime() - cmd.getUpdated().getTime();
		if (interval > 0  && interval <= 300 * 1000){
			timerForUpdatingImages.schedule(
					new TimerTask() {
						final TrinketButtonTemplate temp = buttonTemplate;
						@Override
						public void run() {
							// The templates are changed on the UI thread, which also redraws them.
							((Activity)getContext()).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// setupButtonsStateFromTrinketCommands runs before setDefault,
									// so the template is always default when it is redrawn.
									setupButtonsStateFromTrinketCommands(temp);
									temp.setDefault();
									setImageForTemlateButton(temp);									
								}
							});							
						}
					}, 300 * 1000 - interval
				);
		} else if (interval >= 300 * 1000){
			if (cmd != null){
				cmd.setActiveState(3);
				cmd.setUpdated(new Date());
			}
			if (interval <= 360 * 1000){
				buttonTemplate.setError();
				setupFailTimer(buttonTemplate,cmd);
			}
		}
	}
	
	/**
	 * Set timers for resetting button's images after progress, ok and fail states
	 */
	private void setupTimersForButtons(){
		// A java.util.Timer cannot schedule after cancel, so a fresh one replaces it. This also
		// drops every task from an earlier state, so stale resets cannot fire on a newer state.
		timerForUpdatingImages.cancel();
		timerForUpdatingImages = new Timer();
		for (TrinketButtonTemplate buttonTemplate:templateOfTrinket.getButtonTemplateList()){
			if (buttonTemplate.getCurrentCommand() == null) continue;
			// State is derived first so the timer chosen below matches the command's current
			// active state and age.
			setupButtonsStateFromTrinketCommands(buttonTemplate);
			TrinketStateCommand cmd = state.commandForName(buttonTemplate.getCurrentCommand().getName());
			if (buttonTemplate.inProgress()){
				setupInProgressTimer(buttonTemplate,cmd);
			}
			if (buttonTemplate.isOk()){
				setupOkTimer(buttonTemplate, cmd);
			}	
			if (buttonTemplate.isError()){
				setupFailTimer(buttonTemplate, cmd);
			}
		}
	}
	
	
	/**
	 * Update images for blick templates
	 * @param blickTemplate
	 */
	private void setImageForBlickTemlateButton(TrinketButtonTemplate blickTemplate,TrinketButtonTemplate emmitTemplate){
		// Redraws one blink template's view to mirror the emitting button. The image name comes
		// from the blink's command string plus default, default_in_progress, default_ok or
		// default_error, checked in that order.
		for (int i=0;i < trinketViewWithButtons.getChildCount();i++){
			ImageView buttonView = (ImageView)trinketViewWithButtons.getChildAt(i);
			if (buttonView.getTag() == null) continue;
			int bTag = Integer.parseInt(buttonView.getTag().toString());
			if (bTag == blickTemplate.getTag()){
				// Only the matching child is made opaque and visible, so blink images hidden by an
				// earlier blink template stay hidden.
				buttonView.setAlpha(255);
				buttonView.setVisibility(View.VISIBLE); 			
				String blinkSate = "default";
				if (emmitTemplate.inProgress()){
					blinkSate = "default_in_progress";
				} else
				if (emmitTemplate.isOk()){
					blinkSate = "default_ok";
				} else
				if (emmitTemplate.isError()){
					blinkSate = "default_error";
				}
				String resourceName = templateOfTrinket.blickImageResourceName(blickTemplate.getAvaliableCommandsStr(), blinkSate);
				// A resource named Empty means no blink image for that state, so the view is made
				// fully transparent instead.
				if ("Empty".equals(resourceName)){
					buttonView.setAlpha(0);
				} else {
					buttonView.setImageResource(Utils.getResIdByName(getContext(),resourceName));
				}
				// For blinks tied to the service, the view stays visible only when the state's
				// service flag agrees with the ServiceState command being active (1): enabled with
				// state 1, or disabled with any other state. The two other combinations hide it.
				if (blickTemplate.isDepending_form_service()){
					TrinketStateCommand cmd = state.commandForName("ServiceState");
					if (cmd != null){
						if (state.isServiceStateEnabled() == false  && cmd.getActiveState() == 1){
							buttonView.setAlpha(0);
						} else
						if (state.isServiceStateEnabled() == true  && cmd.getActiveState() != 1){
							buttonView.setAlpha(0);
						}
					
					}
					
				}
				
			}
			
		}
	}
	
	
	/**
	 * Set images for template button
	 * @param buttonTemplate - instance of TrinketButtonTemplate class
	 */
	private void setImageForTemlateButton(TrinketButtonTemplate buttonTemplate){
		// Finds the child with this template's tag, clears an expired status on both the command
		// and the template, then loads the image the parser picks for that tag.
		for (int i=0;i < trinketViewWithButtons.getChildCount();i++){
			ImageView buttonView = (ImageView)trinketViewWithButtons.getChildAt(i);
			if (buttonView.getTag() != null){
				int bTag = Integer.parseInt(buttonView.getTag().toString());
				if (bTag == buttonTemplate.getTag()){
					TrinketStateCommand cmd = state.commandForName(buttonTemplate.getCurrentCommand().getName());
					// In progress lasts 300 seconds, and ok or error 60 seconds, from the
					// command's update. After that the command's active state becomes 0, so later
					// derivations see it as idle; an error stamped 90 seconds ago is reset here.
					if (cmd != null && cmd.getUpdated() != null && cmd.getActiveState() != 0){
						Date nowDate = new Date();
						Long interval = nowDate.getTime() - cmd.getUpdated().getTime();
						if (cmd.getActiveState() == 1 && interval > 300 * 1000){
							cmd.setActiveState(0);
							buttonTemplate.setDefault();
						} else if (cmd.getActiveState() == 3 && interval > 60 * 1000){
							cmd.setActiveState(0);
							buttonTemplate.setDefault();
						} else if (cmd.getActiveState() == 2 && interval > 60 * 1000){
							cmd.setActiveState(0);
							buttonTemplate.setDefault();
						}
						
					}
					String imageResourceName = templateOfTrinket.imageResourceNameForTag(Integer.parseInt(buttonView.getTag().toString()));
	 				if (imageResourceName != null){
						buttonView.setImageResource(Utils.getResIdByName(getContext(),imageResourceName));
						// The ServiceState button also swaps its paired background between two
						// drawables. While in progress, the same service flag picks the other
						// drawable than it does at rest.
						if (cmd != null && "ServiceState".equals(cmd.getCmdCode())){
							ImageView backButt = backgroundOfButon(buttonTemplate.getTag());
							if (backButt != null){
								if (buttonTemplate.inProgress()){
									if (state.isServiceStateEnabled()){
										backButt.setImageResource(Utils.getResIdByName(getContext(),"drawable/template_1_button_right"));
									} else {
										backButt.setImageResource(Utils.getResIdByName(getContext(),"drawable/template_1_button_right_1"));										
									}
								} else {
									if (state.isServiceStateEnabled()){
										backButt.setImageResource(Utils.getResIdByName(getContext(),"drawable/template_1_button_right_1"));
									} else {
										backButt.setImageResource(Utils.getResIdByName(getContext(),"drawable/template_1_button_right"));									
									}
								}
							}
						}
	 				}
					// Only the first child carrying the tag is updated.
					break;
				}
				
			}
			
		}
		// Blink views follow the emitting button, so every blink template is redrawn against this
		// button's new state.
		if (buttonTemplate.isEmmit_light()){
			for (TrinketButtonTemplate blickTemplate:templateOfTrinket.getBlickTemplateList()){
				setImageForBlickTemlateButton(blickTemplate,buttonTemplate);
			}
		}
	}
	
	
	/**
	 * Update images for button's
	 * @param statusIntent
	 * @param newState - state of car
	 */
	public void updateStateByStatusIntent(Intent statusIntent,TrinketState newState){
		// A null newState keeps the previous state, which must already exist or the isEnabled call
		// below throws.
		if (newState != null){
			state = newState;
		}
		// The intent carries the command name and a status equal to one of the
		// TitleManager.TitleStatus names. statusType must be non-null whenever a template matches.
		String statusType = statusIntent.getStringExtra("STATUS_FOR_COMMAND");
		String cmdCode = statusIntent.getStringExtra("TRINKET_CMD_CODE");
		for (TrinketButtonTemplate buttonTemplate:templateOfTrinket.getButtonTemplateList()){
			if (buttonTemplate.getCurrentCommand() != null && buttonTemplate.getCurrentCommand().getName().equals(cmdCode)){
				// Enabled or disabled comes from the state for that command. The status name then
				// maps loading to in progress, failed to error, succeeded to ok, and anything else
				// to default.
				if (state.isEnabled(cmdCode)){
					buttonTemplate.setEnabled();
				} else {
					buttonTemplate.setDisabled();
				}
				if (statusType.equals(TitleManager.TitleStatus.TitleStatusLoading.toString())){
					buttonTemplate.setInProgress();
				} else if (statusType.equals(TitleManager.TitleStatus.TitleStatusFailed.toString())){
					buttonTemplate.setError();
				} else if (statusType.equals(TitleManager.TitleStatus.TitleStatusSuccesed.toString())){
					buttonTemplate.setOk();
				} else {
					buttonTemplate.setDefault();
				}
				setImageForTemlateButton(buttonTemplate);
			}
			
			// The blink refresh runs for every emitting template, matched or not, so blinks also
			// track the new state object.
			if (buttonTemplate.isEmmit_light()){
				for (TrinketButtonTemplate blickTemplate:templateOfTrinket.getBlickTemplateList()){
					setImageForBlickTemlateButton(blickTemplate,buttonTemplate);
				}
			}
		}
		// Timers are rebuilt from the updated state, which cancels any reset scheduled before this
		// status arrived.
		setupTimersForButtons();
	}
	
	/**
	 * Load atributes of ImageMapView
	 * @param attrs - attrs of ImageMapView
	 */
	private void loadAttributes(AttributeSet attrs){
		// templateName is read from the Theme styleable, and the TypedArray is recycled right
		// after the read.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Theme);
		String name = a.getString(R.styleable.Theme_templateName);
	    a.recycle();
	    if (name != null){
	    	loadResources(name);
	    }
	}
	
	/**
	 * Load all resources for template
	 * @param name - name of templateXmlFileName
	 */
	public void loadResources(String name){
		// Replaces any earlier template: old views are removed, the parser is rebuilt, and the
		// template's layout is inflated as the button layer.
		removeAllViews();
		templateXmlFileName = name;
		templateOfTrinket = new TrinketTemplateCommandsParser(getContext());
		templateOfTrinket.parceTemplateByName(templateXmlFileName);
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		trinketViewWithButtons = (ViewGroup)layoutInflater.inflate(Utils.getResIdByName(getContext(),templateOfTrinket.getXmlLayoutName()), null);
		addView(trinketViewWithButtons);
		trinketViewWithButtons.bringToFront();
		// The image map is added but kept invisible; it is only read for pixel colors in getColor.
		mapImage = createImageView(Utils.getResIdByName(getContext(),templateOfTrinket.getImageMapForButtons()));
		mapImage.setVisibility(View.INVISIBLE);
		addView(mapImage);
		// Handlers must be installed after inflation because they walk the button layer's
		// children.
		addHandlers();		
	}
	
	
	/**
	 * Generate buttons state by trinket state
	 * @param trinketState - state of car
	 */
	public void generateButtonsByTrinketState(TrinketState trinketState){
		// The parser receives the state before building templates from it. Each template with a
		// command then gets its state and image before the timers are set.
		state = trinketState;
		templateOfTrinket.setState(trinketState);
		templateOfTrinket.templateForButtonsFromState(trinketState);
		for (TrinketButtonTemplate buttonTemplate:templateOfTrinket.getButtonTemplateList()){
			if (buttonTemplate.getCurrentCommand() == null) continue;
			setupButtonsStateFromTrinketCommands(buttonTemplate);
			setImageForTemlateButton(buttonTemplate);
		}
		setupTimersForButtons();
	}
	
	/**
	 * Generate bitmap from passed view
	 * @param v - passed view
	 * @return - generated bitmap
	 */
	public static Bitmap loadBitmapFromView(View v) {
	    // Renders the view into a new ARGB_8888 bitmap of its current size. Bitmap.createBitmap
	    // throws for a width or height of 0, for example before layout.
	    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(b);
	    // As a side effect, the view's layout params are replaced with fill-parent ones.
	    v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));	 
	    v.draw(c);
	    return b;
	}
	
	/**
	 * Return color of point
	 * @param x - horizontal point
	 * @param y - vertical point
	 */
	private int getColor(int x,int y){
		// Reads the map pixel under the touch. Any failure, such as coordinates outside the
		// bitmap, is logged and gives 0, which is black, so it matches only a button whose map
		// color lies within the tolerance of black.
		int collor = 0;
		try {
			// The drawing cache is on only for this read; when it yields nothing, the view is
			// drawn by hand instead.
			mapImage.setDrawingCacheEnabled(true); 
			Bitmap src = mapImage.getDrawingCache();
			if (src == null){
				src = loadBitmapFromView(mapImage);
			}
			// The pixel is read from a copy, so turning the cache off again does not touch the
			// bitmap being read.
			Bitmap cache = Bitmap.createBitmap(src);
			mapImage.setDrawingCacheEnabled(false);//Disable it again for previous behaviour
			collor = cache.getPixel(x, y); 
		} catch (Exception e) {
			Log.e("getCollorError",e.toString());
		}
		return collor;	
	}
	
	/**
	 * Return button tag according to passed pixel coordinates
	 * @param x - horizontal point
	 * @param y - vertical point
	 */
	private int tagOfButtonTouched(int x,int y){
		// Returns the tag of the first template in list order whose map color matches the pixel
		// within 25 per channel, or -1 when none does, which the touch listener treats as a
		// release. For example, pixel #73D802 matches map color #73D810, since the blue channels
		// differ by 14.
		int buttonColor = getColor(x, y);
		for (TrinketButtonTemplate buttonTemplate:templateOfTrinket.getButtonTemplateList()){
			boolean isSimilarColor = closeMatch(buttonColor,buttonTemplate.getColorOnImageMap());
			Log.v("Color touch","click " + String.format("#%06X", (0xFFFFFF & buttonColor)));
			Log.v("Color button","click " + String.format("#%06X", (0xFFFFFF & buttonTemplate.getColorOnImageMap())));
			if (isSimilarColor || buttonColor == buttonTemplate.getColorOnImageMap()){
				return buttonTemplate.getTag();
			}
		}
		return -1;
		
	}
	
    /** Compare two colors with given tolerance. Returns true if the colors match, false if they differ. */
    private boolean closeMatch(int color1, int color2) {
        // comparison is made to be independant from alpha
        return Math.abs(Color.red(color1) - Color.red(color2)) <= TOLERANCE &&
               Math.abs(Color.green(color1) - Color.green(color2)) <= TOLERANCE &&
               Math.abs(Color.blue(color1) - Color.blue(color2)) <= TOLERANCE;
    }
	
	/**
	 * Maps a button tag to its background tag, for example 0 to -10 and 7 to -17; negative tags
	 * are returned unchanged.
	 */
	private int tagOfBackGroundView(int tag){
		if (tag >= 0){
			return tag * -1 - 10;
		}
		return tag;
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
	// Returning true takes every gesture away from the children, so the layout's own touch
	// listener from addHandlers does the hit test for all events.
	onTouchEvent(ev);
		return true;
    }
	
	/**
	 * Shows or hides the blink view linked through the blink tag of the button with the given tag:
	 * hide true gives alpha 0, false gives alpha 255.
	 */
	private void hideBlicks(int tagOffPressButton,boolean hide){
		for (TrinketButtonTemplate buttonTemplate:templateOfTrinket.getButtonTemplateList()){
			if (buttonTemplate.getTag() == tagOffPressButton){
				for (int j=0;j < trinketViewWithButtons.getChildCount();j++){
					ImageView buttonView = (ImageView)trinketViewWithButtons.getChildAt(j);
					if (buttonView.getTag() != null && Integer.parseInt(buttonView.getTag().toString()) == buttonTemplate.getTagOfBlinck()){
						if (buttonTemplate.getCurrentCommand() != null && buttonTemplate.getCurrentCommand().getName().equals("ServiceState")){
							// For an enabled ServiceState button the flag is inverted, so pressing
							// shows its blink and releasing hides it. A disabled one behaves like
							// any other button.
							if (buttonTemplate.isEnabled()){
								hide = !hide ? true:false;
							}
							buttonView.setAlpha(hide ? 0:255);
						} else {
							buttonView.setAlpha(hide ? 0:255);
						}
						break;
					}
					
				}
				break;
			}
		}
	}
	
	/**
	 * Alternative wiring in which ImageViewCustomShape children take clicks themselves, are raised
	 * to the front and get a gray background. Other children get a touch listener that consumes
	 * nothing.
	 */
	private void addHandlers2(){
		this.setClickable(true);
		OnClickListener buttonOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A clicked view must have a tag or toString throws, and clicks are ignored until
				// a state is set.
				Log.v("OnClickListener","tag click  " + v.getTag().toString());
				if (state != null){
					int tagClicked = Integer.parseInt(v.getTag().toString());
					for (TrinketButtonTemplate buttonTemplate:templateOfTrinket.getButtonTemplateList()){
						if (buttonTemplate.getTag() == tagClicked){
							executeCommand(buttonTemplate,state);
						}
					}
				}
			}
		};
		for (int i=0;i<trinketViewWithButtons.getChildCount();i++){
			ImageView buttonView = (ImageView)trinketViewWithButtons.getChildAt(i);
			if (buttonView.getClass() == ImageViewCustomShape.class){
				buttonView.setClickable(true);
				buttonView.setOnClickListener(buttonOnClickListener);
				buttonView.bringToFront();
				buttonView.setBackgroundColor(Color.GRAY);
			} else {
				buttonView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Installs the layout's touch listener, which tracks the pressed state, and the click listener
	 * that each child reaches through performClick.
	 */
	private void addHandlers(){
		this.setClickable(true);
		OnTouchListener onTouchListener = new OnTouchListener() {
			// The pressed button and its background persist across the events of a gesture inside
			// this listener instance.
			ImageView pressedButton = null;
			ImageView backOfPressedButton = null;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				int tagTouched = tagOfButtonTouched((int)x,(int)y);
				Log.v("Touch event","tag button " + tagTouched + " event " + event.getAction());
				// A touch off every button, or a cancel, releases the pressed button and its
				// background and restores its blink.
				if (tagTouched < 0 || event.getAction() == MotionEvent.ACTION_CANCEL){
					if (pressedButton != null){
						pressedButton.setPressed(false);
						if (pressedButton.getTag() != null){
							hideBlicks(Integer.parseInt(pressedButton.getTag().toString()),false);
						}
						pressedButton = null;
						if (backOfPressedButton != null){
							backOfPressedButton.setPressed(false);
							backOfPressedButton = null;
						}
					}
				} else {
					ImageView touchedView = null;
					ImageView backOfTouchedView = null;
					// Looks up the child carrying the hit tag, then separately its background by
					// the derived tag; the last background match wins.
					for (int i=0;i<trinketViewWithButtons.getChildCount();i++){
						ImageView buttonView = (ImageView)trinketViewWithButtons.getChildAt(i);
						if (buttonView.getTag() != null && Integer.parseInt(buttonView.getTag().toString())==tagTouched){
							touchedView = buttonView;
							break;
						}
					}
					if (touchedView != null){
						for (int i=0;i<trinketViewWithButtons.getChildCount();i++){
							ImageView buttonView = (ImageView)trinketViewWithButtons.getChildAt(i);
							if (buttonView.getTag() != null && Integer.parseInt(buttonView.getTag().toString())==tagOfBackGroundView(tagTouched)){
								backOfTouchedView = buttonView;
							}
						}
					}
					
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Pressing a new button first releases the old one, then presses the new
						// button and its background, and hides the button's blink while it is
						// held.
						if(touchedView != null && touchedView != pressedButton){
							touchedView.setPressed(true);
							Log.v("Touch down event", "tag down button " + tagTouched);							
							if (pressedButton != null){
								pressedButton.setPressed(false);
								if (pressedButton.getTag() != null){
									hideBlicks(Integer.parseInt(pressedButton.getTag().toString()),false);
								}
								pressedButton = null;
								if (backOfPressedButton != null){
									backOfPressedButton.setPressed(false);
									backOfPressedButton = null;
								}
							}
							
							
							pressedButton = touchedView; 
							if (backOfTouchedView != null){
								backOfTouchedView.setPressed(true);
								// The DOWN event also goes to the background's onTouchEvent.
								backOfTouchedView.onTouchEvent(event);
							}
							
							if (pressedButton.getTag() != null){
								hideBlicks(Integer.parseInt(pressedButton.getTag().toString()),true);
							}

							backOfPressedButton = backOfTouchedView;
						}
						return true;
					case MotionEvent.ACTION_UP:
						// A click fires only when the finger lifts over the same button it went
						// down on. Lifting over a different button leaves the first one pressed
						// until a later miss, cancel or DOWN.
						if (pressedButton != null && pressedButton == touchedView){
							if (pressedButton.getTag() != null){
								hideBlicks(Integer.parseInt(pressedButton.getTag().toString()),false);
							}
							Log.v("Touch up event", "tag up button " + tagTouched);
							touchedView.setPressed(false);
							touchedView.onTouchEvent(event);
							// performClick runs the child's click listener, which dispatches the
							// command.
							pressedButton.performClick();
							pressedButton = null;
							if (backOfPressedButton != null){
								backOfPressedButton.setPressed(false);
								backOfTouchedView.onTouchEvent(event);
							}
						}
						return true;
					// Moves and other actions are consumed without changing the pressed state.
					default:
						return true;
					}
				}
				return true;
			}

		};
		this.setOnTouchListener(onTouchListener);
		OnClickListener buttonOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.v("OnClickListener","tag click  " + v.getTag().toString());
				if (state != null){
					int tagClicked = Integer.parseInt(v.getTag().toString());
					for (TrinketButtonTemplate buttonTemplate:templateOfTrinket.getButtonTemplateList()){
						if (buttonTemplate.getTag() == tagClicked){
							executeCommand(buttonTemplate,state);
						}
					}
				}
			}
		};
		for (int i=0;i<trinketViewWithButtons.getChildCount();i++){
			ImageView buttonView = (ImageView)trinketViewWithButtons.getChildAt(i);
			// Children are marked not clickable and their touch listeners consume nothing, so
			// presses come only from the layout's listener. In Android's View, setOnClickListener
			// below makes a non-clickable view clickable again.
			buttonView.setClickable(false);
			buttonView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			buttonView.setOnClickListener(buttonOnClickListener);
		}
	}

	/**
	 * Create and return ImageView from resource id
	 * @param resId - resource id
	 */
	private ImageView createImageView(int resId){
		ImageView imageView;
		if (resId == 0){
			imageView = new ImageView(getContext());
		}
		else{
			imageView = new ImageView(getContext());
			// The bitmap comes from the BitmapFactoryHack shared by all instances of this view.
			imageView.setImageBitmap(bitmapFactoryHack.alloc(getContext(), resId));
			imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		}
		
		return imageView;
	}	
	
	/**
	 * Execute command for buttontemplate
	 * @param state
	 * @param buttonTemplate
	 */
	private void executeCommand(TrinketButtonTemplate buttonTemplate,TrinketState state){
		// Dialogs are shown on the parent of the view's activity, and screen launches cast that
		// parent to TabGroupActivity, so the view must live inside a tab group.
		Activity activity = (Activity)getContext();
		activity = activity.getParent();
		// A template without a command, or marked for advertising, shows an advertising message
		// chosen by its available command string: one for service, one for position, or the
		// general one.
		if (buttonTemplate.getCurrentCommand() == null || buttonTemplate.isAdvertizing()){
			String cmdName = buttonTemplate.getAvaliableCommandsStr();
			if (cmdName.equals("ServiceState")){
				showAdDialog(activity,R.string.ad_servicestate);
			} else if (cmdName.equals("Position")){
				showAdDialog(activity,R.string.ad_position);
			} else {
				showAdDialog(activity);
			}
		} else if (buttonTemplate.getCurrentCommand().getName().equals("Empty")){
			String cmdName = buttonTemplate.getAvaliableCommandsStr();
			if (cmdName.equals("ServiceState")){
				showAdDialog(activity,R.string.ad_servicestate);
			} else if (cmdName.equals("Position")){
				showAdDialog(activity,R.string.ad_position);
			} else {
				showAdDialog(activity);
			}
		} else if (buttonTemplate.inProgress() && (buttonTemplate.getCurrentCommand() == null || !buttonTemplate.getCurrentCommand().getName().equals("Position"))){
			Dialog dialog = DialogFactory.getSimpleDialog(((Activity)getContext()).getParent().getParent(),R.string.cmd_sent_alert);
			if (!dialog.isShowing()){
				dialog.show();
			}
		} else if (buttonTemplate.getCurrentCommand().getName().equals("Doors")){
			doors(activity, state.getId(), buttonTemplate.getColorOnImageMap());
		} else  if (buttonTemplate.getCurrentCommand().getName().equals("DoorsOpenClose")){
			if (buttonTemplate.isEnabled()) {
				closeDoors(activity, state.getId(), buttonTemplate.getColorOnImageMap());
			}
			else {
				openDoors(activity, state.getId(), buttonTemplate.getColorOnImageMap());
			}
		} else  if (buttonTemplate.getCurrentCommand().getName().equals("EngineStart")){
			if (buttonTemplate.isEnabled()) {
				stopEngine(activity, state.getId(), buttonTemplate.getColorOnImageMap());
			}
			else {
				startEngine(activity, state.getId(), buttonTemplate.getColorOnImageMap());
			}
		} else if (buttonTemplate.getCurrentCommand().getName().equals("HornLights")){
			findMe(activity, state.getId(), buttonTemplate.getColorOnImageMap());
		}  else if (buttonTemplate.getCurrentCommand().getName().equals("Help")){
			callToCS(activity, state.getId(), buttonTemplate.getColorOnImageMap());
		} else if (buttonTemplate.getCurrentCommand().getName().equals("Emergency")){
			callToHelp(activity, state.getId(), buttonTemplate.getColorOnImageMap());
		} else if (buttonTemplate.getCurrentCommand().getName().equals("ServiceState")){
			if (buttonTemplate.isEnabled()) {
				stopService(activity, state.getId(), buttonTemplate.getColorOnImageMap());								
			} else {
				startSetServiceTime(activity,state.getId(),buttonTemplate.getColorOnImageMap());
			}
		} else if (buttonTemplate.getCurrentCommand().getName().equals("Position")){
			startLocation(activity, state.getId(), buttonTemplate.getColorOnImageMap());
		}
	}
	
	
	/**
	 * Each command dialog method here fills a TimerDialog with accent color, button text, title,
	 * image and actions, then gets the dialog from DialogFactory. It is shown on the UI thread
	 * unless already showing, and errors while showing are only logged.
	 */
	private static void doors(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(BLUE));
		timerDialog.setOkButtonText(activity.getString(R.string.open_doors));
		timerDialog.setTitleText(activity.getString(R.string.open_doors_cmd));
		timerDialog.setImgRes(R.drawable.car_door_open_blue);
		DoorsAction doorsAction = new DoorsAction(activity,id);
		timerDialog.setAction(doorsAction);
		timerDialog.setForceAction(doorsAction);
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","Doors dialog error: " + e.toString());
				}
			}
		});
	}
	
	private void stopService(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(BLUE));
		timerDialog.setOkButtonText(activity.getString(R.string.execute));
		// The title's *t placeholder is replaced with the service time computed from the current
		// state, which is why this method reads the instance field.
		timerDialog.setTitleText(activity.getString(R.string.stop_service).replace("*t", Utils.getServiceTime(activity,state)));		
		timerDialog.setImgRes(R.drawable.alert_blue);
		StopServiceAction stopServiceAction = new StopServiceAction(activity,id);
		timerDialog.setAction(stopServiceAction);
		timerDialog.setForceAction(stopServiceAction);
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","stopService dialog error: " + e.toString());
				}
			}
		});
	}
	
	private static void showAdDialog(Activity activity){
		showAdDialog(activity,R.string.ad);
	}
	
	/**
	 * Advertising dialogs come from DialogFactory.getSimpleDialog2 with the given string resource;
	 * the one-argument form uses the general ad text.
	 */
	private static void showAdDialog(final Activity activity,int stringID){
		final Dialog dialog = DialogFactory.getSimpleDialog2(activity,stringID);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","showAdDialog error: " + e.toString());
				}
			}
		});
	}
	
	private static void startSetServiceTime(Activity activity,long id, int color){
		// The vehicle id and the button's map color travel as the extras id and color to the child
		// screen, which is started under the given name inside the tab group.
		Intent intent = new Intent(activity, SetServiceScreen.class);		
		intent.putExtra("id", id);
		intent.putExtra("color", color);
		((TabGroupActivity)activity).startChildActivity("SetServiceScreen", intent);
	}
	
	private static void startLocation(Activity activity,long id, int color){
		Intent intent = new Intent(activity, LocationScreen.class);		
		intent.putExtra("id", id);
		intent.putExtra("color", color);
		((TabGroupActivity)activity).startChildActivity("LocationScreen", intent);
	}
	
	private static void callToHelp(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(RED));
		timerDialog.setOkButtonText(activity.getString(R.string.call_back));
		timerDialog.setTitleText(activity.getString(R.string.call_alarm_cmd));
		timerDialog.setImgRes(R.drawable.help_red);		
		// setAction receives a CallAction for a fixed number and setForceAction a CallBackAction
		// flagged true; the contact-center variant passes false.
		timerDialog.setAction(new CallAction(activity,"+75550000000"));
		timerDialog.setForceAction(new CallBackAction(activity,id,true));
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true,false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","callToHelp error: " + e.toString());
				}
			}
		});
	}
	
	private static void callToCS(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(GREEN));
		timerDialog.setOkButtonText(activity.getString(R.string.call_back));
		timerDialog.setTitleText(activity.getString(R.string.call_cmd));
		timerDialog.setImgRes(R.drawable.call_green);	
		
		// The office lookup runs under a lock on Vehicle.class, shared with any other code that
		// synchronizes on that class.
		LocalService localService = DataProvider.getInstance().getLocalService(activity);
		PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
		synchronized (Vehicle.class) {
			List<OfficeItem> offices = localService.getOffices();

			// With no contact center selected (-1), the first office becomes the selection, so the
			// office list must not be empty.
			if (prefHelper.getSelectedContactCenter() == -1) {
				prefHelper.setContactCenter(offices.get(0).getId());
			}
			OfficeItem currentOffice = localService.getOffice(prefHelper.getSelectedContactCenter());

			// Only the part of the phone field before the first comma is dialed; a field holding
			// two comma-separated numbers dials the first.
			timerDialog.setAction(new CallAction(activity,currentOffice.getPhone().split(",")[0]));		
			timerDialog.setForceAction(new CallBackAction(activity,id,false));
			final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true,false);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if(!dialog.isShowing()){
							dialog.show();
						}
					} catch (Exception e) {
						Log.e("ImageMapView","callToCS error: " + e.toString());
					}
				}
			});
		}
	}

	
	private static void openDoors(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(BLUE));
		timerDialog.setOkButtonText(activity.getString(R.string.open_doors));
		timerDialog.setTitleText(activity.getString(R.string.lock_unit_cmd));
		timerDialog.setImgRes(R.drawable.car_door_open_blue);
		OpenDoorsAction doorsAction = new OpenDoorsAction(activity,id);
		timerDialog.setAction(doorsAction);
		timerDialog.setForceAction(doorsAction);
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","openDoors error: " + e.toString());
				}
			}
		});
	}
	
	private static void closeDoors(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(BLUE));
		timerDialog.setOkButtonText(activity.getString(R.string.close_doors));
		timerDialog.setTitleText(activity.getString(R.string.lock_unit_cmd));
		timerDialog.setImgRes(R.drawable.car_door_close_blue);
		CloseDoorsAction doorsAction = new CloseDoorsAction(activity,id);
		timerDialog.setAction(doorsAction);
		timerDialog.setForceAction(doorsAction);
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","closeDoors error: " + e.toString());
				}
			}
		});
	}
	
	private static void startEngine(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(BLUE));
		timerDialog.setOkButtonText(activity.getString(R.string.execute));
		timerDialog.setTitleText(activity.getString(R.string.start_engine_cmd));
		timerDialog.setImgRes(R.drawable.key_on_blue);
		StartEngineAction startEngineAction = new StartEngineAction(activity,id);
		timerDialog.setAction(startEngineAction);
		timerDialog.setForceAction(startEngineAction);
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","startEngine error: " + e.toString());
				}
			}
		});
	}
	
	private static void stopEngine(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(BLUE));
		timerDialog.setOkButtonText(activity.getString(R.string.execute));
		timerDialog.setTitleText(activity.getString(R.string.stop_engine_cmd));
		timerDialog.setImgRes(R.drawable.key_blue);
		// Stopping uses the same StartEngineAction as starting, with a different title and image.
		StartEngineAction startEngineAction = new StartEngineAction(activity,id);
		timerDialog.setAction(startEngineAction);
		timerDialog.setForceAction(startEngineAction);
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","startEngine error: " + e.toString());
				}
			}
		});
	}
	
	private static void findMe(final Activity activity, final long id, int color) {
		TimerDialog timerDialog = new TimerDialog();
		timerDialog.setActivity(activity);
		timerDialog.setColor(Color.parseColor(BLUE));
		timerDialog.setOkButtonText(activity.getString(R.string.execute));
		timerDialog.setTitleText(activity.getString(R.string.find_me));
		timerDialog.setImgRes(R.drawable.key5_findme_send);
		FindMeAction findMeAction = new FindMeAction(activity,id);
		
		// One FindMeAction instance serves as both the action and the force action.
		timerDialog.setAction(findMeAction);
		timerDialog.setForceAction(findMeAction);
		final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(!dialog.isShowing()){
						dialog.show();
					}
				} catch (Exception e) {
					Log.e("ImageMapView","FindMe error: " + e.toString());
				}
			}
		});
	}

	public TrinketState getState() {
		// Null until generateButtonsByTrinketState, or updateStateByStatusIntent with a non-null
		// state, has run.
		return state;
	}
	
}
