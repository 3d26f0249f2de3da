/*
 * Form bean for changing a signed-in user's password. It holds the new password, its confirmation
 * and the old password. Two validate methods each append keyed errors to a caller-supplied
 * collection.
 */
package com.drasatia.profile.presentation.struts;

import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Form-bean for changing the password for a signed in user.
 * 
 */
public class ChangePasswordForm
    extends
        AbstractForm
{
    private String password;
    private String confirmPassword;
    private String oldPassword;

    public String getPassword()        { return password; }
    public void setPassword( String s ) { this.password = s; }

    public String getConfirmPassword()        { return confirmPassword; }
    public void setConfirmPassword( String s ) { this.confirmPassword = s; }

    public String getOldPassword()        { return oldPassword; }
    public void setOldPassword( String s ) { this.oldPassword = s; }

    public void validatePassword(ActionErrors errors) {
        // If either field is empty, only "no_Password" is added and no comparison is made. For
        // example, a password "abc" with an empty confirmation yields "no_Password", not
        // "password_not_confirmed".
        if( StringUtil.isEmpty(getPassword()) ||
                StringUtil.isEmpty(getConfirmPassword()) ) {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("Password is not defined");
            errors.add("password", new ActionError("no_Password"));
        } else if(!getConfirmPassword().equals(getPassword())) {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("The password did not match"
                        + " with the confirmed password");
            errors.add("confirmPassword",
                new ActionError("password_not_confirmed"));
        }
    }
    
    /**
     * Only checks that an old password was given; matching it against the stored password is not
     * done here.
     */
    public void validateOldPassword(ActionErrors errors) {
        if( StringUtil.isEmpty(getOldPassword())) {
            if(LOGGER.isDebugEnabled())
                LOGGER.debug("Old Password is not defined");
            errors.add("oldPassword", new ActionError("no_Old_Password"));
        }
    }
}
