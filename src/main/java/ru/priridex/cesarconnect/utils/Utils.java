/*
 * Collects static Android helpers used across the app: recursive enabling of view trees,
 * phone-number splitting and spacing, date formatting, calling a number, URL normalisation,
 * reverse geocoding, network checks and mapping command codes to labels. The service-time helpers
 * form one chain. The Activity overloads fetch an end date from a vehicle or trinket state and
 * pass it to the Date overload. That overload turns the remaining interval into days, hours and
 * minutes, with Russian plural words chosen by timeToString, and falls back to a "0 minutes"
 * string on failure.
 */
package ru.priridex.cesarconnect.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.model.TrinketMaket.Command.TrinketState;
import ru.priridex.cesarconnect.model.response.Vehicle;

public class Utils {

    private Utils(){};

    /**
     * Passes null as the resource type, so name must carry its type itself, for example
     * "drawable/icon"; Android returns 0 when no such resource exists in the app package.
     */
    public static int getResIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, null, context.getPackageName());
    }

    /**
     * Блокирование контролов
     */
    public static void disableEnableControls(boolean enable, ViewGroup vg){
        // Only the children are toggled, not vg itself; nested groups are handled by recursion, so
        // a whole subtree changes state at any depth.
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
            }
        }
    }

    /**
     * Получение телефонных номеров из строки в массив, удаляются пробелы так же как и знаки (...)
     *
     * @param phones строка с номерами через запятую
     * @return массив телоефных номеров
     */
    public static String[] getPhones(String phones){

        // Semicolons become separators like commas, and spaces and parentheses are stripped, so
        // each number is compact before spaces are reinserted below.
        String[] strings = phones.replaceAll(";", ",").replaceAll(" ","").replaceAll("\\(","").replaceAll("\\)","").split(",");
        for (int i = 0; i< strings.length; i++){
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < strings[i].length(); j++){
                // Spaces go before the characters at indexes 3, 6, 9 and 11: "+380501234567"
                // becomes "+38 050 123 45 67".
                if(strings[i].startsWith("+38")){ // +38 ddd ddd dd dd
                    if(j == 3 || j == 6 || j == 9 || j == 11)
                        sb.append(" ");
                }else if(strings[i].startsWith("8800")){
                    // For 8800 numbers a space also precedes index 0, so "88001234567" becomes " 8
                    // 800 123 45 67" with a leading space.
                    if(j == 0 || j == 1 || j== 4 || j== 7 || j== 9)
                        sb.append(" ");
                }else if(!strings[i].startsWith("+38") && !strings[i].startsWith("8800")){	// +8 (ddd) ddd dd dd
                    if(j == 2 || j == 5 || j == 8 || j == 10)
                        sb.append(" ");
                }
                // The character is appended after the optional space, so each space lands just
                // before the character at index j.
                sb.append(strings[i].charAt(j));
            }
            strings[i] = sb.toString();
        }
        return strings;
    }
    @SuppressLint({"SimpleDateFormat" })
    public static synchronized String getFormatedDate(String format, long date){
        // A fresh formatter is built per call with the default locale, and the method is
        // synchronized, so concurrent callers run one at a time.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date(date));
    }

    /**
     * Запуск звонка по номеру телефона.
     *
     * @param activity активити
     * @param tel  номер телефона
     */
    public static void call(Activity activity, String tel){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + tel));
        // ACTION_CALL dials immediately without showing the dialer, which needs the CALL_PHONE
        // permission; any result returns to the activity with request code 1.
        activity.startActivityForResult(callIntent, 1);
    }

    public static String improveUrl(String url){
        // 1) убираем пробелы

        String afterRegex = url.replaceAll("\\n", "").replaceAll("\\t", "").replaceAll(" ", "");
        if(!afterRegex.startsWith("http://") && !afterRegex.startsWith("https://")){
            afterRegex = "http://" + afterRegex;
        }
        return afterRegex;
    }

    public static String getPlace(Context context, float lat, float lon){
        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        try {
            List<Address> listAddresses = geocoder.getFromLocation(lat, lon, 1);
            // Builds "address line, admin area, country" from the single requested result; the
            // method returns null when nothing is found or the lookup throws IOException.
            if(null!=listAddresses&&listAddresses.size()>0){
                return   listAddresses.get(0).getAddressLine(0) + ", "
                        + listAddresses.get(0).getAdminArea() + ", "
                        + listAddresses.get(0).getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Получения времени до конца нахождения ТС в сервисном режиме или режиме ожидания
     */
    public static String getServiceTime(Activity activity, int vehicleId){
        String result;
        try {
            Vehicle vehicle = DataProvider.getInstance().getLocalService(activity).getVehicle(vehicleId);
            // Any failure, such as a null vehicle, state or end date, falls into the catch and
            // yields "0" plus the minutes word.
            result = getServiceTime(vehicle.getState().getServiceStateUntil(), false, activity);
        } catch (Exception e) {
            result = "0" + " " + activity.getString(R.string.time_minut);
        }
        return result;
    }
    /**
     * Получения времени до конца нахождения ТС в сервисном режиме или режиме ожидания
     */
    public static String getServiceTime(Activity activity, TrinketState state){
        String result;
        try {

            result = getServiceTime(state.getServiceStateUntil(), false, activity);
        } catch (Exception e) {
            result = "0" + " " + activity.getString(R.string.time_minut);
        }
        return result;
    }
    public static String getServiceTime(Date date, Date date2, boolean toCurrentDate, Context context) {
        StringBuilder sb = new StringBuilder();
        // The interval runs from date to date2; a negative value means date2 is earlier than date.
        long interval = date2.getTime() - date.getTime();

        // With toCurrentDate the sign is dropped, so past and future distances format alike;
        // without it a negative interval skips straight to the zero fallback.
        if (toCurrentDate && interval < 0){
            interval = date.getTime() - date2.getTime();
        }

        if (interval > 0) {
            //настоящее
            long seconds = interval / 1000;
            // Example: 90061000 ms is 90061 s, giving 1 day, 25 - 24 = 1 hour and 1501 - 1440 - 60
            // = 1 minute; leftover seconds are discarded.
            int days = (int) (seconds / 86400);

            if(days > 0)
                sb.append(days).append(" ").append(timeToString(days, context.getString(R.string.time_den), context.getString(R.string.time_dna), context.getString(R.string.time_dney))).append(" ");

            int hours =  (int) ((seconds / 3600) - (days * 24));
            if(hours > 0)
                sb.append(hours).append(" ").append(timeToString(hours, context.getString(R.string.time_chas), context.getString(R.string.time_chasa), context.getString(R.string.time_chasov))).append(" ");

            int minut =  (int) ((seconds / 60) - (days * 24 * 60) - (hours * 60));
            if(minut > 0)
                sb.append(minut).append(" ").append(timeToString(minut, context.getString(R.string.time_minuta), context.getString(R.string.time_minuty), context.getString(R.string.time_minut)));

        }
        // The builder is empty when the interval is not positive or shorter than a minute, so the
        // result is never blank but "0" plus the minutes word.
        if(sb.toString().equals(""))
            sb.append(0).append(" ").append(context.getString(R.string.time_minut));
        return sb.toString();
    }
    public static String getServiceTime(Date date, boolean toCurrentDate, Context context) {
        StringBuilder sb = new StringBuilder();
        Date currentDate = new Date();
        // Same algorithm as the two-date overload, with the current time as the start, so the
        // result is the time left until date.
        long interval = date.getTime() - currentDate.getTime();

        if (toCurrentDate && interval < 0){
            interval = currentDate.getTime() - date.getTime();
        }

        if (interval > 0) {
            //настоящее
            long seconds = interval / 1000;
            int days = (int) (seconds / 86400);

            if(days > 0)
                sb.append(days).append(" ").append(timeToString(days, context.getString(R.string.time_den), context.getString(R.string.time_dna), context.getString(R.string.time_dney))).append(" ");

            int hours =  (int) ((seconds / 3600) - (days * 24));
            if(hours > 0)
                sb.append(hours).append(" ").append(timeToString(hours, context.getString(R.string.time_chas), context.getString(R.string.time_chasa), context.getString(R.string.time_chasov))).append(" ");

            int minut =  (int) ((seconds / 60) - (days * 24 * 60) - (hours * 60));
            if(minut > 0)
                sb.append(minut).append(" ").append(timeToString(minut, context.getString(R.string.time_minuta), context.getString(R.string.time_minuty), context.getString(R.string.time_minut)));

        }
        if(sb.toString().equals(""))
            sb.append(0).append(" ").append(context.getString(R.string.time_minut));
        return sb.toString();
    }
    /**
     * Picks the Russian plural form: 0, endings 11-19 and last digits 0 and 5-9 take few, last
     * digits 2-4 take middle, last digit 1 takes single. So 1 and 21 take single, 3 and 24 take
     * middle, and 12 and 15 take few.
     */
    private static String timeToString(int time, String single, String middle, String few) {
        String strWord = few;
        if (time != 0) {
            int ost = time % 10;
            int ost100 = time % 100;
            if (ost100 >= 10 && ost100 <= 19) {
                strWord = few;
            } else if (ost == 1) {
                strWord = single;
            } else if (ost >= 2 && ost <= 4) {
                strWord = middle;
            }
        }
        return strWord;
    }


    /**
     * Удаление лишних пробелов из начала строки.
     */
    public static String removeSpacesAtTheBeginning(String word){
        String result;
        result = (word != null ? word : "");
        // Only leading newlines and non-breaking spaces are removed, while ordinary spaces and
        // tabs stay; a null word yields an empty string.
        while(result.startsWith("\n") || result.startsWith("\u00A0"))
            result = result.substring(1);
        return result;
    }
    public static String getCommandNameFromCode(Context context, String command, String json){
        // Unknown command codes fall through and return this empty string.
        String name = "";
        if ("EngineStart".equals(command)){
            name = context.getString(R.string.start_engine);
        } else if ("Doors".equals(command)){
            name = context.getString(R.string.open_doors);
        } else if ("DoorsOpenClose".equals(command)){
            // The json payload is inspected as plain text: a trailing "close" selects the
            // close-doors label.
            if (json.endsWith("close")){
                name = context.getString(R.string.close_doors);
            }else {
                name = context.getString(R.string.open_doors);
            }
        } else if ("ServiceState".equals(command)){
            // Any "false" in the payload picks the early service-mode exit label, which is a
            // literal rather than a string resource.
            if (json.contains("false")){
                name = "Вывести машину из сервисного режима досрочно";
            }else {
                name = context.getString(R.string.service_state);
            }
        } else if ("CallBack".equals(command)){
            name = context.getString(R.string.call_back_request);
        } else if ("Position".equals(command)){
            name = context.getString(R.string.position_cmd);
        }
        return name;
    }
    public static boolean isNetworkConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Returns false when there is no active network or it is neither connected nor connecting;
        // isConnectedOrConnecting already covers the connected case.
        if (netInfo == null || !(netInfo.isConnected() || netInfo.isConnectedOrConnecting())) {
            return false;
        }
        return true;
    }
}
