/*
 * Pairs a user name with a second value, validateField, and checks that this value equals the
 * stored email of that user; it adds Struts errors to the given collection rather than throwing.
 */
package com.drasatia.profile.presentation.struts;

import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.PersistentStoreException;
import neo.xredsys.api.Person;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ValidateUserPasswordForm extends PasswordForm {

    private String validateField;

    public String getValidateField() {
        return validateField;
    }

    public void setValidateField(String validateField) {
        this.validateField = validateField;
    }

    public void validateEmail(ActionErrors errors) {
        if (StringUtil.isEmpty(getValidateField())) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("validateField is not defined");
            }
            errors.add("validateField", new ActionError("no_validateField"));
        }
    }

    /**
     * Skipped when either value is blank. An unknown user and a mismatched value add the same
     * global error, so the message does not reveal which check failed.
     */
    public void validateValidUser(ActionErrors errors) {
        if (!StringUtil.isEmpty(getValidateField()) && !StringUtil.isEmpty(getUserName())) {
            try {
                Person p = IOAPI.getAPI().getObjectLoader().getUser(getUserName(), -1);
                if (!hasValidField(p)) {
                    errors.add("global", new ActionError("nameAndFieldDoesNotMatch"));
                }
            } catch (PersistentStoreException e) {
                errors.add("global", new ActionError("nameAndFieldDoesNotMatch"));

            }
        }
    }

    /**
     * Exact, case-sensitive comparison against the person's stored email address.
     */
    protected boolean hasValidField(Person p) {
        return getValidateField().equals(p.getEmailAddress());
    }
}
