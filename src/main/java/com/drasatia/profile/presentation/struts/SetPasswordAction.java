/*
 * Changes the logged-in user's password, supplying the old password along with the new one.
 * performAuthenticated reads both from a ChangePasswordForm, resolves the stored user from the
 * request user's Subject, and asks the profile manager to set the password. Any exception is
 * logged and swallowed, so control reaches a single global "set_password_failed" error and the
 * error forward.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.profile.ProfileManagerLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetPasswordAction extends AuthenticatedAction {

    @Override
    public ActionForward performAuthenticated(final ActionMapping actionMapping,
                                              final ActionForm actionForm,
                                              final HttpServletRequest httpServletRequest,
                                              final HttpServletResponse httpServletResponse) {
        final ChangePasswordForm passwordForm = (ChangePasswordForm) actionForm;

        if (LOGGER.isInfoEnabled()) {
            // Only the user id is logged, read through getUser on each log call.
            LOGGER.info("Trying to set password for user with userId="
                    + getUser(httpServletRequest).getId());
        }

        try {
            // The target user is looked up by Subject through the ProfileManagerLocator's manager,
            // while the change itself goes through this action's getProfileManager.
            this.getProfileManager().setPassword(
                    ProfileManagerLocator.getInstance().getProfileManager().getUser(getUser(httpServletRequest).getSubject()),
                    passwordForm.getOldPassword(),
                    passwordForm.getPassword());
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Password reset for user with userId="
                        + getUser(httpServletRequest).getId());
            }
            return findSuccess(actionMapping, passwordForm, httpServletRequest);
        } catch (Exception e) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Could not set password of user with userId="
                        + getUser(httpServletRequest).getId() + "." + e);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("StackTrace:", e);
                }
            }
        }

        // Reached only when setting the password threw, because the success path returns inside
        // the try.
        final ActionErrors errors = new ActionErrors();
        errors.add("global", new ActionError("set_password_failed"));
        return findError(actionMapping, passwordForm, httpServletRequest, errors);
    }
}
