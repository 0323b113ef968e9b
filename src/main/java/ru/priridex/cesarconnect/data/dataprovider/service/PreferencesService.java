/*
 * Declares the key-value settings the app keeps between runs. These cover the saved login and
 * password, whether a password is required, the last viewed car per login, the chosen contact
 * center and the user phone number. They also cover per-car update times, per-trinket names and
 * skins, and the last news text and link. Most setters pair with a getter that returns a default
 * when nothing is stored.
 */
package ru.priridex.cesarconnect.data.dataprovider.service;

import ru.priridex.cesarconnect.model.request.Credential;

public interface PreferencesService {

    boolean isPasswordRequired();

    void setPasswordRequired(boolean autologin);

    void saveCredential(Credential credential);

    Credential getCredential();

    int getLastViewedCarKey(String login);

    void setLastViewedCarKey(String login, int num);

    long getSelectedContactCenter();

    void setContactCenter(long num);

    String getUserNumber();

    void saveUserNumber(String number);

    void removeUserNumber();

    void clearTempCredentials();

    void clearTempData();

    void setRecentlyUpdated(boolean b);

    boolean isRecentlyUpdated();

    void saveLastLocationUpdate(long carWithLocationIdentifier, long data);

    long getLastLocationUpdate(long carWithLocationIdentifier);

    long getLastUpdateTime(String carIdStr);
    void saveLastUpdateTime(long updateTimestamp, String carIdStr);

    void setTrinketName(long trinketId, String newName);
    String getTrinketName(long trinketId);
    void setTrinketSkin(long trinketId, String newSkin);
    String getTrinketSkin(long trinketId);

    void saveLastNews(String newsText, String newsLink);
    String getLastNewsText();
    String getLastNewsLink();
}
