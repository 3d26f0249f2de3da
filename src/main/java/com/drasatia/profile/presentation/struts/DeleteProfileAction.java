/*
 * Removes one profile article, chosen by title, from the signed-in user's profile. It searches the
 * profile's articles for the title in the form. If none matches, it forwards to the error target.
 * Otherwise it locks the profile in a ProfileTransaction, removes the article, updates the profile
 * and forwards to success. The transaction is released in finally whether the update succeeded or
 * failed.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.profile.ProfileManagerLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.Article;
import neo.xredsys.api.profile.ProfileTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action taking user-interaction regarding the deletion of a profile
 * article of the signed in user.
 * 
 */
public class DeleteProfileAction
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
        DeleteProfileForm dpf = ( DeleteProfileForm ) pForm;
        ProfileTransaction pt = null;
        try
        {
            if ( LOGGER.isInfoEnabled() )
            {
                LOGGER.info( "Trying to delete profile " + dpf.getTitle() + " for user "
                        + getUser( pRequest ).getId() );
            }
            neo.xredsys.api.profile.Profile p = getProfile( pRequest );
            Article[] ar = p.getProfileArticles();
            Article toDelete = null;
            // The loop has no break, so if several articles share the title, the last one wins.
            for ( int i = 0; i < ar.length; i++ )
            {
                if ( dpf.getTitle().equals( ar[i].getTitle() ) )
                {
                    toDelete = ar[i];
                }
            }
            // Returning from inside the try still runs finally, but pt is still null here, so
            // nothing is released.
            if ( toDelete == null )
            {
                if ( LOGGER.isInfoEnabled() )
                {
                    LOGGER.info( "Could not find profile " + dpf.getTitle() + " for user "
                            + getUser( pRequest ).getId() );
                }
                ActionErrors ae = new ActionErrors();
                ae.add( "global", new ActionError( "e.couldNotFindProfile" ) );
                return findError( pActionMapping, dpf, pRequest, ae );
            }
            // The lock goes through the locator's manager, not getProfileManager, and the profile
            // is loaded a second time instead of reusing p.
            pt = ProfileManagerLocator.getInstance().getProfileManager().lock( getProfile( pRequest ) );
            // The removal, editProfilePerson and update calls all go through the same locked
            // transaction, and update comes last.
            pt.removeProfileArticle( toDelete );
            pt.editProfilePerson();
            pt.update();
            if ( LOGGER.isInfoEnabled() )
            {
                LOGGER.info( "Profile " + dpf.getTitle() + " for user "
                        + getUser( pRequest ).getId() + " successfully deleted" );
            }
        }
        catch ( Exception pE )
        {
            // Failures from the lookup, lock, removal or update all land here as one global
            // "e.couldNotDeleteProfile" error carrying the exception's message.
            if ( LOGGER.isInfoEnabled() )
            {
                LOGGER.info( "Could not delete profile with name " + dpf.getTitle() );
                if ( LOGGER.isDebugEnabled() )
                    LOGGER.debug( "StackTrace:", pE );
            }
            ActionErrors ae = new ActionErrors();
            ae.add( "global", new ActionError( "e.couldNotDeleteProfile", pE.getMessage() ) );
            return findError( pActionMapping, dpf, pRequest, ae );
        }
        finally
        {
            // Release runs on every path once a lock was obtained. A release failure is only
            // logged and does not change the forward already chosen.
            if ( pt != null )
            {
                try
                {
                    pt.release();
                }
                catch ( Exception pE )
                {
                    if ( LOGGER.isInfoEnabled() )
                    {
                        LOGGER.info( "Could not release profile" + pE );
                        if ( LOGGER.isDebugEnabled() )
                            LOGGER.debug( "StackTrace:", pE );
                    }
                }
            }
        }
        // Reached only when neither return inside the try was taken.
        return findSuccess( pActionMapping, dpf, pRequest );
    }
}
