/*
 * Builds a FeedBack report and sends it through the remote service. The report combines the user's
 * text with the current locale, the stored login, the device model, the Android version and the
 * app version. The command writes no history and nothing to local storage, and its start and
 * result hooks always return true. proccesCommand depends on the two setup calls at its top,
 * because the stored credential is read through preferService.
 */
package ru.priridex.cesarconnect.model.TrinketMaket.Command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.data.dataprovider.DataProvider;
import ru.priridex.cesarconnect.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarconnect.model.FeedBack;
import ru.priridex.cesarconnect.model.request.Credential;

public class TrinketCommandFeedBack extends TrinketCommandBase {

    /**
     * A field of this class, filled only by the setupLocalService override below.
     */
    private PreferencesService preferService;
    private String SYSTEM_NAME = "Android OS";
    private String feedback = "";
    private Credential credential = null;


    public TrinketCommandFeedBack(String feedback){
        this.feedback = feedback;
    }

    @Override
    protected void setupLocalService(Context context){
        // Filled once, on first use. Later calls reuse the same PreferencesService.
        if (this.preferService == null) {
            preferService = DataProvider.getInstance().getPreferenceHelper(context);
        }
    }

    @Override
    public void proccesCommand(Context context) {
        setupRemoteService(context);
        setupLocalService(context);

        credential = preferService.getCredential();
        PackageInfo pinfo = null;
        // Reads this app's own package info. If NameNotFoundException is thrown, the stack trace
        // is printed and pinfo stays null.
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        FeedBack fb = new FeedBack();
        Locale currentLocale = context.getResources().getConfiguration().locale;
        // The locale is appended in parentheses, so feedback "Hi" under a ru_RU locale becomes "Hi
        // (ru_RU) ".
        fb.setComment(feedback+" ("+currentLocale+") ");
        fb.setLogin(credential.getLogin());
        String deviceModel = getDeviceName();
        fb.setDeviceModel(deviceModel);
        fb.setSystemName(SYSTEM_NAME);
        // For example, SDK_INT 28 with release "9" gives "Android SDK: 28 (9) ".
        String systemVersion ="Android SDK: "+Build.VERSION.SDK_INT +" ("+Build.VERSION.RELEASE+") ";
        fb.setSystemVersion(systemVersion);
        // The numeric versionCode goes into appVersion and the versionName string into appBuild.
        fb.setAppVersion(pinfo.versionCode);
        fb.setAppBuild(pinfo.versionName);
        remoteService.sendFeedBack(fb);


    }

    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }

    @Override
    public String statusTextForIntent(Context context)    {
        return  context.getString(R.string.feedback);
    }

    @Override
    public boolean sendStartIntent(Context context){

        return true;
    }
    @Override
    public boolean sendResultIntent(Context context) {

        return true;
    }

    /**
     * The manufacturer is added in front only when the model does not already start with it; the
     * check is case-sensitive. For example, manufacturer "acme" with model "X1" gives "Acme X1",
     * while model "acme X1" gives "Acme X1" with no repeat.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Otherwise only the first character is upper-cased and the rest
     * is left as it is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
