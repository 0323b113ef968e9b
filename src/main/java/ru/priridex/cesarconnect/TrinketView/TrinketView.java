/*
 * Shows a key-fob style panel of image buttons whose layout, images and commands come from a
 * parsed template, and turns taps into command dialogs or child screens. A template is loaded by
 * name, from the styled attribute or through loadResources, and setupHandlers then wires click
 * listeners and links blink overlays to buttons by numeric tag. generateButtonsByTrinketState and
 * updateStateByStatusIntent push a TrinketState into the button templates, redraw their images and
 * restart the timers that later return in-progress, ok and error buttons to default. Those timer
 * tasks run on a java.util.Timer thread and post their view work back to the UI thread. A template
 * must be loaded before any state is pushed, and a state must be set before taps do anything.
 */
package ru.priridex.cesarconnect.TrinketView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonImagesParser;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketButtonTemplate;
import ru.priridex.cesarconnect.data.dataprovider.parser.TrinketTemplateCommandsParser;
import ru.priridex.cesarconnect.data.dataprovider.service.LocalService;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.OfficeItem;
import ru.priridex.cesarconnect.model.TimerDialog;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketCommandBase;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketStateCommand;
import ru.priridex.cesarconnect.model.action.CallAction;
import ru.priridex.cesarconnect.model.action.CallBackAction;
import ru.priridex.cesarconnect.model.action.CloseDoorsAction;
import ru.priridex.cesarconnect.model.action.DoorsAction;
import ru.priridex.cesarconnect.model.action.FindMeAction;
import ru.priridex.cesarconnect.model.action.OpenCloseDoorsAction;
import ru.priridex.cesarconnect.model.action.OpenDoorsAction;
import ru.priridex.cesarconnect.model.action.StartEngineAction;
import ru.priridex.cesarconnect.model.action.StopServiceAction;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.LocationScreen;
import ru.priridex.cesarconnect.view.activity.SetServiceScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

/**
 * Children are matched to templates by their tag, parsed as an int and compared with
 * TrinketButtonTemplate tags. TrinketButton children are the tappable command buttons, and
 * TrinketButtonShadow children are overlays attached to them.
 */
public class TrinketView extends AbsoluteLayout implements View.OnClickListener {
	
	/**
	 * Holds the button templates, blink templates and image names. It stays null until
	 * loadResources runs, so nearly every other method needs a template loaded first.
	 */
	private TrinketTemplateCommandsParser templateOfTrinket;
	private String templateXmlFileName;
	/**
	 * The last state received. onClick ignores taps while it is null, and the drawing and timer
	 * methods dereference it without a check.
	 */
	private TrinketState state;
	/**
	 * Dialog colours: GREEN is used for the contact-centre call, RED for the emergency call and
	 * BLUE for every other dialog.
	 */
	private static final String GREEN = "#73d802";
	private static final String RED = "#cd0000";
    private static final String BLUE = "#00abff";
	
	/**
	 * One Timer carries all pending revert tasks. A cancelled java.util.Timer rejects new
	 * schedules, so setupTimersForButtons replaces it with a fresh instance instead of reusing it.
	 */
	private Timer timerForUpdatingImages = new Timer();
	
	

