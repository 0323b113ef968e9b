/*
 * Shows the auto-start schedule of the car last viewed by the logged-in user as a time-sorted
 * table, with an on/off toggle on each entry and an add button. When the list is empty it shows a
 * prompt to create the first entry instead. The list is read from StatesInstance for the current
 * trinket id in onCreate and again on every onResume, then drawn by populateList. Changes go out
 * through the static process*Operation helpers, which start TrinketStateService with an
 * autostart-update command and show a shared progress dialog. Two receivers, registered in
 * onCreate and removed in onDestroy, bring back either a full schedule or the result of one edit;
 * the result receiver closes the dialog, applies the change to the local and global lists, and
 * redraws.
 */
package ru.priridex.cesarconnect.view.activity.autostart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.service.TrinketStateService;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.BaseActivity;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

/**
 * Runs inside a TabGroupActivity, so child screens are started through getParent(), while the
 * title and the apply button belong to the screen two parents up.
 */
public class AutoStartScheduleActivity extends BaseActivity {
    /**
     * Holds only the current trinket's records. After populateList they are in table order, and
     * CustomClickListener relies on that to map a row index to a record.
     */
    private List<AutoStartRecord> autoStartSchedule = new ArrayList<AutoStartRecord>();
    private UITableView tableView;
    private RelativeLayout firstRecordInfo;
    /**
     * Static so that the static helpers can create it and the receivers can close it. It holds
     * only the most recent dialog, so starting a second operation replaces the reference to the
     * first.
     */
    private static ProgressDialog processDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the current car's schedule before the layout is set: the last-viewed car key for
        // the logged-in login indexes StatesInstance's state list, and that state's id selects its
        // records.
        if (autoStartSchedule.size() == 0)
        {
            PreferencesService prefService = DataProvider.getInstance().getPreferenceHelper(this);
            int actualTrinketIndex = prefService.getLastViewedCarKey(DataProvider.getInstance().getPreferenceHelper(this).getCredential().getLogin());
            
            TrinketState state = StatesInstance.getInstance().getStates().get(actualTrinketIndex);
            autoStartSchedule = StatesInstance.getInstance().getAutoStartSchedule(state.getId());
        }
        setContentView(R.layout.autoschedule_activity);
        tableView = (UITableView) findViewById(R.id.tableView);        
        firstRecordInfo = (RelativeLayout)findViewById(R.id.first_record_notification);
        // Registered here and unregistered in onDestroy, so both receivers stay active for the
        // whole life of the activity, including while it is paused in the tab stack.
        registerReceiver(autoStartScheduleReciever,autoStartScheduleFilter);
        registerReceiver(autoStartResultReciever,autoStartResultFilter);
    }
    
    @Override
    public void onResume()
    {
        // The apply button sits on the grandparent tab screen and is hidden while this list is
        // shown.
        getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);
        PreferencesService prefService = DataProvider.getInstance().getPreferenceHelper(this);
        int actualTrinketIndex = prefService.getLastViewedCarKey(DataProvider.getInstance().getPreferenceHelper(this).getCredential().getLogin());
        TrinketState state = StatesInstance.getInstance().getStates().get(actualTrinketIndex);
        // Reloaded on every resume so that records stored in StatesInstance while another screen
        // was in front appear here.
        autoStartSchedule = StatesInstance.getInstance().getAutoStartSchedule(state.getId());    
        super.onResume();
       
        String trinketName = prefService.getTrinketName(state.getId());
        // A stored trinket name takes priority. A null or empty one falls back to the state's own
        // name, giving a title such as "<auto_start text>:<name>".
        if ((trinketName == null) || (trinketName.length() == 0))
        {
            trinketName = state.getName();
        }
        TitleManager.showText(getParent().getParent(), getString(R.string.auto_start) +":"+ trinketName);
        populateList();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each receiver is unregistered once, matching its single registration in onCreate.
        unregisterReceiver(autoStartScheduleReciever);
        unregisterReceiver(autoStartResultReciever);
    }
    
    private void populateList(){
    	// A null or empty list shows the first-record prompt instead of the table.
    	if ((autoStartSchedule != null) && (!autoStartSchedule.isEmpty()))
    	{
    		//sort schedule
    		Collections.sort(autoStartSchedule, new Comparator<AutoStartRecord>() {
    			@Override
    			public int compare(AutoStartRecord rec1, AutoStartRecord rec2) {
    				// Compares the formatted time strings, not numeric times, after converting
    				// both to the device's default time zone. Clock order only holds while all
    				// strings share one fixed-width form: "07:30" sorts before "21:00", but "7:30"
    				// would sort after it.
    				return rec1.getTime(TimeZone.getDefault()).compareToIgnoreCase(rec2.getTime(TimeZone.getDefault()));
    			}
    		});
    		tableView.setVisibility(View.VISIBLE);
    		firstRecordInfo.setVisibility(View.GONE);
    		// populateList runs on each resume and after each broadcast, so the old rows are
    		// cleared first; otherwise they would accumulate.
    		tableView.clear();
    		tableView.setClickListener(new CustomClickListener());
    		//Get the array of short day names.
    		String[] allDays = getResources().getStringArray(R.array.days_short);
    		
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	//Iterate auto schedule list and add entries in schedule list view
	    	for (final AutoStartRecord record : autoStartSchedule)
	    	{
        		// Rows are added in the sorted order of autoStartSchedule, so row n corresponds to
        		// autoStartSchedule.get(n).
        		final RelativeLayout auroRecordCell = setupAutoStartRecordView( record, layoutInflater, allDays );
        		ViewItem viewItem = new ViewItem(auroRecordCell);
        		viewItem.setClickable(true);
        		tableView.addViewItem(viewItem);	    		
	    	}
	    	//Add additional entry in schedule list view to be able to add record
    		final RelativeLayout addAutoStartRecordCell = (RelativeLayout)layoutInflater.inflate(R.layout.add_autostart_button,null);
    		final Button addRecord = (Button) addAutoStartRecordCell.findViewById(R.id.add_record_button);
    		addRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AutoStartScheduleActivity.this, AutoStartEditScheduleActivity.class); 
                    ((TabGroupActivity)getParent()).startChildActivity("AutoStartEditScheduleActivity", intent);
                }
            });
    		ViewItem viewItem = new ViewItem(addAutoStartRecordCell);
    		// The add row is not clickable as a table row, so only record rows reach
    		// CustomClickListener; its own button handles taps instead.
    		viewItem.setClickable(false);
    		tableView.addViewItem(viewItem);        
            tableView.commit();
    	}
    	else
    	{
    		tableView.setVisibility(View.GONE);
    		firstRecordInfo.setVisibility(View.VISIBLE);
    		// The create button is part of the first-record layout and is looked up in the
    		// activity's view tree.
    		final Button startCreate = (Button) findViewById(R.id.create_record_button);
    		startCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AutoStartScheduleActivity.this, AutoStartEditScheduleActivity.class); 
                    ((TabGroupActivity)getParent()).startChildActivity("AutoStartEditScheduleActivity", intent);
                }
            });
    	}
    	
    }
    private class CustomClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
        	// Looks up the record by row index and passes it as a parcel, so the edit screen opens
        	// for that record; the add buttons start the same screen without this extra.
        	AutoStartRecord record = autoStartSchedule.get(index);
            final Intent intent = new Intent(AutoStartScheduleActivity.this, AutoStartEditScheduleActivity.class);
            TabGroupActivity parentActivity = (TabGroupActivity)getParent();
            intent.putExtra("ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE", record);
            parentActivity.startChildActivity("AutoStartEditScheduleActivity", intent);
        }

    }

    /**
     * Inflates one row showing the time and weekdays in the default time zone, plus a toggle bound
     * to the record's enabled flag.
     */
    private RelativeLayout setupAutoStartRecordView(final AutoStartRecord record,final LayoutInflater layoutInflater, final String[] allDays) {
        final RelativeLayout auroStartCell;

        auroStartCell = (RelativeLayout)layoutInflater.inflate(R.layout.autostart_record, null);		
        final TextView timeText = (TextView) auroStartCell.findViewById(R.id.autoStartTime);
        timeText.setEnabled(!record.isEnabled());
        timeText.setText(record.getTime(TimeZone.getDefault()));

        final TextView daysText = (TextView) auroStartCell.findViewById(R.id.autoStartDays);
        daysText.setEnabled(!record.isEnabled());
        daysText.setText(record.getStringOfSelectedDaysOfWeek(allDays, TimeZone.getDefault()));
        ToggleButton enableAutoStartButton = (ToggleButton)auroStartCell.findViewById(R.id.toggle_autostart);
        // The checked state is set before the listener is attached, so filling in the row does not
        // fire onCheckedChanged and send a command.
        enableAutoStartButton.setChecked(record.isEnabled());
        enableAutoStartButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		// The record is changed in place before sending, so the same object goes out as
        		// both the old and the new record. The command runs in MainTabScreen2's shared
        		// instance, which also hosts the progress dialog.
        		record.setEnabled(isChecked);
        		daysText.setEnabled(!record.isEnabled());
        		timeText.setEnabled(!record.isEnabled());
        		processActiveStateOperation(record, record,MainTabScreen2.getSharedInstatnce());
        		// Default text colour when enabled, disabled colour otherwise; this is the same
        		// rule applied when the row is built.
        		if (record.isEnabled())
        		{
        			daysText.setTextColor(getResources().getColor(R.color.text_color_default));
        			timeText.setTextColor(getResources().getColor(R.color.text_color_default));
        		}
        		else
        		{
        			daysText.setTextColor(getResources().getColor(R.color.autostart_color_disabled));
        			timeText.setTextColor(getResources().getColor(R.color.autostart_color_disabled));
        		}
        	}
        });
        // Initial colours come from the stored flag.
        if (record.isEnabled())
        {
        	daysText.setTextColor(getResources().getColor(R.color.text_color_default));
        	timeText.setTextColor(getResources().getColor(R.color.text_color_default));
        }
        else
        {
        	daysText.setTextColor(getResources().getColor(R.color.autostart_color_disabled));
        	timeText.setTextColor(getResources().getColor(R.color.autostart_color_disabled));
        }
        return auroStartCell;
    }
    
    /**
     * Stores a full received schedule globally, reloads the current car's part of it, and redraws
     * only when the broadcast's trinket id matches the car being viewed.
     */
    private BroadcastReceiver autoStartScheduleReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<AutoStartRecord> autoStartSchedules = intent.getParcelableArrayListExtra("AUTO_START_SCHEDULE");
            StatesInstance.getInstance().setAutoStartSchedule(autoStartSchedules);
            PreferencesService prefService = DataProvider.getInstance().getPreferenceHelper(AutoStartScheduleActivity.this);
            int actualTrinketIndex = prefService.getLastViewedCarKey(DataProvider.getInstance().getPreferenceHelper(AutoStartScheduleActivity.this).getCredential().getLogin());    
            TrinketState state = StatesInstance.getInstance().getStates().get(actualTrinketIndex);

            autoStartSchedule = StatesInstance.getInstance().getAutoStartSchedule(state.getId());    
            // A missing TRINKET_ID gives -1, so such a broadcast redraws nothing unless the
            // current state's id is itself -1.
            long trinketId = intent.getLongExtra("TRINKET_ID", -1);
            if (state.getId() == trinketId)
            { 
            	runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	populateList();
                    }
				});
            }
        }
    };
    /**
     * This action string is also used as the extra key in CustomClickListener.
     */
    private IntentFilter autoStartScheduleFilter = new IntentFilter(
            "ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");
 
    /**
     * Receives the result of a single update command: an error flag with an optional message, or
     * the old and new records with their action.
     */
    private BroadcastReceiver autoStartResultReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final AutoStartRecord oldRecord = intent.getParcelableExtra("OLD_RECORD");
            final AutoStartRecord newRecord = intent.getParcelableExtra("NEW_RECORD");
            final AutoStartRecord.EDIT_ACTION action = (AutoStartRecord.EDIT_ACTION) intent.getSerializableExtra("ACTION");
            boolean isError = intent.getBooleanExtra("ERROR", false);
            final String errorMessage = intent.getStringExtra("ERROR_MESSAGE");
            if (isError)
            {
            	// Both branches run on MainTabScreen2's shared instance, which is the same context
            	// the progress dialog is shown from.
            	MainTabScreen2.getSharedInstatnce().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (processDialog != null && processDialog.isShowing())
                            processDialog.cancel();
                        String msgError = errorMessage;
                        // A null message falls back to autostart_server_error. On error the list
                        // is left unchanged.
                        if (msgError == null)
                        {
                        	msgError = MainTabScreen2.getSharedInstatnce().getString(R.string.autostart_server_error);
                        }
                        Dialog errorDialog = DialogFactory.getSimpleDialog(MainTabScreen2.getSharedInstatnce(), msgError);
                        errorDialog.show();
                    }
                });
            }
            else
            {
            	MainTabScreen2.getSharedInstatnce().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (processDialog != null && processDialog.isShowing())
                            processDialog.cancel();
                        // The result is applied before the redraw so that populateList sorts and
                        // shows the updated list.
                        processCommandResult(oldRecord, newRecord, action);
                        populateList();
                    }
                });
            }
        }
    };
    private IntentFilter autoStartResultFilter = new IntentFilter(
            "ru.priridex.cesarconnect.subaruconnect:UPDATE_AUTOSTART_RECORD");
    
    /**
     * Edit sends both records with AutoStartRecordEdit, and on success the result receiver
     * replaces the old record, matched by id, with the new one. The context must be able to show a
     * dialog, such as an activity, because ProgressDialog.show opens a window on it.
     */
    public static void processUpdateOperation(AutoStartRecord oldRecord, AutoStartRecord newRecord, Context context)
    {
    	Intent commandIntent = new Intent(context, TrinketStateService.class);
    	commandIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        commandIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_AUTOSTART_UPDATE.toString());
        commandIntent.putExtra("OLD_RECORD", oldRecord);
        commandIntent.putExtra("NEW_RECORD", newRecord);
        commandIntent.putExtra("ACTION", AutoStartRecord.EDIT_ACTION.AutoStartRecordEdit);
        context.startService(commandIntent);
        processDialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
    }
    
    /**
     * Delete sends only OLD_RECORD. On success, records with that id are removed from both lists.
     */
    public static void processDeleteOperation(AutoStartRecord oldRecord, Context context)
    {
    	Intent commandIntent = new Intent(context, TrinketStateService.class);
    	commandIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        commandIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_AUTOSTART_UPDATE.toString());
        commandIntent.putExtra("OLD_RECORD", oldRecord);
        commandIntent.putExtra("ACTION", AutoStartRecord.EDIT_ACTION.AutoStartRecordDelete);
        context.startService(commandIntent);
        processDialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
    }
    
    /**
     * The toggle sends old and new records with AutoStartRecordActiveState. On success only the
     * enabled flag is copied to the matching entries.
     */
    public static void processActiveStateOperation(AutoStartRecord oldRecord, AutoStartRecord newRecord, Context context)
    {
    	Intent commandIntent = new Intent(context, TrinketStateService.class);
    	commandIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        commandIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_AUTOSTART_UPDATE.toString());
        commandIntent.putExtra("OLD_RECORD", oldRecord);
        commandIntent.putExtra("NEW_RECORD", newRecord);
        commandIntent.putExtra("ACTION", AutoStartRecord.EDIT_ACTION.AutoStartRecordActiveState);
        context.startService(commandIntent);
        processDialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
    }

    /**
     * Add sends only NEW_RECORD. On success it is appended to both lists, and its row position
     * comes from the sort in populateList.
     */
    public static void processAddRecordOperation(AutoStartRecord newRecord, Context context)
    {
        Intent commandIntent = new Intent(context, TrinketStateService.class);
        commandIntent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        commandIntent.putExtra("TRINKET_CMD_TYPE", DataProvider.TrinketCommandType.TRINKET_CMD_DATA_AUTOSTART_UPDATE.toString());
        commandIntent.putExtra("NEW_RECORD", newRecord);
        commandIntent.putExtra("ACTION", AutoStartRecord.EDIT_ACTION.AutoStartRecordAdd);
        context.startService(commandIntent);
        processDialog = ProgressDialog.show(context, "", "Loading. Please wait...", true);
    }
    
    /**
     * Applies a successful result to the local list and to the list from
     * StatesInstance.getAutoStartSchedule(), writing the latter back with setAutoStartSchedule.
     * Records are matched by getId and only the first match changes. ACTION must be present,
     * because a switch on a null enum throws NullPointerException.
     */
    private void processCommandResult(AutoStartRecord oldRecord, AutoStartRecord newRecord, AutoStartRecord.EDIT_ACTION action)
    {
    	switch (action) {
    	case AutoStartRecordActiveState:
    		for (AutoStartRecord record : autoStartSchedule)
    		{
    			if (record.getId() == newRecord.getId())
    			{
    				record.setEnabled(newRecord.isEnabled());
    				break;
    			}
    		}
    		{
    			// Repeats the same id match on the list held by StatesInstance and stores it back.
    			ArrayList<AutoStartRecord> records = StatesInstance.getInstance().getAutoStartSchedule();
    			Iterator<AutoStartRecord> iterator = records.iterator();
    			while (iterator.hasNext())
    			{
    				AutoStartRecord record = iterator.next();
    				if (record.getId() == newRecord.getId())
    				{
    					record.setEnabled(newRecord.isEnabled());
    					break;    				
    				}
    			}
    			StatesInstance.getInstance().setAutoStartSchedule(records);
    		}
    		break;
    	case AutoStartRecordAdd:
    		autoStartSchedule.add(newRecord);
    		{
    			ArrayList<AutoStartRecord> records = StatesInstance.getInstance().getAutoStartSchedule();
    			records.add(newRecord);
    			StatesInstance.getInstance().setAutoStartSchedule(records);
    		}
    		break;
    	case AutoStartRecordDelete:
    		// Each loop breaks right after calling remove on the list, so its iterator is never
    		// advanced after the list changes.
    		Iterator<AutoStartRecord> iterator = autoStartSchedule.iterator();
    		while (iterator.hasNext())
    		{
    			AutoStartRecord record = iterator.next();
    			if (record.getId() == oldRecord.getId())
    			{
    				autoStartSchedule.remove(record);
    				// The matched object is removed from the global list here as well; the block
    				// below then searches the global list by id again and removes any remaining
    				// match.
    				ArrayList<AutoStartRecord> allschedule = StatesInstance.getInstance().getAutoStartSchedule();
    				allschedule.remove(record);
    				StatesInstance.getInstance().setAutoStartSchedule(allschedule);
    				break;
    			}
    		}
    		{
    			ArrayList<AutoStartRecord> records = StatesInstance.getInstance().getAutoStartSchedule();
    			iterator = records.iterator();
    			while (iterator.hasNext())
    			{
    				AutoStartRecord record = iterator.next();
    				if (record.getId() == oldRecord.getId())
    				{
    					records.remove(record);
    					break;    				
    				}
    			}
    			StatesInstance.getInstance().setAutoStartSchedule(records);
    		}
    		break;
		case AutoStartRecordEdit:
			Iterator<AutoStartRecord> iterator2 = autoStartSchedule.iterator();
    		while (iterator2.hasNext())
    		{
    			AutoStartRecord record = iterator2.next();
    			if (record.getId() == oldRecord.getId())
    			{
    				// The old entry is removed and the new one appended at the end; populateList
    				// re-sorts, so the row lands at its time.
    				autoStartSchedule.remove(record);
    				autoStartSchedule.add(newRecord);
    				break;
    			}
    		}
    		{
    			// Makes the same by-id replacement in the global list, then stores it back.
    			ArrayList<AutoStartRecord> records = StatesInstance.getInstance().getAutoStartSchedule();
    			iterator2 = records.iterator();
    			while (iterator2.hasNext())
    			{
    				AutoStartRecord record = iterator2.next();
    				if (record.getId() == oldRecord.getId())
    				{
    					records.remove(record);
    					records.add(newRecord);
    					break;    				
    				}
    			}
    			StatesInstance.getInstance().setAutoStartSchedule(records);
    		}
			break;
    	}
    }
}
