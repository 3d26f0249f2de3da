/*
 * Handles a sign-up request. It checks the user form for stopwords, then has a UserModule create
 * the user through the action's ProfileManager, and forwards to the form's success target. If
 * stopwords are found, the occurrence info goes onto the request and the error target is used with
 * no messages. Any other failure is reported as one global "create_user_failed" message.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.profile.ProfileManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.stopword.StopwordFoundException;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action taking the traffic related to adding users to the
 * system.
 * 
 */
public class AddUserAction
    extends
        AbstractProfileAction
{
    public AddUserAction( ProfileManager profileManager )
    {
        super( profileManager );
    }

    public AddUserAction()
    {
        super();
    }

    /**
     * The use-case for this is quite simple. The user is added if he/she does
     * not exist.
     * 
     * @see org.apache.struts.action.Action#execute(ActionMapping, ActionForm,
     *      HttpServletRequest, HttpServletResponse)
     */
    public ActionForward execute( ActionMapping pMapping,
                                  ActionForm pActionForm,
                                  HttpServletRequest pRequest,
                                  HttpServletResponse pResponse ) throws Exception
    {
        // The cast fails with ClassCastException if the mapping supplies any other form type, and
        // that exception is thrown before the try.
        final AbstractUserForm aForm = ( AbstractUserForm ) pActionForm;
        try
        {
            // The stopword check runs before the UserModule is built, so a rejected form never
            // reaches create.
            UserModule.validateFormForStopwords( aForm );
            UserModule module = new UserModule( getProfileManager() );
            module.create( aForm );
            return findSuccess( pMapping, aForm, pRequest );
        }
        catch ( StopwordFoundException stopwordEx )
        {
            if ( LOGGER.isDebugEnabled() )
            {
                LOGGER.debug( "Stopwords found while creating profile", stopwordEx );
            }
            // The error page reads the stopword details from this request attribute, which is why
            // the ActionErrors passed below is empty.
            pRequest.setAttribute( "drasatia-profile-stopword-occurrences",
                                   stopwordEx.getStopwordOccurrenceInfo() );
            return findError( pMapping, aForm, pRequest, new ActionErrors() );
        }
        catch ( Exception pE )
        {
            // Any other exception, including one thrown by create, ends here. Its message becomes
            // the argument of the global error, so the page can show the cause.
            if ( LOGGER.isInfoEnabled() )
            {
                LOGGER.info( "Could not create user with username=" + aForm.getUserName() );
                if ( LOGGER.isDebugEnabled() )
                    LOGGER.debug( "StackTrace:", pE );
            }
            ActionErrors ae = new ActionErrors();
            ae.add( "global", new ActionError( "create_user_failed", pE.getMessage() ) );
            return findError( pMapping, aForm, pRequest, ae );
        }
    }
}
