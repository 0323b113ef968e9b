/*
 * Shows a trinket's remote commands as rows of image buttons and keeps each icon in step with its
 * command's state: 1 in progress, 2 success, 3 error. Each row in commands_list is tagged with a
 * command code. generateButtonsByTrinketState shows only the rows of activated commands, picks
 * their icons and then rebuilds all timers. The timers return success and error states to the
 * default after one minute and turn an in-progress command into an error after five; each callback
 * redraws the buttons on the UI thread. Clicks go through executeCommand to dialogs or child
 * screens of the enclosing tab activity, and loadResources must run first to resolve the list and
 * attach the handlers.
 */
package ru.priridex.cesarconnect.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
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
import ru.priridex.cesarconnect.model.action.OpenDoorsAction;
import ru.priridex.cesarconnect.model.action.StartEngineAction;
import ru.priridex.cesarconnect.model.action.StopServiceAction;
import ru.priridex.cesarconnect.model.response.Vehicle;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.utils.Utils;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.activity.LocationScreen;
import ru.priridex.cesarconnect.view.activity.SetServiceScreen;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

public class SubaruTrinketLayout extends RelativeLayout {

	/**
	 * Shared by the UI thread and the timer thread: timer callbacks read and change its commands,
	 * and each click reads it at click time.
	 */
	private TrinketState state;
	/**
	 * Resolved once by loadResources; generateButtonsByTrinketState and addHandlers dereference
	 * it, so they need loadResources to have run first.
	 */
	private LinearLayout commandsListLayout;
	
	/**
	 * Replaced by a new Timer on every rebuild, because a cancelled java.util.Timer rejects
	 * further tasks. Cancelling it drops all pending state timers at once.
	 */
	private Timer timerForUpdatingImages=new Timer();
	
	/**
	 * Dialog accent colours parsed with Color.parseColor: green for the call dialog, red for the
	 * alarm dialog, blue for the vehicle commands.
	 */
	private static final String GREEN = "#73d802";
	private static final String RED = "#cd0000";
    private static final String BLUE = "#00abff";
    
    /**
     * How long a state may stay shown, measured from the command's updated time. Success and error
     * revert after one minute; in progress turns into an error after five.
     */
    private static final long OK_STATE_TIMER_TIME=60000;  // 1 min
    private static final long ERROR_STATE_TIMER_TIME=60000;  // 1 min
    private static final long LOADING_STATE_TIMER_TIME=300000; // 5 min
	
