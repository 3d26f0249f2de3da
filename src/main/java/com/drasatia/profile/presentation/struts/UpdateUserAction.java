/*
 * Saves the logged-in user's edited form back to their profile. The form is first checked for
 * stopwords, then a UserModule built around the profile manager applies the update. Stopword hits
 * lead to the error forward with empty ActionErrors, and the occurrence details are placed on the
 * request instead. Any other failure becomes a global "update_user_failed" error carrying the
 * message.
 */
package com.drasatia.profile.presentation.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.stopword.StopwordFoundException;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Updates an existing user profile.
 */
public class UpdateUserAction extends AuthenticatedAction {

    public UpdateUserAction() {
    }

    @Override
    public ActionForward performAuthenticated(final ActionMapping pMapping,
                                               final ActionForm pForm,
                                               final HttpServletRequest pRequest,
                                               final HttpServletResponse pResponse) {
        final AbstractUserForm userForm = (AbstractUserForm)pForm;
        try {
            // The stopword check runs before the module is built, so a form containing stopwords
            // never reaches update.
            UserModule.validateFormForStopwords(userForm);
            final UserModule module = new UserModule(this.getProfileManager());
            module.update(this.getProfile(pRequest), userForm);

            return findSuccess(pMapping, userForm, pRequest);
        } catch (StopwordFoundException stopwordEx) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Stopwords found while updating profile", stopwordEx);
            }

            // The error view can learn which words were rejected only from this attribute, since
            // the errors object it receives is empty.
            pRequest.setAttribute(
                    "drasatia-profile-stopword-occurrences",
                    stopwordEx.getStopwordOccurrenceInfo());
            // no errors are added; the stopword occurrences are passed via the request
            return findError(pMapping, userForm, pRequest, new ActionErrors());
        } catch (Throwable e) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("User="
                        + this.getProfile(pRequest).getProfilePerson().getUserName()
                        + " couldn't be updated");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("StackTrace:", e);
                }
            }
            final ActionErrors errors = new ActionErrors();
            // The throwable's message becomes the first replacement value of "update_user_failed"
            // and may be null.
            errors.add("global", new ActionError("update_user_failed", e.getMessage()));

            return findError(pMapping, userForm, pRequest, errors);
        }
    }
}
