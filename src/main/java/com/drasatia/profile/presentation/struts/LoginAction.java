/*
 * Handles a login request. It authenticates the form's user name and password through the
 * ProfileManager, and maps the three JAAS expiry and failure exceptions to distinct global errors.
 * It resolves the User from the LoginContext and activates the user's profile if needed. It then
 * drops any cached presentation for that user and stores a RepresentativeUser holding the user and
 * the authenticated Subject under "user" in a fresh session. The "user" attribute is what
 * AuthenticatedAction reads on later requests.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.profile.ProfileManager;
import com.drasatia.servlet.ApplicationBus;

import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.User;
import neo.xredsys.presentation.PresentationLoader;
import neo.xredsys.presentation.PresentationUser;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action taking the requests related to the login of the users.
 * 
 */
public class LoginAction
    extends AbstractProfileAction
{
    public LoginAction( ProfileManager pProfileManager )
    {
        super( pProfileManager );
    }
    
    public LoginAction()
    {
        super();
    }

    /**
     * @see org.apache.struts.action.Action#execute(ActionMapping, ActionForm,
     *      HttpServletRequest, HttpServletResponse)
     */
    public ActionForward execute( ActionMapping mapping, ActionForm pActionForm,
            HttpServletRequest request, HttpServletResponse response )
            throws Exception
    {
        LoginForm form = ( LoginForm ) pActionForm;
        if ( LOGGER.isInfoEnabled() )
        {
            LOGGER.info( "Login using user:" + form.getUserName() );
        }
        
        // One error collection is shared by every failure path in the method.
        ActionErrors ae = new ActionErrors();
        try
        {
            User user = null;
            LoginContext lc = null;
            try
			{
				// Only the three exceptions caught below are turned into specific messages. Any
				// other exception from login falls through to the outer catch as
				// "login_failed_other".
				lc = getProfileManager().login(form.getUserName(), form.getPassword());
			}
			catch (AccountExpiredException aee)
			{
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Account expired, username is " + form.getUserName(), aee);
				}
				ae.add( "global", new ActionError( "login_failed_account_expired" ) );
			}
			catch (CredentialExpiredException cee)
			{
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Credentials have expired, username is " + form.getUserName(), cee);
				}
				ae.add( "global", new ActionError( "login_failed_credential_expired" ));
			}
			catch (FailedLoginException fle)
			{
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Authentication Failed for user " + form.getUserName(), fle);
				}
				ae.add( "global", new ActionError( "login_failed" ) );
			}
			
			// A non-empty collection means one of the three catches ran and lc is still null, so
			// the method must return before lc is used.
			if (!ae.isEmpty())
			{
				return findError(mapping, form, request, ae);
			}
            
			// Reached only after a successful login, so lc is non-null here.
			user = getProfileManager().getUser(lc);
			
			if (user == null)
			{
				LOGGER.error("User object was not available.  Is the correct version of JAAS in use?");
				ae.add( "global", new ActionError( "login_failed_other" ) );
				return findError(mapping, form, request, ae);
			}

            // Activate the profile if it is not active yet
            neo.xredsys.api.profile.Profile userProfile = IOAPI.getAPI().getProfileLoader().getProfile( form.getUserName(), -1 );
            // The profile is loaded by user name, and an inactive profile is activated on each
            // successful login.
            if ( !getProfileManager().isActive( userProfile ) )
            {
                getProfileManager().activate( userProfile );
            }
            // Invalidate any cached presentation of the current user
			ApplicationBus.getApplicationBus( getServlet().getServletContext() );
			// Drops any presentation cached under this user's id, so pages built after login
			// reflect the fresh state.
			PresentationLoader pl=ThreadLocalPresentationLoader.getPresentationLoader();
			 pl.getUserPresentationManager().drop(user.getId());
			PresentationUser pu = 
		        new RepresentativeUser(user, lc.getSubject());
            // The user is stored in a renewed session. The session id therefore changes at login
            // while the attributes already present are kept.
            renewSession(request).setAttribute("user", pu);
            
            if ( LOGGER.isInfoEnabled() )
            {
            	LOGGER.info( "Login using user:" + form.getUserName() + " was a success" );
            }
            return findSuccess( mapping, form, request );
        }
        catch ( Exception pE )
        {
            // Catches failures from the user lookup onward, and any login exception not caught
            // above, and reports them as one generic error.
            ae.add( "global", new ActionError( "login_failed_other" ) );
            if ( LOGGER.isInfoEnabled() )
            {
                LOGGER.info( "Could not login using username=" + form.getUserName() );
                if ( LOGGER.isDebugEnabled() )
                    LOGGER.debug( "StackTrace:", pE );
            }
            return findError( mapping, form, request, ae );
        }
    }

    /**
     * Copies every attribute out of the current session, invalidates it, opens a new session and
     * copies the attributes back. For example, an old session holding "locale" yields a new
     * session with a new id that still holds "locale". With no existing session, an empty new one
     * is returned. The attributes must be read before invalidate, because an invalidated session
     * no longer gives access to them.
     */
    private static HttpSession renewSession( HttpServletRequest request )
    {
        HttpSession old = request.getSession( false );
        Map attributes = new HashMap();
        if ( old != null )
        {
            for ( Enumeration names = old.getAttributeNames(); names.hasMoreElements(); )
            {
                String name = ( String ) names.nextElement();
                attributes.put( name, old.getAttribute( name ) );
            }
            old.invalidate();
        }
        HttpSession session = request.getSession( true );
        for ( Iterator it = attributes.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = ( Map.Entry ) it.next();
            session.setAttribute( ( String ) entry.getKey(), entry.getValue() );
        }
        return session;
    }
}
