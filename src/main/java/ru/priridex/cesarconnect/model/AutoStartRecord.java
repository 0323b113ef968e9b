/*
 * Holds one engine autostart rule: a trinket id, an enabled flag, an HH:mm time and the days as
 * space-separated "0"/"1" flags, saved through ORMLite and passed between components as a
 * Parcelable. A record is built empty, from a Parcel, as a copy or from a schedule service
 * response. The time-zone methods work as a pair: setTime(String, TimeZone) turns local time into
 * UTC and the three-argument setDatyOfWeek rotates the day flags when the local hour is below the
 * UTC hour, while getTime(TimeZone) and getSelectedDaysOfWeek(String[], TimeZone) undo both steps.
 * setTime(String, TimeZone) has to run before the three-argument setDatyOfWeek, because that
 * method reads the stored time as UTC. Every conversion is pinned to today's date, so the zone
 * offset in force today is the one used.
 */
package ru.priridex.cesarconnect.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.priridex.cesarconnect.model.response.AutoStartEngineScheduleResponse;

/**
 * Запись, описывающая правило автозапуска двигателя.
 */

@DatabaseTable(tableName = "AutoStartRecord")
@SuppressLint("SimpleDateFormat")
public class AutoStartRecord implements Identifiable, Parcelable {
    public final static String ACTION = "ACTION";
    public final static String ERROR = "ERROR";
    public final static String ERROR_MESSAGE = "ERROR_MESSAGE";
    public final static String OLD_RECORD = "OLD_RECORD";
    public final static String NEW_RECORD = "NEW_RECORD";
    public final static String AUTO_START_SCHEDULE = "AUTO_START_SCHEDULE";
    public final static String GET_SAVED_AUTOSTART_RECORD = "ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE";
    public final static String UPDATE_AUTOSTART_RECORD = "ru.priridex.cesarconnect.subaruconnect:UPDATE_AUTOSTART_RECORD";

    public final static String GET_SAVED_AUTOSTART_SCHEDULE = "ru.priridex.cesarconnect.subaruconnect:GET_SAVED_AUTOSTART_SCHEDULE";

    public static final Creator<AutoStartRecord> CREATOR = new Creator<AutoStartRecord>() {
        public AutoStartRecord createFromParcel(Parcel in) {
            return new AutoStartRecord(in);
        }

        public AutoStartRecord[] newArray(int size) {
            return new AutoStartRecord[size];
        }
    };

    /**
     * Filled in by ORMLite on insert; a record that has not been saved keeps the long default of
     * 0.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private long trinketId;

    @DatabaseField
    private boolean enabled = false;

    /**
     * Holds whatever string it was given: UTC after setTime(String, TimeZone), but unconverted
     * after setTime(String) or the response constructor.
     */
    @DatabaseField
    private String time = "0:00";

    /**
     * Stays null until a constructor or setter fills it; every method that splits it needs it
     * non-null.
     */
    @DatabaseField
    private String daysOfWeek;

    /**
     * Конструктор по умолчанию
     */
    public AutoStartRecord() {
    }

    /**
     * Конструктор для чтения из Parcel
     *
     * @param source
     */
    public AutoStartRecord(Parcel source) {
        // The fields must be read in exactly the order writeToParcel writes them, or every later
        // value is shifted.
        this.id = source.readLong();
        this.trinketId = source.readLong();
        this.enabled = source.readInt() == 1;
        this.time = source.readString();
        this.daysOfWeek = source.readString();
    }

    /**
     * Copies all five fields, including id, so the copy refers to the same database row.
     */
    public AutoStartRecord(AutoStartRecord aRecord) {
        this.id = aRecord.getId();
        this.trinketId = aRecord.trinketId;
        this.enabled = aRecord.enabled;
        this.time = aRecord.time;
        this.daysOfWeek = aRecord.daysOfWeek;
    }

