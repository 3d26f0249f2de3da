package com.drasatia.profile.presentation.struts;

/**
 * Form bean of the login page: user name and password.
 */
public class LoginForm extends AbstractForm {
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String pUserName) {
        userName = pUserName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String pPassword) {
        password = pPassword;
    }
}
