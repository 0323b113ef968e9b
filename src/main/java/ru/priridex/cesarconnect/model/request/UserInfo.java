package ru.priridex.cesarconnect.model.request;

/**
 * Data of the remind password request: login and either e-mail or phone.
 */
public class UserInfo {
    private String login;
    private String email;
    private String phone;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
