/*
 * Lets the user pick which days of the week a schedule runs on. The incoming string of short day
 * names is matched against days_short to fill selectedDays. The table then lists days_full with a
 * toggle per row, and CustomClickListener flips the flag and the toggle together. The update
 * button packs the selected short names in week order and passes them to
 * AutoStartEditScheduleActivity.setDays, or shows a warning dialog when no day is chosen. The same
 * index i is used for both day arrays, so the code relies on days_short and days_full listing the
 * days in the same order.
 */
package ru.priridex.cesarconnect.view.activity.autostart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.DialogFactory;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.BaseActivity;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

public class AutoStartPickDayActivity extends BaseActivity{

    public static final String SELECTED_DAYS = "SELECTED_DAYS";

    private UITableView tableView;

    /**
     * One flag per day, indexed like the day name arrays; the table rows and the update button
     * both read this array.
     */
    private boolean[] selectedDays = {false, false, false, false, false, false, false};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uitableview_activity);

        tableView = (UITableView) findViewById(R.id.tableView);

        Intent i = getIntent();
        // A null extra leaves every flag false.
        setSelectedDays(i.getStringExtra(SELECTED_DAYS));
        //устанавливаем флаг, чтобы редактор не пересоздавал запись
        AutoStartEditScheduleActivity.cancelAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);

        //Получаем имя автомобиля
        int num =DataProvider.getInstance().getPreferenceHelper(this).getLastViewedCarKey(
                DataProvider.getInstance().getPreferenceHelper(this).getCredential().getLogin());
        TrinketState currentTrinket = StatesInstance.getInstance().getStates().get(num);
        //устанавливаем имя авто
        PreferencesService prefernceService = DataProvider.getInstance().getPreferenceHelper(this);
        String trinketName = prefernceService.getTrinketName(currentTrinket.getId());
        if((trinketName == null) || (trinketName.length() == 0)) {
            trinketName = currentTrinket.getName();
        }
        TitleManager.showText(getParent().getParent(), getString(R.string.auto_start)+":"+trinketName);
        populateList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void populateList() {

        // Clearing first keeps repeated resumes from adding a second set of rows.
        tableView.clear();
        CustomClickListener listener = new CustomClickListener();
        tableView.setClickViewListener(listener);

        final String[] allDays = getResources().getStringArray(R.array.days_full);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i< allDays.length; i++) {
            final RelativeLayout cellLayout = (RelativeLayout) li.inflate(R.layout.autostart_day_cell, null);

            final ToggleButton dayButton = (ToggleButton) cellLayout.findViewById(R.id.toggle_day);
            // The toggle only shows the flag; the flag itself changes in CustomClickListener.
            dayButton.setChecked(selectedDays[i]);

            final TextView titleText = (TextView) cellLayout.findViewById(R.id.day_text);
            titleText.setText(allDays[i]);

            ViewItem viewItem = new ViewItem(cellLayout);
            viewItem.setClickable(true);
            tableView.addViewItem(viewItem);
        }

        // The last row holds the update button and, unlike the day rows, is marked not clickable.
        RelativeLayout cellLayout = (RelativeLayout) li.inflate(R.layout.update_autostart_days_button, null);
        Button updateButton = (Button) cellLayout.findViewById(R.id.update_record_button);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected names are packed at the front in week order and j counts them. For
                // example, with indexes 0 and 2 selected, slots 0 and 1 hold allDays[0] and
                // allDays[2] and j is 2.
                String[] selectedShortDays = new String[7];
                final String[] allDays = getResources().getStringArray(R.array.days_short);
                int j = 0;
                for (int i = 0; i < selectedDays.length; i++) {
                    if (selectedDays[i] == true) {
                        selectedShortDays[j] = allDays[i];
                        j++;
                    }
                }

                // The editor never receives an empty selection, because this screen stays open
                // with a warning until at least one day is chosen.
                if (j == 0) {
                    //ни один день не выбран, показываем предупреждение
                    Dialog emptySelectDialog = DialogFactory.getSimpleDialog(MainTabScreen2.getSharedInstatnce(), R.string.SelectAtListOneDay);
                    emptySelectDialog.show();
                } else {
                    AutoStartEditScheduleActivity.setDays(selectedShortDays, allDays);
                    finish();
                }
            }
        });
        ViewItem viewItem = new ViewItem(cellLayout);
        viewItem.setClickable(false);
        tableView.addViewItem(viewItem);

        tableView.commit();
    }

    /**
     * Uses the clicked row's tag as the day index, then updates selectedDays and the row's toggle
     * to match.
     */
    private class CustomClickListener implements UITableView.ClickViewListener {

        @Override
        public void onClick(View v) {
            int idx = (Integer) v.getTag();
            selectedDays[idx] = !selectedDays[idx];
            ToggleButton dayButton = (ToggleButton) v.findViewById(R.id.toggle_day);
            dayButton.setChecked(selectedDays[idx]);
        }
    }
    /**
     * A day is marked selected when its short name appears anywhere in the string, for example a
     * string containing the names at indexes 1 and 4 sets only those two flags.
     */
    private void setSelectedDays(String strSelectedDays) {

        final String[] allDaysShort = getResources().getStringArray(R.array.days_short);

        for(int i = 0; i < allDaysShort.length; i++) {
            if((strSelectedDays != null)&& strSelectedDays.contains(allDaysShort[i])) {
                selectedDays[i] = true;
            } else {
                selectedDays[i] = false;
            }
        }

    }
}
