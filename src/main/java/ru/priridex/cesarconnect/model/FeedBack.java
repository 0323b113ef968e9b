/*
 * Plain bean holding one feedback message: the user's login and comment, the device model, the
 * system name and version, and the application's version code and name. It has no logic. Each
 * getter returns what its setter stored, and until set a String field is null and appVersion is 0.
 */
package ru.priridex.cesarconnect.model;

/**
 * User feedback with the data of the device and the application. The request JSON is built by hand
 * in JsonGeneratorJacksonImpl.
 */
public class FeedBack {
    private String login;
    private String comment;
    private String deviceModel;
    private String systemName;
    private String systemVersion;
    /**
     * versionCode of the application.
     */
    private int appVersion;
    /**
     * versionName of the application.
     */
    private String appBuild;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public int getAppVersion() {
        return appVersion;
    }

    /**
     * Takes the numeric code, while appBuild holds the text name, so the two values are not
     * interchangeable.
     */
    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppBuild() {
        return appBuild;
    }

    public void setAppBuild(String appBuild) {
        this.appBuild = appBuild;
    }
}
