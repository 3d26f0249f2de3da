/*
 * Signs out the current user by removing the "user" session attribute that AuthenticatedAction
 * checks, then forwards to the form's success target.
 */
package com.drasatia.profile.presentation.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action taking the requests related to the logoff.
 * 
 */
public class LogoffAction
    extends
        AuthenticatedAction
{
    /**
     * @see AuthenticatedAction#performAuthenticated(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward performAuthenticated( 
            ActionMapping pActionMapping,
            ActionForm pForm,
            HttpServletRequest pRequest,
            HttpServletResponse pResponse )
    {
        // The profile is loaded only to name the user in the log, so that lookup happens only when
        // info logging is enabled.
        if ( LOGGER.isInfoEnabled() )
        {
            neo.xredsys.api.profile.Profile p = super.getProfile( pRequest );
            LOGGER.info( "Logoff user with username=" + p.getProfilePerson().getUserName() );
        }
        // Only the session attribute is removed; the session itself stays valid.
        removeUser( pRequest );       
        // The form must be an AbstractForm, or this cast throws ClassCastException.
        return findSuccess( pActionMapping, ( AbstractForm ) pForm, pRequest );
    }
}