	/**
	 * Enables the drawing cache and then reads the template name from the XML attributes, loading
	 * the template immediately when one is given.
	 */
	public TrinketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setDrawingCacheEnabled(true);
        loadAttributes(attrs);
	}
	
	/**
	 * Delegates to the three-argument constructor with a default style of 0.
	 */
	public TrinketView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		loadAttributes(attrs);
	}

	/**
	 * No XML attributes are available here, so the template can be supplied afterwards through
	 * loadResources.
	 */
	public TrinketView(Context context) {
		this(context,null);
	}
	
	/**
	 * Rebuilds the link between buttons and their overlays. The first pass empties every button's
	 * shadow list so that a repeated call does not add the same shadow twice. The second pass
	 * registers this view as the click listener of each button. For each shadow it finds the
	 * templates whose getTagOfBlinck equals the shadow's tag, then appends the shadow to every
	 * button whose tag equals that template's tag. Example: a shadow tagged 7 and a template with
	 * tag 3 and tagOfBlinck 7 put the shadow into the list of the button tagged 3.
	 */
	public void setupHandlers(){
		for (int i = 0; i < getChildCount(); i++) {
			if(TrinketButton.class.isInstance(getChildAt(i))){
                ((TrinketButton)getChildAt(i)).getShadowViewList().clear();
			}
		}
        for (int i = 0; i < getChildCount(); i++) {
            if(TrinketButton.class.isInstance(getChildAt(i))){
                getChildAt(i).setOnClickListener(this);
            }
           // The try sits inside the outer loop, so a missing or non-numeric tag throws and is
           // swallowed for this child only. That includes a bad tag on any child scanned in the
           // inner loop, which stops the linking for the current shadow, while the remaining
           // children are still processed.
           try{ if(TrinketButtonShadow.class.isInstance(getChildAt(i))){
            View viewOfShadow = getChildAt(i);
            int tagOfShadow = Integer.parseInt(viewOfShadow.getTag().toString());
            for(TrinketButtonTemplate buttonTemplate : templateOfTrinket.getButtonTemplateList()){
                if (buttonTemplate.getTagOfBlinck() == tagOfShadow){
                    for(int j = 0; j < getChildCount(); j++){
                        View viewWithBlick = getChildAt(j);
                        int tagOfViewWithBlick = Integer.parseInt(viewWithBlick.getTag().toString());
                        if (TrinketButton.class.isInstance(viewWithBlick) && (tagOfViewWithBlick == buttonTemplate.getTag()) ){
                            ((TrinketButton)viewWithBlick).getShadowViewList().add((TrinketButtonShadow)viewOfShadow);
                        }
                    }
                }
            }

        } }catch(Exception e){

        }
        }
	}

	@Override
	public void onClick(View v) {
		int tagClicked;
        Log.v("OnClickListener","tag click  "+v.getTag().toString());
		if (state!=null){
			tagClicked = Integer.parseInt(v.getTag().toString());
			for(TrinketButtonTemplate buttonTemplate : templateOfTrinket.getButtonTemplateList()){
                if(buttonTemplate.getTag() == tagClicked){
                    executeCommand(buttonTemplate,state);
	             }
		    }
	   }
	}
	
	/**
	 * Cancels every pending revert task. No new task can be scheduled until setupTimersForButtons
	 * installs a new Timer.
	 */
	public void stopTimer(){
		timerForUpdatingImages.cancel();
	}
	
	/**
	 * The interval is the time in milliseconds since the command's last update. If it lies in [0,
	 * ERROR_STATE_TIMER_TIME], a task is scheduled for the time that remains, and that task resets
	 * the template to default and redraws it. Example: with a limit of 10000 ms and an update 4000
	 * ms ago, the task fires after 6000 ms. Outside the window nothing is scheduled and the
	 * template keeps its state. cmd and its update time must be non-null.
	 */
	private void setupFailTimer(final TrinketButtonTemplate buttonTemplate, final TrinketStateCommand cmd){
		Date nowDate = new Date(); 
		Long interval = (nowDate.getTime() - cmd.getUpdated().getTime());
		// An interval of exactly 0 is accepted here, because setupInProgressTimer stamps the
		// command with the current time just before calling this method.
		if((interval >= 0) && (interval <= TrinketCommandBase.ERROR_STATE_TIMER_TIME)){
			if(timerForUpdatingImages != null){
				timerForUpdatingImages.schedule(new TimerTask() {
					final TrinketButtonTemplate temp = buttonTemplate;
					@Override
					public void run() {
						// Runs on the timer thread. The template change and the view change are
						// posted to the UI thread, which requires the view's context to be an Activity.
						((Activity)getContext()).runOnUiThread(new Runnable() {
							public void run() {
								temp.setDefault();
								setImageForTemlateButton(temp);
							}
						});
					}
				}, TrinketCommandBase.ERROR_STATE_TIMER_TIME - interval);
			}
		}
	}
	
	/**
	 * Works like setupFailTimer with the ok duration, except that the interval must be strictly
	 * positive. An update stamped at this very millisecond therefore schedules nothing.
	 */
	private void setupOkTimer(final TrinketButtonTemplate buttonTemplate, final TrinketStateCommand cmd){
		Date nowDate = new Date(); 
		Long interval = (nowDate.getTime() - cmd.getUpdated().getTime());
		
		if((interval > 0) && (interval <= TrinketCommandBase.OK_STATE_TIMER_TIME)){
			timerForUpdatingImages.schedule(new TimerTask() {
				final TrinketButtonTemplate temp = buttonTemplate;
				@Override
				public void run() {
					((Activity)getContext()).runOnUiThread(new Runnable() {
						public void run() {
							temp.setDefault();
							setImageForTemlateButton(temp);
						}
					});
				}
			}, TrinketCommandBase.OK_STATE_TIMER_TIME - interval);
		}
	}
	
	/**
	 * While the command is still inside the loading window, a task scheduled for the remaining
	 * time re-derives the template from its command, then sets the template to default and redraws
	 * it.
	 */
	private void setupInProgressTimer(final TrinketButtonTemplate buttonTemplate,final TrinketStateCommand cmd){
		Date nowDate = new Date(); 
		Long interval = (nowDate.getTime() - cmd.getUpdated().getTime());
		if((interval > 0) && (interval <= TrinketCommandBase.LOADING_STATE_TIMER_TIME)){
			timerForUpdatingImages.schedule(new TimerTask() {
				final TrinketButtonTemplate temp = buttonTemplate;
				@Override
				public void run() {
					// The templates are changed on the UI thread, which also redraws them.
					((Activity)getContext()).runOnUiThread(new Runnable() {
						public void run() {
							setupButtonsStateFromTrinketCommands(temp);
							temp.setDefault();
							setImageForTemlateButton(temp);
						}
					});
				}
			}, TrinketCommandBase.LOADING_STATE_TIMER_TIME - interval);
		}else if (interval >= TrinketCommandBase.LOADING_STATE_TIMER_TIME){
		   if(cmd!=null){
		      cmd.setActiveState(3);
			  cmd.setUpdated(new Date());
		   }
		   // Uses the interval computed before the new stamp. Only a timeout reached within 360000
		   // ms (six minutes) shows the error and starts an error timer; the new stamp makes that
		   // timer see an interval near 0 and wait the full error time. Older timeouts leave the
		   // template's state unchanged.
		   if(interval <= 360000L){
			   buttonTemplate.setError();
			   setupFailTimer(buttonTemplate, cmd);
		   }
	    }
	}
	
	/**
	 * Maps the state's command for this template to a visual state: active state 1 gives in
	 * progress, 2 gives ok, 3 gives error and any other value gives default. This mapping applies
	 * only when the last update lies strictly between 0 and LOADING_STATE_TIMER_TIME ago;
	 * otherwise the template keeps its current state. A missing command or update time forces
	 * default.
	 */
	private void setupButtonsStateFromTrinketCommands(TrinketButtonTemplate buttonTemplate){
		if(buttonTemplate.getCurrentCommand()!= null){
			TrinketStateCommand cmd = state.commandForName(buttonTemplate.getCurrentCommand().getName());
		      if(cmd != null && cmd.getUpdated() != null ){
		         Date nowDate = new Date(); 
			     Long interval = (nowDate.getTime() - cmd.getUpdated().getTime());
		         if((interval > 0) && (interval < TrinketCommandBase.LOADING_STATE_TIMER_TIME)){
	    			if(cmd.getActiveState() == 2){
	    				buttonTemplate.setOk();
	    			}else if (cmd.getActiveState() == 1){
	    				buttonTemplate.setInProgress();
	    			}else if (cmd.getActiveState() == 3){
	    				buttonTemplate.setError();
	    			}else{
	    				buttonTemplate.setDefault();
	    			}
	    		}
	    	}else{
	    		buttonTemplate.setDefault();
	    	}
	  }
	}
	
	/**
	 * Cancelling and replacing the Timer first drops the tasks scheduled for the previous state,
	 * so they cannot later overwrite the new state. For each template with a command, its visual
	 * state is derived before the three checks, so the timer that is scheduled matches the state
	 * just derived.
	 */
	private void setupTimersForButtons(){
		timerForUpdatingImages.cancel();
		timerForUpdatingImages = new Timer();
		for(TrinketButtonTemplate buttonTemplate : templateOfTrinket.getButtonTemplateList()){
			if(buttonTemplate.getCurrentCommand()!= null){
				   setupButtonsStateFromTrinketCommands(buttonTemplate);
				   TrinketStateCommand cmd = state.commandForName(buttonTemplate.getCurrentCommand().getName());
				   if(buttonTemplate.inProgress()){
					   setupInProgressTimer(buttonTemplate,cmd);
				   }
				   if(buttonTemplate.isOk()){
					   setupOkTimer(buttonTemplate,cmd);
				   }
				   if(buttonTemplate.isError()){
					   setupFailTimer(buttonTemplate, cmd);
				   }
			}
		}
		
	}
	
	/**
	 * Redraws the overlay child for one blink template according to the state of the template that
	 * emits light. Every child is cast to ImageView, so all children must be ImageViews. The image
	 * name comes from the parser and is keyed by the blink template's available-commands string
	 * and a state name.
	 */
	private void setImageForBlickTemlateButton(TrinketButtonTemplate blickTemplate, TrinketButtonTemplate emmitTemplate){

		for(int i = 0; i < getChildCount(); i++){
			ImageView buttonView = (ImageView) getChildAt(i);
			if(buttonView.getTag() != null){
				int bTag = Integer.parseInt(buttonView.getTag().toString());
				if(bTag == blickTemplate.getTag()){
					// Alpha and visibility are reset on the matching child only, so blink images
					// hidden by an earlier blink template stay hidden. It may be hidden again below.
					buttonView.setAlpha(255);
					buttonView.setVisibility(View.VISIBLE);
					// The state name follows the emitter. Example: an emitter in error yields
					// "default_error", and one in none of the three states keeps "default".
					String blinkSate = "default";
					if(emmitTemplate.inProgress()){
						blinkSate = "default_in_progress";
					}else if(emmitTemplate.isOk()){
						blinkSate = "default_ok";
					}else if (emmitTemplate.isError()){
						blinkSate = "default_error";
					}
					String resourceName = templateOfTrinket.blickImageResourceName(blickTemplate.getAvaliableCommandsStr(),blinkSate);
					// A resource name of "Empty" makes the overlay fully transparent instead of
					// loading an image.
					if("Empty".equals(resourceName)){
						buttonView.setAlpha(0);
					}else{
						buttonView.setImageResource((Utils.getResIdByName(getContext(), resourceName)));
					}
					// For a service-dependent overlay, when the state carries a ServiceState
					// command, the overlay is hidden as soon as any TrinketButton child is in
					// reverse mode, not only the service button.
					if(blickTemplate.isDepending_form_service()){
						TrinketStateCommand cmd = state.commandForName("ServiceState");
						if (cmd != null){
							for(int j = 0; j < getChildCount(); j++){
								if(TrinketButton.class.isInstance(getChildAt(j))){
									ImageView serviceButton = (ImageView) getChildAt(j);
									if(((TrinketButton) serviceButton).isReverseMode()){
										buttonView.setAlpha(0);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Updates the first TrinketButton child whose tag equals the template's tag. It expires stale
	 * command states, sets the image named by the parser for that tag, and then applies the
	 * ServiceState reverse mode and background. The template's current command must be non-null;
	 * the callers check this.
	 */
	private void setImageForTemlateButton(TrinketButtonTemplate buttonTemplate){
		Drawable bg;
		for(int i = 0; i < getChildCount(); i++){
			if(TrinketButton.class.isInstance(getChildAt(i))){
				TrinketButton buttonView = (TrinketButton) getChildAt(i);
				if(buttonView.getTag() != null){
					int bTag = Integer.parseInt(buttonView.getTag().toString());
					if(bTag == buttonTemplate.getTag()){
						TrinketStateCommand cmd = state.commandForName(buttonTemplate.getCurrentCommand().getName());
						if(cmd != null && cmd.getUpdated() != null && cmd.getActiveState()!= 0){
							Date nowDate = new Date();
							Long interval = (nowDate.getTime() - cmd.getUpdated().getTime());
							// Each active state expires after its own limit: 1 after the loading
							// time, 3 after the error time and 2 after the ok time. Example: a
							// command in state 1 updated longer ago than the loading time is set
							// to 0 and its template to default before the image name is looked up.
							if((cmd.getActiveState() == 1) && (interval>TrinketCommandBase.LOADING_STATE_TIMER_TIME)){
								cmd.setActiveState(0);
								buttonTemplate.setDefault();
							}else if((cmd.getActiveState() == 3) && (interval>TrinketCommandBase.ERROR_STATE_TIMER_TIME)){
								cmd.setActiveState(0);
								buttonTemplate.setDefault();
							}else if((cmd.getActiveState() == 2) && (interval>TrinketCommandBase.OK_STATE_TIMER_TIME)){
								cmd.setActiveState(0);
								buttonTemplate.setDefault();
							}
						}
				     	String imageResourceName = templateOfTrinket.imageResourceNameForTag(Integer.parseInt(buttonView.getTag().toString()));
				     	if(imageResourceName != null){
		    	            buttonView.setImageResource(Utils.getResIdByName(getContext(), imageResourceName));
		    	            // For ServiceState, reverse mode ends up true exactly when "in
		    	            // progress" differs from "service enabled". For example, in progress
		    	            // with the service disabled gives true, and idle with the service
		    	            // enabled also gives true.
		    	            if((cmd!= null) && ("ServiceState".equals(cmd.getCmdCode()))){
		    	              if(buttonTemplate.inProgress()){
		    	        	    if(state.isServiceStateEnabled()){
		    	        		  buttonView.setReverseMode(false);
		    	        	    }else{
		    	        		  buttonView.setReverseMode(true);
		    	        	    }
		    	              }else{
		    	            	if(state.isServiceStateEnabled()){
			    	        		  buttonView.setReverseMode(true);
			    	        	    }else{
			    	        		  buttonView.setReverseMode(false);
			    	             }
		    	              }
		    	            }
		    	            // Applies only to templates whose layout name contains "key1". It
		    	            // picks one of two backgrounds and sets reverse mode to false,
		    	            // overriding the block above. The one exception is in progress with
		    	            // the service disabled, which keeps the earlier background and reverse
		    	            // mode.
		    	            if((cmd!= null) && ("ServiceState".equals(cmd.getCmdCode())) && (templateOfTrinket.getXmlLayoutName().contains("key1"))){
			    	              if(buttonTemplate.inProgress()){
			    	        	    if(state.isServiceStateEnabled()){
			    	        	      bg =  getContext().getResources().getDrawable(R.drawable.template_1_button_right);
			    	        	      buttonView.setBackgroundDrawable(bg);
			    	        	      buttonView.setReverseMode(false);
			    	        	    }
			    	              }else{
			    	            	if(state.isServiceStateEnabled()){
			    	            	  bg =  getContext().getResources().getDrawable(R.drawable.template_1_button_right_1);
			    	            	  buttonView.setBackgroundDrawable(bg);
			    	            	  buttonView.setReverseMode(false);
			    	        	    }else{
			    	        	      bg =  getContext().getResources().getDrawable(R.drawable.template_1_button_right);
			    	        	      buttonView.setBackgroundDrawable(bg);
			    	        	      buttonView.setReverseMode(false);
			    	        	    }
			    	              }
			    	         }
				     	}
						// Stops after the first matching child, so a second child with the same
						// tag is never redrawn here.
						break;
					}
				}
			}
		}
		// A light-emitting template also drives every blink overlay, so these are redrawn after
		// the button itself.
		if(buttonTemplate.isEmmit_light()){
		  for(TrinketButtonTemplate blickTemplate : templateOfTrinket.getBlickTemplateList()){
			setImageForBlickTemlateButton(blickTemplate,buttonTemplate);
		  }
		}
	}
	
	/**
	 * Applies one command's status broadcast. A null newState keeps the previous state, which must
	 * then already exist. The templates bound to TRINKET_CMD_CODE get their enabled flag from the
	 * state and a visual state from STATUS_FOR_COMMAND, compared with the TitleStatus names,
	 * before they are redrawn. STATUS_FOR_COMMAND must be present whenever a template matches.
	 * Timers are rebuilt at the end for all templates.
	 */
	public void updateStateByStatusIntent(Intent statusIntent,TrinketState newState){
		if (newState != null){
	       state = newState;
		}
		String statusType = statusIntent.getStringExtra("STATUS_FOR_COMMAND");
		String cmdCode = statusIntent.getStringExtra("TRINKET_CMD_CODE");
		for(TrinketButtonTemplate buttonTemplate : templateOfTrinket.getButtonTemplateList()){
			    // A null or unknown command code simply matches no template, so only the blink and
			    // timer steps below take effect.
			    if((buttonTemplate.getCurrentCommand()!= null) && (buttonTemplate.getCurrentCommand().getName().equals(cmdCode))){
					if(state.isEnabled(cmdCode)){
						buttonTemplate.setEnabled();
					}else{
						buttonTemplate.setDisabled();
					}
				    if(statusType.equals(TitleManager.TitleStatus.TitleStatusLoading.toString())){
					   buttonTemplate.setInProgress();
				    }else if(statusType.equals(TitleManager.TitleStatus.TitleStatusFailed.toString())){
					   buttonTemplate.setError();
				    }else if (statusType.equals(TitleManager.TitleStatus.TitleStatusSuccesed.toString())){
				       buttonTemplate.setOk();
					}else{
					   buttonTemplate.setDefault();
				    }
				    setImageForTemlateButton(buttonTemplate);
			    }
			    // Runs for every light-emitting template, matched or not, so the overlays follow
			    // the status of any emitter.
			    if(buttonTemplate.isEmmit_light()){
			   	   for(TrinketButtonTemplate blickTemplate : templateOfTrinket.getBlickTemplateList()){
			        setImageForBlickTemlateButton(blickTemplate, buttonTemplate);
			     }
			    }
			}
		   setupTimersForButtons();
	}
	
	/**
	 * The TypedArray is recycled before loading because only the name is needed. When the
	 * attribute is absent, nothing is loaded and the view stays without a template.
	 */
	private void loadAttributes(AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.Theme);
        // styleable index of the template file name attribute
        String name = t.getString(R.styleable.Theme_templateName);
        t.recycle();
        if (name != null) loadResources(name);
    }
	
	/**
	 * Removes the current children, then parses the named template with a new parser and hands it
	 * to the overload below.
	 */
	public void loadResources(String name) {
        removeAllViews();
        templateXmlFileName = name;
        templateOfTrinket = new TrinketTemplateCommandsParser(getContext());
        templateOfTrinket.parceTemplateByName(templateXmlFileName);
        loadResources(templateOfTrinket);
    }
	
	/**
	 * Accepts a parser that was already parsed, records its template file name and rewires the
	 * click and shadow links for the current children.
	 */
	public void loadResources(TrinketTemplateCommandsParser templateOfTrinket) {
		this.templateOfTrinket = templateOfTrinket;
		templateXmlFileName = templateOfTrinket.getFileOfTemplate();
		setupHandlers();
    }
	
    /**
     * Stores the state, lets the parser choose each button's template from it, then derives, draws
     * and schedules timers for each template that has a command. loadResources must have run
     * first.
     */
    public void generateButtonsByTrinketState(TrinketState trinketState){
        state = trinketState;
        templateOfTrinket.setState(trinketState);
        templateOfTrinket.templateForButtonsFromState(state);
        for(TrinketButtonTemplate buttonTemplate : templateOfTrinket.getButtonTemplateList()){
    	    if(buttonTemplate.getCurrentCommand() != null    ){
    		  setupButtonsStateFromTrinketCommands(buttonTemplate);
    	      setImageForTemlateButton(buttonTemplate);
    	    }
        }
        setupTimersForButtons();
    }
    
    /**
     * The dialogs and child screens use the parent of the view's activity, which is the tab-group
     * host. Templates that are advertising, or that have no current command, show an advertisement
     * dialog chosen by the available-commands string. A command named "Empty" does the same.
     */
    private void executeCommand(TrinketButtonTemplate buttonTemplate,TrinketState state){
        Activity activity = ((Activity)this.getContext()).getParent();
        if(buttonTemplate.getCurrentCommand() != null && !buttonTemplate.isAdvertizing()){
		    if(buttonTemplate.getCurrentCommand().getName().equals("Empty")){
		    	String cmdName = buttonTemplate.getAvaliableCommandsStr();
		    	if(cmdName.equals("ServiceState")){
		    		showAdDialog(activity,R.string.ad_servicestate);
		    	}else if(cmdName.equals("Position")){
		    		showAdDialog(activity,R.string.ad_position);
		    	}else{
		    		showAdDialog(activity);
		    	}
		    }else{
                // While a command is in progress, any button other than Position only shows a
                // "command sent" alert, built on the grandparent activity, and is not dispatched
                // again.
                if(buttonTemplate.inProgress()){
                    TrinketButtonImagesParser currentCommand = buttonTemplate.getCurrentCommand();
                    if(currentCommand==null || !currentCommand.getName().equals("Position")){
                        Dialog dialog = DialogFactory.getSimpleDialog(((Activity)getContext()).getParent().getParent(),R.string.cmd_sent_alert);
                        if (!dialog.isShowing()){
                            dialog.show();
                        }
                        return;
                    }
                }
                // Dispatches on the command name. Names that are not listed do nothing.
                String currentCommandName = buttonTemplate.getCurrentCommand().getName();
		        if(currentCommandName.equals("Doors")){
		    	    doors(activity,state.getId(),buttonTemplate.getColorOnImageMap());
		        }else if(currentCommandName.equals("DoorsOpenClose")){
		        	openCloseDoors(activity,state.getId(),currentCommandName);
		        }else if(currentCommandName.equals("EngineStart") || currentCommandName.equals("EngineStop")){
		        	startStopEngine(activity,state.getId(),currentCommandName);
		        }else if(currentCommandName.equals("HornLights") || currentCommandName.equals("HornLightsOff")){
		        	findMeOnOff(activity,state.getId(),currentCommandName);
		        }
		        else if(currentCommandName.equals("Help")){
		    	    callToCS(activity,state.getId(),buttonTemplate.getColorOnImageMap());
		        }else if(currentCommandName.equals("Emergency")){
		    	    callToHelp(activity,state.getId(),buttonTemplate.getColorOnImageMap());
		        }else if(currentCommandName.equals("ServiceState")){
		    	    // An enabled ServiceState button offers to stop the service; otherwise it
		    	    // opens the screen where the service time is set.
		    	    if(buttonTemplate.isEnabled()){
		    		    stopService(activity,state.getId(),buttonTemplate.getColorOnImageMap());
		        	}else{
		        	    startSetServiceTime(activity,state.getId(),buttonTemplate.getColorOnImageMap());
		        	}
		    	 }else if(currentCommandName.equals("Position")){
		    	    startLocation(activity,state.getId(),buttonTemplate.getColorOnImageMap());
		        }      
		    }
	     }else{
	    	 String cmdName = buttonTemplate.getAvaliableCommandsStr();
		    	if(cmdName.equals("ServiceState")){
		    		showAdDialog(activity,R.string.ad_servicestate);
		    	}else if(cmdName.equals("Position")){
		    		showAdDialog(activity,R.string.ad_position);
	    	    }else{
	    		    showAdDialog(activity);
	    	   }
	       }
    }
    
    
    /**
     * Builds a blue timer dialog with one DoorsAction serving as both the action and the force
     * action, and posts it to the UI thread so it can be called from any thread. A failure to show
     * the dialog is only logged.
     */
    private static void doors(final Activity activity, long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setOkButtonText(activity.getString(R.string.open_doors));
    	timerDialog.setTitleText(activity.getString(R.string.open_doors_cmd));
    	timerDialog.setImgRes(R.drawable.car_door_open_blue);
        DoorsAction doorsAction = new DoorsAction(activity, id);
        timerDialog.setAction(doorsAction);
        timerDialog.setForceAction(doorsAction);
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,false);
        activity.runOnUiThread(new Runnable(){
		  public void run() {
		    	try{
				  if (!dialog.isShowing()) {
				     dialog.show();
				  }
		    	}catch (Exception e){
		    		Log.e("ImageMapView", "Doors dialog error: "+e.toString());
		    	}
		  }
	    });
        
   }
    
    /**
     * Instance method because the title needs the current state: the "*t" marker in the
     * stop_service string is replaced by the service time that Utils formats from that state.
     */
    private void stopService(final Activity activity, long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setOkButtonText(activity.getString(R.string.execute));
    	String messageStr = activity.getString(R.string.stop_service).replace("*t", Utils.getServiceTime(activity,state));
    	timerDialog.setTitleText(messageStr);
    	timerDialog.setImgRes(R.drawable.alert_blue);
        StopServiceAction stopServiceAction = new StopServiceAction(activity,id);
        timerDialog.setAction(stopServiceAction);
        timerDialog.setForceAction(stopServiceAction);
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
        activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	}catch (Exception e){
  		    		Log.e("ImageMapView", "stopService dialog error: "+e.toString());
  		    	}
  		  }
  	    });
    }
    
    /**
     * Shows the generic advertisement text.
     */
    private static void showAdDialog(Activity activity){
    	showAdDialog(activity,R.string.ad); 
    }
    
    /**
     * Builds a simple dialog for the given string and shows it on the UI thread; show errors are
     * logged, not thrown.
     */
    private static void showAdDialog(Activity activity,int stringID){
    	final Dialog dialog = DialogFactory.getSimpleDialog2(activity,stringID);
       activity.runOnUiThread(new Runnable(){
      	  public void run() {
      	    	try{
      			  if (!dialog.isShowing()) {
      			     dialog.show();
      			  }
      	    	}catch (Exception e){
      	    		Log.e("ImageMapView", "showAdDialog error: "+e.toString());
      	    	}
      	  }
        });
    }
    
    
    /**
     * Passes the vehicle id and colour as extras and opens the screen as a child of the tab group.
     * The activity must therefore be a TabGroupActivity.
     */
    private static void startSetServiceTime(Activity activity, long id,int color){
    	Intent intent = new Intent(activity, SetServiceScreen.class);
		intent.putExtra("id", id);
		intent.putExtra("color", color);
		((TabGroupActivity)activity).startChildActivity("SetServiceScreen", intent);
    }
    
    /**
     * Same launch path as startSetServiceTime, but for the location screen.
     */
    private static void startLocation(Activity activity, long id,int color){
    	Intent intent = new Intent(activity, LocationScreen.class);
		intent.putExtra("id", id);
		intent.putExtra("color", color);
		((TabGroupActivity)activity).startChildActivity("LocationScreen", intent);
    	
    }
    
    /**
     * Same layout as callToCS, except for the red colour, the texts and image, the fixed number
     * dialled by CallAction and the true flag passed to CallBackAction.
     */
    private static void callToHelp(final Activity activity, long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(RED));
    	timerDialog.setOkButtonText(activity.getString(R.string.call_back));
    	timerDialog.setTitleText(activity.getString(R.string.call_alarm_cmd));
    	timerDialog.setImgRes(R.drawable.help_red);
    	timerDialog.setAction(new CallAction(activity, "+70000000000"));
    	timerDialog.setForceAction(new CallBackAction(activity,id,true));
    	final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true,false);
        activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	}catch (Exception e){
  		    		Log.e("ImageMapView", "callToHelp error: "+e.toString());
  		    	}
  		  }
  	    });
    }
    
    /**
     * Dials the first number of the selected contact centre. Example: a phone field "111,222"
     * dials "111".
     */
    private static void callToCS(final Activity activity, final long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(GREEN));
    	timerDialog.setOkButtonText(activity.getString(R.string.call_back));
    	timerDialog.setTitleText(activity.getString(R.string.call_cmd));
    	timerDialog.setImgRes(R.drawable.call_green);
    	LocalService localService = DataProvider.getInstance().getLocalService(activity);
		PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
		// The lock on Vehicle.class covers the read, the default selection and the dialog setup,
		// so these cannot interleave with other code that holds the same lock.
		synchronized (Vehicle.class) {
			List<OfficeItem> offices = localService.getOffices();
			// When no contact centre is selected (-1), the first office becomes the selection.
			// This needs a non-empty office list.
			if (prefHelper.getSelectedContactCenter() == -1)
					prefHelper.setContactCenter(offices.get(0).getId());
        OfficeItem currentOffice = localService
					.getOffice(prefHelper.getSelectedContactCenter());
    	timerDialog.setAction(new CallAction(activity, currentOffice.getPhone().split(",")[0]));
    	timerDialog.setForceAction(new CallBackAction(activity,id,false));
    	final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true,false);
    	activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	  }catch (Exception e){
  		    		Log.e("ImageMapView", "callToCS error: "+e.toString());
  		    	}
  		  }
  	    });
	  }
    }
    
    
    /**
     * Same shape as doors, but with an OpenDoorsAction, the lock title and true as the second
     * dialog flag.
     */
    private static void openDoors(final Activity activity, long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setOkButtonText(activity.getString(R.string.open_doors));
    	timerDialog.setTitleText(activity.getString(R.string.lock_unit_cmd));
    	timerDialog.setImgRes(R.drawable.car_door_open_blue);
        OpenDoorsAction doorsAction = new OpenDoorsAction(activity, id);
        timerDialog.setAction(doorsAction);
        timerDialog.setForceAction(doorsAction);
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
        activity.runOnUiThread(new Runnable(){
		  public void run() {
		    	try{
				  if (!dialog.isShowing()) {
				     dialog.show();
				  }
		    	}catch (Exception e){
		    		Log.e("ImageMapView", "openDoors error: "+e.toString());
		    	}
		  }
	    });
        
   }
    
    /**
     * Mirror of openDoors, using a CloseDoorsAction, close texts and the closed-door image.
     */
    private static void closeDoors(final Activity activity, long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setOkButtonText(activity.getString(R.string.close_doors));
    	timerDialog.setTitleText(activity.getString(R.string.lock_unit_cmd));
    	timerDialog.setImgRes(R.drawable.car_door_close_blue);
    	
        CloseDoorsAction doorsAction = new CloseDoorsAction(activity, id);
        timerDialog.setAction(doorsAction);
        timerDialog.setForceAction(doorsAction);
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
        activity.runOnUiThread(new Runnable(){
		  public void run() {
		    	try{
				  if (!dialog.isShowing()) {
				     dialog.show();
				  }
		    	}catch (Exception e){
		    		Log.e("ImageMapView", "closeDoors error: "+e.toString());
		    	}
		  }
	    });
        
   }
    
    /**
     * Builds an on/off dialog with separate start and stop buttons. The command name from
     * executeCommand is passed along through setCurrentCommand.
     */
    private static void openCloseDoors(final Activity activity, long id,String currentCommand){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setStartButtonText(activity.getString(R.string.open_doors_timer_dialog));
    	timerDialog.setStopButtonText(activity.getString(R.string.close_doors_timer_dialog));
    	timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    	timerDialog.setImgRes(R.drawable.car_door_open_blue);
    	timerDialog.setCurrentCommand(currentCommand);
        OpenCloseDoorsAction doorsAction = new OpenCloseDoorsAction(activity, id);
        timerDialog.setAction(doorsAction);
        timerDialog.setForceAction(doorsAction);
        final Dialog dialog = DialogFactory.getTimerDialogOnOff(timerDialog);
        activity.runOnUiThread(new Runnable(){
		  public void run() {
		    	try{
				  if (!dialog.isShowing()) {
				     dialog.show();
				  }
		    	}catch (Exception e){
		    		Log.e("ImageMapView", "closeDoors error: "+e.toString());
		    	}
		  }
	    });
        
   }
    
    /**
     * Single-button engine start dialog with one StartEngineAction serving as both the action and
     * the force action.
     */
    private static void startEngine(final Activity activity, long id,int color){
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
        activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	}catch (Exception e){
  		    		Log.e("ImageMapView", "startEngine error: "+e.toString());
  		    	}
  		  }
  	    });
    }
    
    /**
     * Same construction as startEngine, with the stop title and image.
     */
    private static void stopEngine(final Activity activity, long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setOkButtonText(activity.getString(R.string.execute));
    	timerDialog.setTitleText(activity.getString(R.string.stop_engine_cmd));
    	timerDialog.setImgRes(R.drawable.key_blue);
    	
        StartEngineAction startEngineAction = new StartEngineAction(activity,id);
        timerDialog.setAction(startEngineAction);
        timerDialog.setForceAction(startEngineAction);
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,false);
        activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	}catch (Exception e){
  		    		Log.e("ImageMapView", "startEngine error: "+e.toString());
  		    	}
  		  }
  	    });
    }
    
    /**
     * executeCommand sends both EngineStart and EngineStop here. The on/off dialog receives the
     * tapped name and one StartEngineAction for both of its actions.
     */
    private static void startStopEngine(final Activity activity, long id,String currentCommand){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setStartButtonText(activity.getString(R.string.start_engine_timer_dialog));
    	timerDialog.setStopButtonText(activity.getString(R.string.stop_engine_timer_dialog));
    	timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    	timerDialog.setImgRes(R.drawable.key_on_blue);
    	timerDialog.setCurrentCommand(currentCommand);
    	
        StartEngineAction startEngineAction = new StartEngineAction(activity,id);
        timerDialog.setAction(startEngineAction);
        timerDialog.setForceAction(startEngineAction);
        final Dialog dialog = DialogFactory.getTimerDialogOnOff(timerDialog);
        activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	}catch (Exception e){
  		    		Log.e("ImageMapView", "startEngine error: "+e.toString());
  		    	}
  		  }
  	    });
    }
    
    /**
     * Single-button horn and lights dialog with one FindMeAction serving as both the action and
     * the force action.
     */
    private static void findMe(final Activity activity, long id,int color){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setOkButtonText(activity.getString(R.string.execute));
    	timerDialog.setTitleText(activity.getString(R.string.find_me));
    	timerDialog.setImgRes(R.drawable.key5_findme_send);
    	
        FindMeAction findMeAction = new FindMeAction(activity,id);
        timerDialog.setAction(findMeAction);
        timerDialog.setForceAction(findMeAction);
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog,true);
        activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	}catch (Exception e){
  		    		Log.e("ImageMapView", "FindMe error: "+e.toString());
  		    	}
  		  }
  	    });
    }
    
    /**
     * On/off variant used for both HornLights and HornLightsOff; the tapped name is handed to the
     * dialog.
     */
    private static void findMeOnOff(final Activity activity, long id,String currentCommandName){
    	TimerDialog timerDialog = new TimerDialog();
    	timerDialog.setActivity(activity);
    	timerDialog.setColor(Color.parseColor(BLUE));
    	timerDialog.setStartButtonText(activity.getString(R.string.find_me_on_timer_dialog));
    	timerDialog.setStopButtonText(activity.getString(R.string.find_me_off_timer_dialog));
    	timerDialog.setTitleText(activity.getString(R.string.start_stop_engine_cmd));
    	timerDialog.setImgRes(R.drawable.key5_findme_send);
    	timerDialog.setCurrentCommand(currentCommandName);
    	
        FindMeAction findMeAction = new FindMeAction(activity,id);
        timerDialog.setAction(findMeAction);
        timerDialog.setForceAction(findMeAction);
        final Dialog dialog = DialogFactory.getTimerDialogOnOff(timerDialog);
        activity.runOnUiThread(new Runnable(){
  		  public void run() {
  		    	try{
  				  if (!dialog.isShowing()) {
  				     dialog.show();
  				  }
  		    	}catch (Exception e){
  		    		Log.e("ImageMapView", "FindMe error: "+e.toString());
  		    	}
  		  }
  	    });
    }
    
    /**
	 * Resets the pressed state of every trinket button.
	 */
	public void unTapButtons() {
		// Only TrinketButton children are reset; shadow overlays are left as they are.
		for (int i = 0; i < getChildCount(); i++) {
			if(TrinketButton.class.isInstance(getChildAt(i))){
				getChildAt(i).setPressed(false);
			}
		}
    }

    /**
     * Returns null until generateButtonsByTrinketState or updateStateByStatusIntent has supplied a
     * state.
     */
    public TrinketState getState() {
        return state;
    }
	

}
