package com.drasatia.profile.presentation.struts;

import java.util.Date;

/*
* The default implementation of a user-form.
*
*/
public class DefaultUserForm
extends AbstractUserForm {
private Date birthDate;

/**
* @see com.drasatia.profile.presentation.struts.AbstractUserForm#getUserName()
*/
public String getUserName() {
        // The email doubles as the username, so validateUserName applies its uniqueness check and
        // its leading-letter check to the email.
        return super.getEmail();
        }

/**
* @see AbstractUserForm#getBirthDate()
*/
protected Date getBirthDate() {
        return birthDate;
        }

/**
* @see AbstractUserForm#setBirthDate(Date birthDate)
*/
protected void setBirthDate( Date birthDate ) {
        this.birthDate = birthDate;
        }
}
