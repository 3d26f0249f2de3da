/*
 * Resets a user's password by username and hands the new password back through the form. execute
 * casts the form to PasswordForm, asks the inherited profile manager to reset the password for the
 * submitted username, stores the returned password on the form and forwards to success. Any
 * exception from the reset is logged and swallowed, so control falls through to a single global
 * "reset_password_failed" error and the error forward.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.profile.ProfileManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewPasswordAction extends AbstractProfileAction {

    public NewPasswordAction() {
        super();
    }

    /**
     * Lets the caller supply the ProfileManager that getProfileManager returns, instead of the
     * default one.
     */
    public NewPasswordAction(final ProfileManager pProfileManager) {
        super(pProfileManager);
    }

    public ActionForward execute(final ActionMapping pActionMapping,
                                 final ActionForm pActionForm,
                                 final HttpServletRequest pHttpServletRequest,
                                 final HttpServletResponse pHttpServletResponse)
            throws Exception {
        // The mapping must be configured with a PasswordForm, or this cast throws
        // ClassCastException before anything is logged.
        final PasswordForm passwordForm = (PasswordForm) pActionForm;

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Trying to reset password for user with username="
                    + passwordForm.getUserName());
        }

        try {
            final String password
                    = this.getProfileManager().resetPassword(passwordForm.getUserName());

            // The password is set on the form only after resetPassword returns, so the error path
            // leaves the form's password untouched.
            passwordForm.setPassword(password);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Password reset for user with username="
                        + passwordForm.getUserName());
            }
            return findSuccess(pActionMapping, passwordForm, pHttpServletRequest);
        } catch (Exception e) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Could not reset password of user with username=" + passwordForm.getUserName()
                        + "." + e);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("StackTrace:", e);
                }
            }
        }

        final ActionErrors errors = new ActionErrors();
        errors.add("global", new ActionError("reset_password_failed"));
        return findError(pActionMapping, passwordForm, pHttpServletRequest, errors);
    }
}
