/*
 * Form bean holding a username for a password reset and the password produced for it. The password
 * setter is package-private, so only classes in this package can fill it. validateUserName adds a
 * "no_userName" error under the "userName" key when the name is empty.
 */
package com.drasatia.profile.presentation.struts;

import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class PasswordForm extends AbstractForm {
    private String username;
    private String password;

    public String getPassword() {
        return password;
    }

    void setPassword(final String pPassword) {
        password = pPassword;
    }

    public String getUserName() {
        return username;
    }

    public void setUserName(final String pUsername) {
        username = pUsername;
    }

    public void validateUserName(final ActionErrors pActionErrors) {
        if (StringUtil.isEmpty(getUserName())) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Username is not defined");
            }
            pActionErrors.add("userName", new ActionError("no_userName"));
        }
    }
}