    /**
     * Конструктор для создания экземпляра объекта на основе объекта ответа сервиса автозапуска
     *
     * @param response
     */
    public AutoStartRecord(AutoStartEngineScheduleResponse response) {
        // The unit id must be numeric text, otherwise Long.parseLong throws NumberFormatException.
        this.trinketId = Long.parseLong(response.getUnitId());
        this.enabled = response.isActive();
        this.time = response.getTime();
        // The response's days become space-separated flags, for example "[1, 0, 1]" loses its
        // brackets and commas and becomes "1 0 1", which getFlagOfDays then splits.
        this.daysOfWeek = response.getDays().replace(" ,", "").
                replace("[", "").
                replace("]", "").
                replace(",", "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order id, trinketId, enabled, time, daysOfWeek must match the Parcel constructor.
        dest.writeLong(this.id);
        dest.writeLong(this.trinketId);
        // The boolean goes out as 1 or 0 because it is written as an int; the reader treats only 1
        // as true.
        dest.writeInt(this.enabled ? 1 : 0);
        dest.writeString(this.time);
        dest.writeString(this.daysOfWeek);
    }

    /**
     * Возвращает список дней недели, для которых активна запись автозапуска
     *
     * @param allDays - список всех дней недели
     * @return
     */
    public List<String> getSelectedDaysOfWeek(String[] allDays) {
        List<String> selectedDays = new ArrayList<>();
        // Flag i selects allDays[i], so allDays needs at least as many entries as there are flags,
        // and a flag that is not a number throws NumberFormatException.
        String[] numbersOfDays = getFlagOfDays();
        for (int i = 0; i < numbersOfDays.length; i++) {
            if (Integer.parseInt(numbersOfDays[i]) == 1)
                selectedDays.add(allDays[i]);
        }
        return selectedDays;
    }

    /**
     * Возвращает строку всех выбранных дней недели, отделенных пробелом
     *
     * @param allDays - список дней недели
     * @return
     */
    public String getStringOfSelectedDaysOfWeek(String[] allDays) {
        List<String> selectedDays = getSelectedDaysOfWeek(allDays);

        // Joins the names with single spaces and no trailing space; with no selected days the
        // result is "".
        String listOfDays = "";
        for (int i = 0; i < selectedDays.size(); i++) {
            listOfDays = listOfDays + selectedDays.get(i);
            if (i < selectedDays.size() - 1)
                listOfDays += " ";
        }

        return listOfDays;
    }

    /**
     * Устанавливает дни недели, которые активны для записи автозапуска
     *
     * @param allDays      - список всех дней недели
     * @param selectedDays - список выбранных дней
     */
    public void setDatyOfWeek(String[] allDays, String[] selectedDays) {
        // Writes one flag for each entry of allDays, so the flag count follows allDays.length; for
        // example allDays {a, b, c} with selected {c} gives "0 0 1". Every entry of selectedDays
        // must be non-null.
        daysOfWeek = "";
        for (int i = 0; i < allDays.length; i++) {
            String dayFlag = "0";
            for (int j = 0; j < selectedDays.length; j++) {
                if (selectedDays[j].equals(allDays[i])) {
                    dayFlag = "1";
                    break;
                }
            }
            daysOfWeek += dayFlag;
            if (i < allDays.length - 1)
                daysOfWeek += " ";
        }
    }

    public String[] getFlagOfDays() {
        // Splits on runs of whitespace, so "1  0 1" still gives three flags.
        return daysOfWeek.split("\\s+");
    }

    public String[] getNumberOfDays() {
        // Selected days become their 1-based position and the rest stay "0": for example "1 0 1"
        // gives {"1", "0", "3"}.
        String[] numbersOfDays = daysOfWeek.split("\\s+");
        for (int i = 0; i < numbersOfDays.length; i++) {
            if (Integer.parseInt(numbersOfDays[i]) == 1) {
                numbersOfDays[i] = "" + (i+1);
            }
        }
        return numbersOfDays;
    }

    public static String getDayStr(){
        Date date = new Date();
        // Today's date in the device's default zone; the time conversions use it only to anchor an
        // HH:mm value to a real instant.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
        return dateformat.format(date);
    }

    /**
     * Устанавливает время в формате UTC
     *
     * @param time - текущее время
     * @param currentTimeZone - часовой пояс, в котором задано время
     */
    public void setTime(String time, TimeZone currentTimeZone) {
        // Today's date is joined to the time so the parser gets a full instant; for example
        // "08:30" read in UTC+3 is formatted as "05:30" in UTC.
        String dayStr = getDayStr();
        String fullTimeStrInLocTimeZone = dayStr + " " + time;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dateFormat.setTimeZone(currentTimeZone);
        try {
            Date timeStrInLocTimeZone = dateFormat.parse(fullTimeStrInLocTimeZone);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
            dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.time = dateFormat1.format(timeStrInLocTimeZone);
        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and time keeps its old value.
            e.printStackTrace();
        }
    }

    /**
     * Возвращает сохранённое в UTC время, переведённое в указанный часовой пояс
     *
     * @param currentTimeZone - часовой пояс для перевода
     * @return время в формате HH:mm
     */
    public String getTime(TimeZone currentTimeZone) {
        // Reverses setTime(String, TimeZone): for example a stored "05:30" read as UTC and shown
        // in UTC+3 gives "08:30".
        String dayStr = getDayStr();
        String fullTimeStrInUTCTimeZone = dayStr + " " + time;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStrInLocTimeZone;
        try {
            Date timeStrInUTCTimeZone = dateFormat.parse(fullTimeStrInUTCTimeZone);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm");
            dateFormat1.setTimeZone(currentTimeZone);
            timeStrInLocTimeZone = dateFormat1.format(timeStrInUTCTimeZone);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            // If the stored text cannot be parsed, it is returned unchanged rather than converted.
            timeStrInLocTimeZone = time;
        }

        return timeStrInLocTimeZone;
    }

    /**
     * Устанавливает активные дни недели со сдвигом, если при переводе в UTC
     * время переходит на другие сутки
     *
     * @param allDays      - список всех дней недели
     * @param selectedDays - список выбранных дней
     * @param timeZone     - текущий часовой пояс
     */
    public void setDatyOfWeek(String[] allDays, String[] selectedDays, TimeZone timeZone) {
        // Cleared here and rebuilt at the end from daysNumsStr.
        daysOfWeek = "";
        boolean needRemoveDays = false;

        // The stored time is already UTC (setTime converts it), so it is read as UTC.
        String dayStr = getDayStr();
        String fullTimeStrInLocTimeZone = dayStr + " " + time;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date timeStrInLocTimeZone = dateFormat.parse(fullTimeStrInLocTimeZone);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH");

            dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hoursInUTSStr = dateFormat1.format(timeStrInLocTimeZone);
            int hoursInUTS = Integer.parseInt(hoursInUTSStr);

            dateFormat1.setTimeZone(timeZone);
            String hoursInLocStr = dateFormat1.format(timeStrInLocTimeZone);
            int hoursInLOC = Integer.parseInt(hoursInLocStr);

            // A local hour below the UTC hour means the local time falls on the next calendar day:
            // for example with UTC+3 a stored 22:00 UTC is 01:00 local, and 1 < 22 sets the shift.
            // If parsing fails, needRemoveDays stays false and no shift happens.
            if (hoursInLOC < hoursInUTS)
                needRemoveDays = true;
            else
                needRemoveDays = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Exactly seven slots: days missing from a shorter allDays stay "0", and an allDays longer
        // than seven entries would index past the end.
        String[] daysNumsStr = new String[]{"0","0","0","0","0","0","0"};
        for (int i = 0; i < allDays.length; i++) {
            for (int j = 0; j < selectedDays.length; j++) {
                // Null entries in selectedDays are skipped instead of being compared.
                if(selectedDays[j] != null)
                    if (selectedDays[j].equals(allDays[i])) {
                        daysNumsStr[i] = "1";
                        break;
                    }
            }
        }

        if (needRemoveDays) {
            // Rotates the flags left by one and moves the first to the end, so each local day's
            // flag lands on the index before it; for example local index 1 becomes UTC index 0.
            String firstTmp = daysNumsStr[0];
            for (int i = 0; i < 6; i++) {
                daysNumsStr[i] = daysNumsStr[i+1];
            }
            daysNumsStr[6] = firstTmp;
        }

        daysOfWeek = "";
        for (int i = 0; i < daysNumsStr.length; i++) {
            daysOfWeek += daysNumsStr[i];
            if (i < daysNumsStr.length - 1)
                daysOfWeek += " ";
        }
    }

    /**
     * @param allDays  - список всех дней недели
     * @param timeZone - текущий часовой пояс
     * @return
     */
    public List<String> getSelectedDaysOfWeek(String[] allDays, TimeZone timeZone) {
        boolean needRemoveDays = false;

        // This uses the same hour test as the three-argument setDatyOfWeek and again reads the
        // stored time as UTC.
        String dayStr = getDayStr();
        String fullTimeStrInLocTimeZone = dayStr + " " + time;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date timeStrInLocTimeZone = dateFormat.parse(fullTimeStrInLocTimeZone);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH");

            dateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hoursInUTSStr = dateFormat1.format(timeStrInLocTimeZone);
            int hoursInUTS = Integer.parseInt(hoursInUTSStr);

            dateFormat1.setTimeZone(timeZone);
            String hoursInLocStr = dateFormat1.format(timeStrInLocTimeZone);
            int hoursInLOC = Integer.parseInt(hoursInLocStr);

            if (hoursInLOC < hoursInUTS)
                needRemoveDays = true;
            else
                needRemoveDays = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        List<String> selectedDays = new ArrayList<>();
        String[] numbersOfDays = getFlagOfDays();

        // Rotates right by one, the inverse of the left rotation in the three-argument
        // setDatyOfWeek, so local index 1 stored as UTC index 0 reads back at index 1.
        if (needRemoveDays) {
            // Assumes at least seven flags; fewer would throw ArrayIndexOutOfBoundsException.
            String lastTmp = numbersOfDays[6];
            for (int i = numbersOfDays.length - 1; i > 0; i--) {
                numbersOfDays[i] = numbersOfDays[i - 1];
            }
            numbersOfDays[0] = lastTmp;
        }

        for (int i = 0; i < numbersOfDays.length; i++) {
            int num = Integer.parseInt(numbersOfDays[i]);
            if (num == 1)
                selectedDays.add(allDays[i]);
        }
        return selectedDays;
    }

    /**
     * Возвращает строку всех выбранных дней недели, отделенных пробелом
     *
     * @param allDays  - список дней недели
     * @param timeZone - часовой пояс, который используется для перевода времени из UTC
     * @return
     */
    public String getStringOfSelectedDaysOfWeek(String[] allDays, TimeZone timeZone) {
        // Same joining as the one-argument version, applied to the days after shifting them back
        // to the local zone.
        List<String> selectedDays = getSelectedDaysOfWeek(allDays, timeZone);

        String listOfDays = "";
        for (int i = 0; i < selectedDays.size(); i++) {
            listOfDays = listOfDays + selectedDays.get(i);
            if (i < selectedDays.size() - 1)
                listOfDays += " ";
        }

        return listOfDays;
    }

    /**
     * Сравнение записей
     *
     * @param record запись для сравнения
     * @return true - совпадают, false - различаются
     */
    public boolean equals(AutoStartRecord record) {
        // Compares the trinket, the raw stored time string, the enabled flag and the day flags; id
        // is ignored, so a saved record and its unsaved copy compare equal. This overloads rather
        // than overrides Object.equals, so it applies only when the argument's static type is
        // AutoStartRecord.
        if (record == null)
            return false;

        if (getTrinketId() != record.getTrinketId())
            return false;

        if (!getTime().equals(record.getTime()))
            return false;

        if (isEnabled() != record.isEnabled())
            return false;

        // getNumberOfDays makes selected days into positions and leaves the rest "0", so the
        // per-element check compares exactly the same selections.
        String[] oldDays = getNumberOfDays();
        String[] newDays = record.getNumberOfDays();

        if (oldDays.length != newDays.length)
            return false;

        for (int i = 0; i < newDays.length; i++) {
            if (!oldDays[i].equals(newDays[i]))
                return false;
        }

        return true;
    }


    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTrinketId() {
        return trinketId;
    }

    public void setTrinketId(long trinketId) {
        this.trinketId = trinketId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The kinds of change that can be made to a record: add, edit, delete, or switch its active
     * state.
     */
    public enum EDIT_ACTION {
        AutoStartRecordAdd, AutoStartRecordEdit, AutoStartRecordDelete, AutoStartRecordActiveState
    }
}
