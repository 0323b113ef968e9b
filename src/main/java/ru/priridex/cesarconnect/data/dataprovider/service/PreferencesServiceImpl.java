/*
 * Stores settings through SharedPreferencesHelper, one key per value. Per-car, per-login and
 * per-trinket keys are built by appending the id or login to a fixed prefix. Getters supply
 * defaults when a key is absent: -1 for times and the contact center, 0 for the last viewed car,
 * true for the password flag, and null or empty strings for text. Credentials are written as two
 * separate keys.
 */
package ru.priridex.cesarconnect.data.dataprovider.service;

import android.content.Context;

import ru.priridex.cesarconnect.model.request.Credential;
import ru.priridex.cesarconnect.utils.SharedPreferencesHelper;

public class PreferencesServiceImpl implements PreferencesService {
    private static final String LAST_VIEWED = "last_viewed";
    private static final String USER_NUMBER = "user_number";
    private static final String CONTACT_CENTER = "contact_center";
    static public final String DATAREQUEST_CHANGE_SKIN = "DATAREQUEST_CHANGE_SKIN";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String RECENTLY_UPDATE = "recently_update";
    private static final String LOCATION_UPDATE = "location_update";
    /**
     * Prefix for per-car update times keyed by a string id; LOCATION_UPDATE takes a numeric car id
     * under a different prefix, so the two records never share a key.
     */
    private static final String CAR_LOCATION_UPDATE = "car_location_udate_id=";
    private static final String TRINKET_NAME = "TRINKET_NAME";
    private static final String TRINKET_SKIN = "TRINKET_SKIN";
    private static final String LAST_NEWS_TEXT = "LAST_NEWS_TEXT";
    private static final String LAST_NEWS_LINK = "LAST_NEWS_LINK";
    private SharedPreferencesHelper prefsHelper;

    public PreferencesServiceImpl(Context context) {
        prefsHelper = new SharedPreferencesHelper(context);
    }

    public String getUserNumber() {
        return prefsHelper.getString(USER_NUMBER, null);
    }

    public void saveUserNumber(String number) {
        prefsHelper.setString(USER_NUMBER, number);
    }

    public void removeUserNumber() {
        prefsHelper.remove(USER_NUMBER);
    }

    public boolean isPasswordRequired() {
        // Stored under the auto_login key and defaults to true, so a password is required until
        // the flag is set otherwise.
        return prefsHelper.getBoolean(AUTO_LOGIN, true);
    }

    public void setPasswordRequired(boolean autologin) {
        prefsHelper.setBoolean(AUTO_LOGIN, autologin);
    }


    public void saveCredential(Credential credential) {
        prefsHelper.setString(LOGIN, credential.getLogin());
        prefsHelper.setString(PASSWORD, credential.getPassword());

    }

    @Override
    public Credential getCredential() {
        Credential credential = null;
        // With no stored login the result is null; a login without a stored password gets an empty
        // password.
        String login = prefsHelper.getString(LOGIN, null);
        if (login != null) {
            credential = new Credential();
            credential.setLogin(login);
            credential.setPassword(prefsHelper.getString(PASSWORD, ""));
        }
        return credential;
    }

    public int getLastViewedCarKey(String login) {
        // The key is the prefix joined to the login, e.g. login "abc" reads "last_viewedabc", with
        // 0 when nothing is stored.
        return prefsHelper.getInt(LAST_VIEWED + login, 0);
    }

    public void setLastViewedCarKey(String login, int num) {
        prefsHelper.setInt(LAST_VIEWED + login, num);
    }

    public long getSelectedContactCenter() {
        // -1 means no contact center is chosen; LocalServiceImpl.saveOffices relies on this value.
        return prefsHelper.getLong(CONTACT_CENTER, -1);
    }

    public void setContactCenter(long num) {
        prefsHelper.setLong(CONTACT_CENTER, num);
    }

    public void clearTempData() {
    }

    public void setRecentlyUpdated(boolean updated) {
        prefsHelper.setBoolean(RECENTLY_UPDATE, updated);

    }

    public boolean isRecentlyUpdated() {
        return prefsHelper.getBoolean(RECENTLY_UPDATE, false);
    }

    public void saveLastLocationUpdate(long car, long date) {
        prefsHelper.setLong(LOCATION_UPDATE + car, date);
    }

    public long getLastLocationUpdate(long car) {
        return prefsHelper.getLong(LOCATION_UPDATE + car, -1);
    }

    @Override
    public void clearTempCredentials() {
        // Acts only when a password is required and a login is saved: the login stays, and the
        // stored password becomes empty.
        if (isPasswordRequired()) {
            Credential cred = getCredential();
            if (cred != null) {
                cred.setPassword("");
                saveCredential(cred);
            }
        }
    }

    @Override
    public long getLastUpdateTime(String id) {
        return prefsHelper.getLong(CAR_LOCATION_UPDATE + id, -1);
    }

    @Override
    public void saveLastUpdateTime(long updateTimestamp, String CarIdStr) {
        prefsHelper.setLong(CAR_LOCATION_UPDATE + CarIdStr, updateTimestamp);
    }

    @Override
    public void setTrinketName(long trinketId, String newName) {
        // E.g. trinket 7 keeps its name under "TRINKET_NAME7"; a missing name reads back as an
        // empty string, while a missing skin reads back as null.
        prefsHelper.setString(TRINKET_NAME+Long.toString(trinketId), newName);
    }

    @Override
    public String getTrinketName(long trinketId) {
        return prefsHelper.getString(TRINKET_NAME+Long.toString(trinketId), "");
    }

    @Override
    public void setTrinketSkin(long trinketId, String newSkin) {
        prefsHelper.setString(TRINKET_SKIN+Long.toString(trinketId), newSkin);
    }

    @Override
    public String getTrinketSkin(long trinketId) {
        return prefsHelper.getString(TRINKET_SKIN+Long.toString(trinketId), null);
    }

    @Override
    public void saveLastNews(String newsText, String newsLink) {
        prefsHelper.setString(LAST_NEWS_TEXT, newsText);
        prefsHelper.setString(LAST_NEWS_LINK, newsLink);
    }

    @Override
    public String getLastNewsText() {
        return prefsHelper.getString(LAST_NEWS_TEXT, null);
    }

    @Override
    public String getLastNewsLink() {
        return prefsHelper.getString(LAST_NEWS_LINK, null);
    }
}
