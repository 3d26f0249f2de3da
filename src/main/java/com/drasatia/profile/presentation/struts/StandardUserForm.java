/*
 * User form that adds a birth date and a user name to AbstractUserForm's fields. The birth-date
 * accessors are protected, so only subclasses and this package can reach them.
 */
package com.drasatia.profile.presentation.struts;

import java.util.Date;

public class StandardUserForm extends AbstractUserForm {
    private Date birthDate;
    private String userName;

    @Override
    protected Date getBirthDate() {
        return birthDate;
    }

    @Override
    protected void setBirthDate(final Date pBirthDate) {
        birthDate = pBirthDate;
    }


    @Override
    public String getUserName() {
        return this.userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }
}
