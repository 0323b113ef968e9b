/*
 * Edits an existing autostart schedule record or creates a new one, working on the static
 * newRecord while activeRecord keeps the record passed in the intent. Unless a picker has just
 * returned, onCreate rebuilds newRecord: either from activeRecord, or as a fresh enabled record
 * for every day, the last viewed car and the current time. The day and time cells open picker
 * child activities through the parent TabGroupActivity. Those pickers write back through setDays,
 * setTime and cancelAction, which clear isNeedRemakeNewRecord so the next onCreate keeps the
 * edits. The save button sends an add, or an update only when the record changed, and the shared
 * apply button acts as Delete while an existing record is open.
 */
package ru.priridex.cesarconnect.view.activity.autostart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.BaseActivity;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;
import ru.priridex.cesarconnect.view.activity.TabGroupActivity;

public class AutoStartEditScheduleActivity extends BaseActivity{

    public static final String UPDATE_AUTOSTART_RECORD= "ru.priridex.cesarconnect.subaruconnect.AutoStartEditScheduleActivity:UPDATE_AUTOSTART_RECORD";
    /**
     * Static so the picker screens can change it through the static setters while this screen is
     * not in front; populateList shows whatever it holds.
     */
    private static AutoStartRecord newRecord = null;

    /**
     * When true, the next onCreate rebuilds newRecord from scratch; the pickers set it false, and
     * onCreate sets it back to true after checking it, so only one following create is skipped.
     */
    private static boolean isNeedRemakeNewRecord = true;