	/**
	 * After this, no pending state change fires until a later rebuild creates a fresh timer.
	 */
	public void stopTimer() {
	    timerForUpdatingImages.cancel();
	}

	
	/**
	 * Reverts an error state to default one minute after the command's updated time, scheduling
	 * only the remainder: updated 20000 ms ago gives a delay of 60000 - 20000 = 40000 ms. If the
	 * update lies in the future, exactly now, or more than a minute back, nothing is scheduled and
	 * the error icon stays until another rebuild.
	 */
	private void setupFailTimer(final TrinketStateCommand cmd) {
	    Date nowDate = new Date();
	    Long interval=(nowDate.getTime() - cmd.getUpdated().getTime());
       // if timer still have time;
	    if (interval > 0 &&  interval<= ERROR_STATE_TIMER_TIME && timerForUpdatingImages!=null) {
            timerForUpdatingImages.schedule(new TimerTask() {
                // Runs on the timer thread. The state change and the rebuild are posted to the UI
                // thread, which requires the context to be an Activity.
                public void run() {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            //set Button State to Default
                            state.commandForName(cmd.getCmdCode()).setActiveState(0);
                            generateButtonsByTrinketState(state);
                        }
                    });
                }
            }, (ERROR_STATE_TIMER_TIME - interval));
	    }
	}
	

    /**
     * Same scheme as the fail timer, applied to the success state: a command updated 45000 ms ago
     * is reset after 15000 ms.
     */
    private void setupOkTimer(final TrinketStateCommand cmd) {
        Date nowDate = new Date();
        Long interval=(nowDate.getTime() - cmd.getUpdated().getTime());
        ///if timer still have time;
        if (interval > 0 && interval<=OK_STATE_TIMER_TIME) {
            timerForUpdatingImages.schedule(new TimerTask() {
                public void run() {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                            //set Button State to Initial
                            state.commandForName(cmd.getCmdCode()).setActiveState(0);
                            generateButtonsByTrinketState(state);
                        }
                    });
                }
            }, (OK_STATE_TIMER_TIME - interval));
        }
    }

    /**
     * Asks TrinketStateService to record the command as failed for this trinket, with the
     * localized server-error text as the reason.
     */
    private void sendErrorIntent(String cmdCode) {
        Intent service = new Intent(getContext(), TrinketStateService.class);
        service.putExtra("INTENT_TYPE", "INTENT_TYPE_DATAREQUEST");
        service.putExtra("DATAREQUEST_TYPE", "DATAREQUEST_SET_FAIL_COMMAND");
        service.putExtra("TRINKET_CMD_CODE", cmdCode);
        service.putExtra("TRINKET_CMD_ERROR_REASON", getContext().getString(R.string.server_error_lowercase));
        service.putExtra("TRINKET_ID", state.getId());
        getContext().startService(service);
    }

	/**
	 * Gives an in-progress command five minutes from its updated time: a command updated 60000 ms
	 * ago is checked after 300000 - 60000 = 240000 ms.
	 */
	private void setupInProgressTimer(final TrinketStateCommand cmd) {
	    Date nowDate = new Date();
	    Long interval=(nowDate.getTime() - cmd.getUpdated().getTime());
        ///if timer still have time;
	    if (interval > 0 && interval<=LOADING_STATE_TIMER_TIME) {
            timerForUpdatingImages.schedule(new TimerTask() {
                public void run() {
                    //timer up let's convert state to error 
                    TrinketStateCommand actualCommandState = state.commandForName(cmd.getCmdCode());
                    // 1 - in progress, 3 - error
                    if (actualCommandState.getActiveState() == 1) {
                        // Still in progress, so the command is marked failed now, the service is
                        // told, and updated is restamped so the error display gets its own full
                        // minute.
                        actualCommandState.setActiveState(3);
                        actualCommandState.setUpdated(new Date());
                        sendErrorIntent(actualCommandState.getCmdCode());
                        // The rebuild posted below resets the timer and cancels this fail timer.
                        // The rebuild then schedules a new one from state 3 and the fresh updated
                        // time.
                        setupFailTimer(actualCommandState);    
                    }
                    else {
                        // Any other state has already moved on from in progress, so the command is
                        // simply reset to default.
                        actualCommandState.setActiveState(0);
                    }
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        public void run() {
                             generateButtonsByTrinketState(state);
                        }
                    });
                }
            }, (LOADING_STATE_TIMER_TIME - interval));
        }
	}
	
	/**
	 * Cancels every pending timer, then schedules one per command that is in progress, succeeded
	 * or failed, each from its own updated time; default-state commands get none. Because every
	 * rebuild ends here, after a rebuild the timers match the state just drawn.
	 */
	private void setupTimersForButtons() {
	    timerForUpdatingImages.cancel();
	    timerForUpdatingImages = new Timer();
	    for(TrinketStateCommand command:state.getCommands()){
	          // 1 - in progress, 2 - success, 3 - error
	          switch (command.getActiveState()) {
	          case 2: {
	              setupOkTimer(command);
	              break;
	          }
	          case 1: {
	              setupInProgressTimer(command);
	              break;
	          }
	          case 3: {
	              setupFailTimer(command);
	              break;
	          }
	          default:
	              break;
	      }
	    }
	}
	
	/**
	 * A null newState keeps the current state and only redraws the buttons from it.
	 */
	public void updateStateByStatusIntent(Intent statusIntent, TrinketState newState) {
        if (newState!=null) {
            state=newState;
        }

        generateButtonsByTrinketState(state);
	}

    /**
     * Reads no attributes, so whoever creates the layout this way must call loadResources before
     * any buttons are generated.
     */
    public SubaruTrinketLayout(Context context) {
        super(context);
    }

    public SubaruTrinketLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(attrs);
    }
	
    public SubaruTrinketLayout(Context context, AttributeSet attrs, int defStyle) {
	       super(context, attrs, defStyle);

	       loadAttributes(attrs);
	 }

	/**
	 * Reads templateName from the Theme styleable and recycles the TypedArray once the string is
	 * read. loadResources runs only when that attribute is set.
	 */
	private void loadAttributes(AttributeSet attrs) {
	       TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Theme);

	       String theme = a.getString(R.styleable.Theme_templateName);
	       a.recycle();
	       if(theme != null)
	           loadResources(theme);
	   }
	 	
    /**
     * Finds the commands list only on the first call, then attaches click handlers and schedules
     * timers for the current state.
     */
    public void loadResources(String theme) {
        if(commandsListLayout == null)
            commandsListLayout = (LinearLayout) findViewById(R.id.commands_list);
        
        addHandlers();
        setupTimersForButtons(); 
    }
	 
    // Command states: 1 - in progress, 2 - success, 3 - error, otherwise default
    private void setImageForCommandImageView(ImageView imageView, TrinketState state, String cmdCode) {
        // Returns without change when the view, state, code or matching command is missing, so the
        // current image stays.
        if ( imageView==null || state ==null || cmdCode ==null) {
            return;
        }
        TrinketStateCommand command = state.commandForName(cmdCode);
        
        if ( command == null ) {
             return;
        }
        // Each known code maps states 1, 2 and 3 to its on, green and red icons and anything else
        // to an off icon. EngineStart uses a differently named off drawable, and unknown codes
        // leave the image untouched.
        if (cmdCode.equals("DoorsOpenClose")||cmdCode.equals("Doors")) {
            switch (command.getActiveState()) {
            case 1: {
                imageView.setImageResource(R.drawable.subaru_ic_doors_on);
                break;
            }
            case 2: {
                imageView.setImageResource(R.drawable.subaru_ic_doors_ongreen);
                break;
            }
            case 3: {
                imageView.setImageResource(R.drawable.subaru_ic_doors_onred);
                break;
            }   
            default:
                imageView.setImageResource(R.drawable.subaru_ic_doors_off);
                break;
            }
        }
        else if (cmdCode.equals("Position")) {
            switch (command.getActiveState()) {
            case 1: {
                imageView.setImageResource(R.drawable.subaru_ic_position_on);
                break;
            }
            case 2: {
                imageView.setImageResource(R.drawable.subaru_ic_position_ongreen);
                break;
            }
            case 3: {
                imageView.setImageResource(R.drawable.subaru_ic_position_onred);
                break;
            }   
            default:
                imageView.setImageResource(R.drawable.subaru_ic_position_off);
                break;
            }
        } else if (cmdCode.equals("EngineStart")) {
            switch (command.getActiveState()) {
            case 1: {
                imageView.setImageResource(R.drawable.subaru_ic_ignition_on);
                break;
            }
            case 2: {
                imageView.setImageResource(R.drawable.subaru_ic_ignition_ongreen);
                break;
            }
            case 3: {
                imageView.setImageResource(R.drawable.subaru_ic_ignition_onred);
                break;
            }   
            default:
                imageView.setImageResource(R.drawable.subaru_ic_motor_off);
                break;
            }
        } else if (cmdCode.equals("ServiceState")) {
            switch (command.getActiveState()) {
            case 1: {
                imageView.setImageResource(R.drawable.subaru_ic_service_on);
                break;
            }
            case 2: {
                imageView.setImageResource(R.drawable.subaru_ic_service_ongreen);
                break;
            }
            case 3: {
                imageView.setImageResource(R.drawable.subaru_ic_service_onred);
                break;
            }   
            default:
                imageView.setImageResource(R.drawable.subaru_ic_service_off);
                break;
            }
        }
    }
	
	// updates the command image found in the given row
    private void setImageForCommandRow(LinearLayout commandRow,TrinketState state) {
        // The image to update is the child whose tag equals the command_image string, and the
        // row's own tag gives the command code. Every child checked is cast to ImageView, so the
        // children before the tagged one must be ImageViews.
        String tagOfRightImage = getContext().getString(R.string.command_image);
        for (int j = 0; j < commandRow.getChildCount(); j++) {
            ImageView commandImage = (ImageView) commandRow.getChildAt(j);
            String commandImageTag = (String) commandImage.getTag();
            if (commandImageTag != null && tagOfRightImage.equals(commandImageTag)) {
                setImageForCommandImageView(commandImage, state, (String) commandRow.getTag());
                break;    
            }
        }
    }
	

    /**
     * Hides every row first, so rows for missing or inactive commands stay hidden; a row is shown
     * and its image set only when an activated command carries the row's tag. Example: rows tagged
     * Doors and Position, with only Doors activated, leave Position hidden. Also replaces the
     * stored state and ends by rescheduling all timers.
     */
    public void generateButtonsByTrinketState(TrinketState trinketState) {
         state = trinketState;
        
        
        //hide for visible but not activated command
        for (int i = 0; i < commandsListLayout.getChildCount(); i++) {
            // Every child of the list is cast to LinearLayout, so the list must hold only row
            // layouts.
            LinearLayout command = (LinearLayout)commandsListLayout.getChildAt(i);
            command.setVisibility(View.GONE);
           

            // Stops at the first activated command with the row's code; later commands with the
            // same code are not looked at.
            for(TrinketStateCommand cmd: state.getCommands()) {
                if(cmd.getCmdCode().equals(command.getTag())&&cmd.isActivated()) {
                    command.setVisibility(View.VISIBLE);
                    setImageForCommandRow(command,trinketState);
                    break;
                }   
            }
         }
        setupTimersForButtons();
    }
    
    /**
     * Loops thru every command button in commands list and add click listener to it
     */
    private void addHandlers() {
        setClickable(true);

        // Only children tagged with the command_button string get a listener. The command code
        // comes from the enclosing row's tag and is captured separately for each row.
        String commandButtonTag = getContext().getString(R.string.command_button);

        for( int i = 0; i< commandsListLayout.getChildCount(); i++ ){
            LinearLayout commandRow = (LinearLayout)commandsListLayout.getChildAt(i);
            for (int j = 0; j < commandRow.getChildCount(); j++) {
                ImageView commandImage = (ImageView) commandRow.getChildAt(j);
                String commandImageTag = (String) commandImage.getTag();
                if(commandImageTag!=null && commandButtonTag.equals(commandImageTag)) {
                     final String commandName = (String) commandRow.getTag();
                     commandImage.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.v("OnClickListener", "click  " + v.getTag().toString());
                            // Reads the state field at click time, so a click acts on the latest
                            // state; before any state is set, command clicks are ignored.
                            if (state != null) {
                                executeCommand(commandName,state);                               
                            }
                        }
                     });
                }
            }
        }

        // Emergency and Help are fixed views outside the command rows, found by id, and go through
        // executeCommand under reserved names.
        ImageView emergencyView = (ImageView) findViewById(R.id.command_emergency);
        emergencyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executeCommand("Emergency",state);
            }
        });

        ImageView helpView = (ImageView) findViewById(R.id.command_help);
        helpView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executeCommand("Help",state);
            }
        });
    }

     
   /**
    * Dialogs and screens open on the parent of the hosting activity, which the screen starters
    * cast to TabGroupActivity. Help goes to callToCS, which calls the selected office, and
    * Emergency goes to callToHelp, the alarm call.
    */
   private void executeCommand(String commandName, TrinketState state) {
        Activity activity = ((Activity)getContext()).getParent();
        
        if (commandName.equals("Help")) {
            callToCS(activity,state.getId());
        }
        else if (commandName.equals("Emergency")) {
            callToHelp(activity,state.getId());
        }
        else {
            // An unknown, inactive or Empty command shows the ad dialog instead of running.
            TrinketStateCommand currentCommand = state.commandForName(commandName);
            if(currentCommand == null || 
                    !currentCommand.isActivated() ||  
                    currentCommand.getCmdCode().equals("Empty")) {
                showAdDialog(activity,state.getId());
                return;
            }
            // command already in progress
            if (currentCommand != null && currentCommand.getActiveState() == 1
                    && (currentCommand == null || !currentCommand.getCmdCode().equals("Position"))) {
                Dialog dialog=DialogFactory.getSimpleDialog(((Activity)getContext()).getParent().getParent(),R.string.cmd_sent_alert);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                return;
            }
            if (currentCommand.getCmdCode().equals("Doors")) {
                doors(activity,state.getId());
            }
            else if (currentCommand.getCmdCode().equals("DoorsOpenClose")) {
                // DoorsOpenClose and ServiceState toggle: the action offered depends on the
                // state's current doors or service flag.
                if (state.isDoorsOpened()) {
                    closeDoors(activity,state.getId());
                }
                else {
                    openDoors(activity,state.getId());
                }
            }
            else if (currentCommand.getCmdCode().equals("EngineStart")) {
                startEngine(activity,state.getId());
            }
            else if (currentCommand.getCmdCode().equals("ServiceState")) {
                if (state.isServiceStateEnabled()) {
                    stopService(activity,state.getId());
                }
                else {
                    startSetServiceTime(activity,state.getId());
                } 
            }
            else if (currentCommand.getCmdCode().equals("Position")) {
                startLocation(activity,state.getId());
            }
            // After any dispatched command, redraws the buttons and reschedules their timers from
            // the current state.
            generateButtonsByTrinketState(state);
        }
  }
    
    /**
     * Builds a blue confirmation dialog whose action and force action are the same DoorsAction.
     * Since it is reached from a click on the UI thread, runOnUiThread shows the dialog at once,
     * and any failure of show is logged rather than thrown. openDoors, closeDoors and startEngine
     * follow the same pattern with their own action, texts and image.
     */
    private static void doors(final Activity activity, long trunketID) {
        int color = Color.parseColor(SubaruTrinketLayout.BLUE);
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(color);
        timerDialog.setOkButtonText(activity.getString(R.string.open_doors));
        timerDialog.setTitleText(activity.getString(R.string.open_doors_cmd));
        timerDialog.setImgRes(R.drawable.car_door_open_blue);
        
        DoorsAction doorsAction = new DoorsAction(activity, trunketID);
        timerDialog.setAction(doorsAction);
        timerDialog.setForceAction(doorsAction);
        
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog, false);

        activity.runOnUiThread(new Runnable() {        
            @Override
            public void run() {
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("ImageMapView", "Doors dialog error: " + e.toString());
                }
            }
        });
    }
    
    /**
     * Not static because the title needs the state field: the *t placeholder in the stop_service
     * text is replaced by Utils.getServiceTime for it.
     */
    private void stopService(final Activity activity, long trunketID) {
        int color = Color.parseColor(SubaruTrinketLayout.BLUE); 
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(color);
        timerDialog.setOkButtonText(activity.getString(R.string.execute));
        timerDialog.setTitleText(activity.getString(R.string.stop_service).replace("*t", Utils.getServiceTime(activity, state)));        
        timerDialog.setImgRes(R.drawable.alert_blue);
        
        StopServiceAction stopServiceAction = new StopServiceAction(activity, trunketID);
        timerDialog.setAction(stopServiceAction);
        timerDialog.setForceAction(stopServiceAction);
               
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog, true);
        
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {

                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("ImageMapView", "stopService dialog error: "+e.toString());
                }
            }
        });
    }
    
    /**
     * Shows the ad text on the UI thread for commands that cannot run.
     */
    private static void showAdDialog(final Activity activity, long trunketID) {

        final Dialog dialog=DialogFactory.getSimpleDialog(activity, R.string.ad);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("ImageMapView", "showAdDialog error: "+e.toString());
                }

            }
        });
    }
    
    /**
     * Opens the service-time screen as a child of the tab activity, passing the trinket id under
     * the id extra. The activity must be a TabGroupActivity, or the cast throws.
     */
    private static void startSetServiceTime(Activity activity, long trunketID) {
        Intent intent = new Intent(activity, SetServiceScreen.class);
        intent.putExtra("id", trunketID);
        ((TabGroupActivity) activity).startChildActivity("SetServiceScreen", intent);
    }
    
    /**
     * Same child-screen launch as startSetServiceTime, for the location screen.
     */
    private static void startLocation(Activity activity, long trunketID) {
        Intent intent = new Intent(activity, LocationScreen.class);
        intent.putExtra("id", trunketID);
        ((TabGroupActivity) activity).startChildActivity("LocationScreen", intent);
     }
    
    /**
     * Red alarm dialog: its action is a CallAction to a number fixed in the code, and its force
     * action is a CallBackAction built with true, where callToCS passes false.
     */
    private static void callToHelp(final Activity activity, long trunketID) {
        int color = Color.parseColor(SubaruTrinketLayout.RED);
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(color);
        timerDialog.setOkButtonText(activity.getString(R.string.call_back));
        timerDialog.setTitleText(activity.getString(R.string.call_alarm_cmd));
        timerDialog.setImgRes(R.drawable.help_red);
        
        timerDialog.setAction(new CallAction(activity, "+70000000000"));
        timerDialog.setForceAction(new CallBackAction(activity, trunketID, true));
        
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog, true);
        

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("ImageMapView", "callToHelp error: "+e.toString());
                }

            }
        });
    }
    
    /**
     * Green call dialog whose number comes from the phone of the currently selected contact-centre
     * office.
     */
    private static void callToCS(final Activity activity, long trunketID) {
        int color = Color.parseColor(SubaruTrinketLayout.GREEN);       
        
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(color);
        timerDialog.setOkButtonText(activity.getString(R.string.call_back));
        timerDialog.setTitleText(activity.getString(R.string.call_cmd));
        timerDialog.setImgRes(R.drawable.call_green);
        LocalService localService = DataProvider.getInstance().getLocalService(activity);
        PreferencesService prefHelper = DataProvider.getInstance().getPreferenceHelper(activity);
        OfficeItem currentOffice;
        
        // The office lookup, the default selection and the dialog build run under the
        // Vehicle.class lock, serialising them with any other code that locks the same class
        // object.
        synchronized (Vehicle.class) {
            List<OfficeItem> offices = localService.getOffices();
            // A value of -1 means nothing is selected, so the first stored office becomes the
            // selection. With an empty office list, get(0) throws.
            if (prefHelper.getSelectedContactCenter() == -1) {
                prefHelper.setContactCenter(offices.get(0).getId());
            }
            currentOffice = localService.getOffice(prefHelper.getSelectedContactCenter());
            // Only the first entry of a comma-separated phone list is dialled: "111,222" gives
            // "111", and a value with no comma is used whole.
            timerDialog.setAction(new CallAction(activity, currentOffice.getPhone().split(",")[0]));
        
           
            timerDialog.setForceAction(new CallBackAction(activity, trunketID, false));
            
            final Dialog dialog = DialogFactory.getTimerDialog(timerDialog, true);
            // Reached from a click on the UI thread, runOnUiThread runs the show immediately, so
            // the dialog is shown while the lock is still held.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        Log.e("ImageMapView", "callToCS error: "+e.toString());
                    }
                }
            });
        }
    }

    private static void openDoors(final Activity activity, long trunketID) {
        int color = Color.parseColor(SubaruTrinketLayout.BLUE); 
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(color);
        timerDialog.setOkButtonText(activity.getString(R.string.open_doors));
        timerDialog.setTitleText(activity.getString(R.string.open_doors_cmd));
        timerDialog.setImgRes(R.drawable.car_door_open_blue);
        
        OpenDoorsAction doorsAction = new OpenDoorsAction(activity, trunketID);
        timerDialog.setAction(doorsAction);
        timerDialog.setForceAction(doorsAction);
          
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog, false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("ImageMapView", "openDoors error: "+e.toString());
                }
            }
        });
    }
    
    private static void closeDoors(final Activity activity, long trunketID) {
        int color = Color.parseColor(SubaruTrinketLayout.BLUE); 
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(color);
        timerDialog.setOkButtonText(activity.getString(R.string.close_doors));
        timerDialog.setTitleText(activity.getString(R.string.close_doors_cmd));
        timerDialog.setImgRes(R.drawable.car_door_close_blue);
        
        CloseDoorsAction doorsAction = new CloseDoorsAction(activity, trunketID);
        timerDialog.setAction(doorsAction);
        timerDialog.setForceAction(doorsAction);
               
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog, false);
        activity.runOnUiThread(new Runnable() {  
            @Override
            public void run() {
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("ImageMapView", "closeDoors error: "+e.toString());
                }
            }
        });
    }
    
    private static void startEngine(final Activity activity, long trunketID) {
        int color = Color.parseColor(SubaruTrinketLayout.BLUE); 
        TimerDialog timerDialog = new TimerDialog();
        timerDialog.setActivity(activity);
        timerDialog.setColor(color);
        timerDialog.setOkButtonText(activity.getString(R.string.execute));
        timerDialog.setTitleText(activity.getString(R.string.start_engine_cmd));
        timerDialog.setImgRes(R.drawable.key_blue);
                
        StartEngineAction startEngineAction = new StartEngineAction(activity, trunketID);
        timerDialog.setAction(startEngineAction);
        timerDialog.setForceAction(startEngineAction);
        
      
        final Dialog dialog = DialogFactory.getTimerDialog(timerDialog, false);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    Log.e("ImageMapView", "startEngine error: "+e.toString());
                }
            }
        });
    }


    public TrinketState getState() {
        return state;
    }

    /**
     * Only stores the state; unlike generateButtonsByTrinketState, it neither redraws the buttons
     * nor reschedules the timers.
     */
    public void setState(TrinketState state) {
        this.state = state;
    }


}
