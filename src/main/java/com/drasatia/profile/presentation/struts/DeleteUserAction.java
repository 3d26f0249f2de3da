/*
 * Deletes the signed-in user's profile through the ProfileManager and removes the user from the
 * session. Success goes to the mapping's "success" forward. A failure stores the errors with
 * saveErrors and returns the mapping's input forward, not the findError path the other actions
 * use.
 */
package com.drasatia.profile.presentation.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action taking the deletion of the signed in user and its profile.
 * 
 */
public class DeleteUserAction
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
        // The user name is read before deletion so the log lines after it can still name the user.
        String userName = getProfile( pRequest ).getProfilePerson().getUserName();
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "Requested deletion of user=" + userName );
        }
        try
        {
            // The profile is loaded again here rather than reusing the one read above.
            getProfileManager().delete( getProfile( pRequest ) );
            if ( LOGGER.isInfoEnabled() )
            {
                LOGGER.info( "Delete user=" + userName + " was a success " );
            }
            // The session entry is removed only after a successful delete, so a failed delete
            // leaves the user signed in.
            removeUser( pRequest );
        }
        catch ( Exception pE )
        {
            if ( LOGGER.isInfoEnabled() )
            {
                LOGGER.info( "Could not delete user=" + userName );
                if ( LOGGER.isDebugEnabled() )
                    LOGGER.debug( "StackTrace:", pE );
            }
            // The exception message is passed to the "could_not_delete_user" error so the input
            // page can show the cause.
            ActionErrors ae = new ActionErrors();
            ae.add( "global", new ActionError( "could_not_delete_user", pE.getMessage() ) );
            this.saveErrors( pRequest, ae );
            return pActionMapping.getInputForward();
        }
        return pActionMapping.findForward( "success" );
    }
}