    /**
     * Используется для того, чтобы понимать, какая запись редактируется в данный момент
     */
    private AutoStartRecord activeRecord = null;

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autostart_edit_activity);
        final String[] allDays = getResources().getStringArray(R.array.days_short);


        Intent i = getIntent();
        // Null means a new record is being created; otherwise it is the saved record being edited,
        // later used for the change check and for delete.
        activeRecord = i.getParcelableExtra("ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE");



        if(isNeedRemakeNewRecord) {
            if (activeRecord != null) {
                // newRecord is a separate object built from activeRecord, so the save handler can
                // compare the edited version against the one that was opened.
                newRecord = new AutoStartRecord(activeRecord);
            } else {
                newRecord = new AutoStartRecord();
                // Passing the full short-day list as the selection makes a new record start with
                // all days of the week chosen.
                newRecord.setDatyOfWeek(allDays, allDays);
                newRecord.setEnabled(true);
                //устанавливаем активный авто
                int num = DataProvider.getInstance().getPreferenceHelper(this).getLastViewedCarKey(
                        DataProvider.getInstance().getPreferenceHelper(this).getCredential().getLogin());
                // The last viewed car key for the current login is used as an index into the
                // states list, and that car's id is attached to the record.
                TrinketState currentTrinket = StatesInstance.getInstance().getStates().get(num);
                newRecord.setTrinketId(currentTrinket.getId());

                //Устанавливаем текущее время
                Date curDate = new Date();
                // Formats the current local time, for example 07:05, and stores it with the
                // default time zone.
                SimpleDateFormat dateFull = new SimpleDateFormat("HH:mm");
                newRecord.setTime(dateFull.format(curDate), TimeZone.getDefault());
            }
        }

        // Resets the flag so any later creation rebuilds the record unless a picker clears it
        // again.
        isNeedRemakeNewRecord = true;

        final RelativeLayout daysAutoStart = (RelativeLayout) findViewById(R.id.autostart_days_cell);
        daysAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AutoStartEditScheduleActivity.this, AutoStartPickDayActivity.class);
                TabGroupActivity activity = (TabGroupActivity) getParent();
                // The day picker receives the current selection as one string of short day names
                // and matches each name inside it.
                i.putExtra(AutoStartPickDayActivity.SELECTED_DAYS, newRecord.getStringOfSelectedDaysOfWeek(allDays, TimeZone.getDefault()));
                activity.startChildActivity("AutoStartPickDayActivity", i);
            }
        });


        final RelativeLayout timeAutoStart = (RelativeLayout) findViewById(R.id.autostart_time_cell);
        timeAutoStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AutoStartEditScheduleActivity.this, AutoStartPickTimeActivity.class);
                TabGroupActivity activity = (TabGroupActivity) getParent();
                // Sends the stored time as an HH:mm string in the default zone, which is the
                // format the time picker parses.
                i.putExtra(AutoStartPickTimeActivity.TIME,
                        newRecord.getTime(TimeZone.getDefault()));
                activity.startChildActivity("AutoStartPickTimeActivity", i);
            }
        });

        ToggleButton enableAutoStartButton = (ToggleButton) findViewById(R.id.toggle_autostart);
        enableAutoStartButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                newRecord.setEnabled(isChecked);
            }
        });

        final Button updateButton = (Button) findViewById(R.id.create_record_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing record is sent as an update only when newRecord differs from it, so
                // saving with no changes just closes the screen; a new record is always added.
                if(activeRecord != null) {
                    if(!activeRecord.equals(newRecord)) {
                        AutoStartScheduleActivity.processUpdateOperation(activeRecord, newRecord,
                                MainTabScreen2.getSharedInstatnce());
                    }
                } else {
                    AutoStartScheduleActivity.processAddRecordOperation(newRecord,
                            MainTabScreen2.getSharedInstatnce());
                }
                AutoStartEditScheduleActivity.this.finish();
            }
        });


    }



    @Override
    public void onResume() {
        super.onResume();
        // Hides the shared apply button first; further down it is shown again only when an
        // existing record is open.
        getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);

        //Получаем имя автомобиля
        int num =DataProvider.getInstance().getPreferenceHelper(this).getLastViewedCarKey(
                DataProvider.getInstance().getPreferenceHelper(this).getCredential().getLogin());
        TrinketState currentTrinket = StatesInstance.getInstance().getStates().get(num);
        //устанавливаем имя авто
        PreferencesService prefernceService = DataProvider.getInstance().getPreferenceHelper(this);
        String trinketName = prefernceService.getTrinketName(currentTrinket.getId());
        // Falls back to the car's own name when no custom name is stored or the stored one is
        // empty.
        if((trinketName == null) || (trinketName.length() == 0)) {
            trinketName = currentTrinket.getName();
        }
        TitleManager.showText(getParent().getParent(), getString(R.string.auto_start)+":"+trinketName);

        if(activeRecord != null){
            getParent().getParent().findViewById(R.id.apply).setVisibility(View.VISIBLE);
        } else {
            getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);
        }

        // The shared apply button is relabelled Delete, and it is visible only when activeRecord
        // is not null, so this handler deletes the record that was opened.
        Button deleteButton = (Button) getParent().getParent().findViewById(R.id.apply);
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoStartScheduleActivity.processDeleteOperation(activeRecord, MainTabScreen2.getSharedInstatnce());
                AutoStartEditScheduleActivity.this.finish();
            }
        });

        // Runs on every resume so values chosen in the pickers appear when this screen comes back
        // to the front.
        populateList();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Hides the Delete button so it does not stay on the screens that follow.
        getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the time, the selected days and the enabled flag from newRecord into the views.
     */
    private void populateList() {

        final String[] allDays = getResources().getStringArray(R.array.days_short);
        final TextView timeText = (TextView) findViewById(R.id.autoStartTime);
        timeText.setText(newRecord.getTime(TimeZone.getDefault()));

        final TextView daysText = (TextView) findViewById(R.id.autoStartDays);
        daysText.setText(newRecord.getStringOfSelectedDaysOfWeek(allDays, TimeZone.getDefault()));

        ToggleButton enableAutoStartButton = (ToggleButton) findViewById(R.id.toggle_autostart);
        enableAutoStartButton.setChecked(newRecord.isEnabled());
    }

    /**
     * Called by the day picker; stores the chosen short day names and keeps the edit through the
     * next onCreate.
     */
    public static void setDays(String[] days, String[] allDays) {
        isNeedRemakeNewRecord = false;
        newRecord.setDatyOfWeek(allDays, days, TimeZone.getDefault());
    }

    /**
     * Called by the time picker with an HH:mm string; interpreted in the default time zone.
     */
    public static void setTime(String time) {
        isNeedRemakeNewRecord = false;
        newRecord.setTime(time, TimeZone.getDefault());
    }
    /**
     * Called by both pickers on creation, so a rebuild of the editor while a picker is open does
     * not reset newRecord.
     */
    public static void cancelAction() {
        isNeedRemakeNewRecord = false;
    }
}
