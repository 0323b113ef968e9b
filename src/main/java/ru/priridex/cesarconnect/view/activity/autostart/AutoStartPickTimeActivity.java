/*
 * Lets the user pick an hour and a minute on two wheels and returns the result to the schedule
 * editor. The TIME extra is parsed as HH:mm into date; if it is missing or cannot be parsed, date
 * stays at the current time. onResume builds a 00–23 hour wheel and a 00–59 minute wheel and sets
 * them from date. The OK button reads both wheels, formats them as HH:mm through getDateString,
 * and passes the result to AutoStartEditScheduleActivity.setTime before finishing. onCreate also
 * calls cancelAction so the editor keeps its record while this screen is open.
 */
package ru.priridex.cesarconnect.view.activity.autostart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.StatesInstance;
import ru.priridex.cesarconnect.controller.SetServiceScreenController;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.AutoStartRecord;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.view.TitleManager;
import ru.priridex.cesarconnect.view.activity.BaseActivity;

@SuppressLint("SimpleDateFormat")
public class AutoStartPickTimeActivity extends BaseActivity{

    public static final String TIME = "TIME";
    /**
     * Starts as the current time and is replaced only when a TIME extra parses.
     */
    private Date date = new Date();

    private WheelView hours;
    private WheelView mins;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autostart_time_screen);
        getParent().getParent().findViewById(R.id.apply).setVisibility(View.GONE);

        //Получаем данные пришедшие от вызывающей активности
        Intent i = getIntent();
        String time = i.getStringExtra(TIME);
        if(time != null) {
             // Parsing only HH:mm in the default zone yields that time of day on the epoch date;
             // only the hour and minute are read later.
             SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            try {
                date = format.parse(time);
            } catch (ParseException e) {
                //Если возникло какое-то исключение, остаётся текущее значение времени
                e.printStackTrace();
            }
        }


        final Button okButtonDate = (Button) findViewById(R.id.ok_button);
        okButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Возвращаем в родительскую активность сформированное значение времени
                String dateStr = getDateString();

                AutoStartEditScheduleActivity.setTime(dateStr);
                AutoStartPickTimeActivity.this.finish();
            }
        });
        //устанавливаем флаг, чтобы редактор не пересоздавал запись
        AutoStartEditScheduleActivity.cancelAction();
    }

    /**
     * Builds "HH:mm:00" from the wheels and prefixes AutoStartRecord.getDayStr() and a space. It
     * parses that text with yyyy/MM/dd HH:mm; the parse ignores the trailing ":00". It then
     * formats the result back as HH:mm in the same zone, so wheels at 07 and 05 give "07:05". If
     * the prefix does not match the pattern, the parse fails and an empty string is returned.
     */
    private String getDateString() {
        String strDate = "";

        StringBuilder strBuf = new StringBuilder();
        strBuf.append(getWheelText(hours)).append(":");
        strBuf.append(getWheelText(mins)).append(":00");

        String strDateInLocal = AutoStartRecord.getDayStr() +" "+strBuf.toString();

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        format.setTimeZone(TimeZone.getDefault());
        try {
            Date date = format.parse(strDateInLocal);

            SimpleDateFormat result = new SimpleDateFormat("HH:mm");
            result.setTimeZone(TimeZone.getDefault());
            strDate = result.format(date);
        } catch (ParseException e) {
            strDate = "";
        }

        return strDate;
    }

    /**
     * Reads the text of the wheel's current item for three adapter types; any other adapter yields
     * an empty string. With the "%02d" adapters built in onResume, item 5 gives "05".
     */
    private String getWheelText(WheelView wheelView) {
        String strRes = "";
        WheelViewAdapter adapter = wheelView.getViewAdapter();

        if(adapter instanceof SetServiceScreenController.DateNumericAdapter) {
            strRes = ((SetServiceScreenController.DateNumericAdapter) wheelView.getViewAdapter()).getItemText(wheelView.getCurrentItem()).toString();
        } else if(adapter instanceof ArrayWheelAdapter) {
            strRes = ((ArrayWheelAdapter) wheelView.getViewAdapter()).getItemText(wheelView.getCurrentItem()).toString();
        } else if(adapter instanceof NumericWheelAdapter) {
            strRes = ((NumericWheelAdapter) wheelView.getViewAdapter()).getItemText(wheelView.getCurrentItem()).toString();
        }
        return strRes;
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

        // The calendar uses the default zone, the same zone the time was parsed in, so the hour
        // and minute come back unchanged.
        Calendar c= Calendar.getInstance();
        c.setTime(date);

        hours = (WheelView) findViewById(R.id.hour);
        NumericWheelAdapter hourAdapter =
                new NumericWheelAdapter(this, 0, 23, "%02d");
        hourAdapter.setItemResource(R.layout.autostart_wheel_text_item);
        hourAdapter.setItemTextResource(R.id.text);
        hours.setViewAdapter(hourAdapter);

        mins = (WheelView) findViewById(R.id.mins);
        NumericWheelAdapter minAdapter =
                new NumericWheelAdapter(this, 0, 59, "%02d");
        minAdapter.setItemResource(R.layout.autostart_wheel_text_item);
        minAdapter.setItemTextResource(R.id.text);
        mins.setViewAdapter(minAdapter);
        // Only the minute wheel wraps around; the hour wheel stops at 00 and 23.
        mins.setCyclic(true);


        // Both adapters start at 0, so the item index equals the hour or minute value.
        hours.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        mins.setCurrentItem(c.get(Calendar.MINUTE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
