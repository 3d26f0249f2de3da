package com.drasatia.profile.presentation.struts;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.NDC;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Superclass for all actions dealing with user AND RE-authentication.
 * 
 */
public abstract class AuthenticatedAction extends AbstractProfileAction 
{
	public static final Category TIMERLOGGER =
    	Category.getInstance(AuthenticatedAction.class.getName() + ".timer");
	/**
	 * finds the user based on the current HttpSession.
	 */
	protected final RepresentativeUser getUser(final HttpServletRequest pRequest)
	{
		// The "user" attribute is set by LoginAction. getSession() creates a session if none
		// exists, in which case this returns null.
		return (RepresentativeUser) pRequest.getSession().getAttribute("user");
	}

	final void removeUser(final HttpServletRequest pRequest)
        {
                pRequest.getSession().removeAttribute("user");
        }
    
	/**
	 * Retrieves an instance of Profile based on the current signed
	 * in user.
	 */
	protected final neo.xredsys.api.profile.Profile getProfile(final HttpServletRequest pRequest)
	{
		final RepresentativeUser pu = getUser(pRequest);
		// Callers need a signed-in user; if getUser returns null, pu.getId() throws
		// NullPointerException.
		return getProfileManager().getProfile(pu.getId());
	}

	/**
	 * Retrieves that context and performs the supplied action using the
	 * supplied data.
	 */
    public final ActionForward execute(
            final ActionMapping pActionMapping,
            final ActionForm pForm,
            final HttpServletRequest pRequest,
            final HttpServletResponse pResponse) throws Exception {
		// "Authentication took" covers the time from here until the context has been pushed.
		long ts = System.currentTimeMillis();
        final RepresentativeUser pu = getUser(pRequest);
        if (pu == null) {
        	LOGGER.debug("Unauthenticated user tried authenticated action!");
            return pActionMapping.findForward("not-logged-in");
        }
        final ActionForward[] result = new ActionForward[1];
        final Subject subject = pu.getSubject();
        try {
        	// Tags every log line on this thread with the user name. The finally block pops it, so
        	// the tag does not carry over to the next request on a pooled thread.
        	NDC.push("("+pu.getUserName()+")");
			if (TIMERLOGGER.isDebugEnabled()) {
					TIMERLOGGER.debug("Authentication took " 
							+ (System.currentTimeMillis()-ts) + " ms.");
					ts = System.currentTimeMillis();
			
			}
        	LOGGER.debug("Authenticated action: id: " + pu.getId());
        	// A null AccessControlContext makes performAuthenticated run with only this user's
        	// Subject, not with the caller's context.
        	result[0] = (ActionForward)
        		Subject.doAsPrivileged(subject, new PrivilegedExceptionAction() {
        			public Object run() throws Exception {
        				return performAuthenticated(
        						pActionMapping, 
        						pForm, 
        						pRequest, 
        						pResponse);
        				
        			}
        		}, null);
        } catch (PrivilegedActionException pae) {
        	// Checked exceptions from performAuthenticated are unwrapped and thrown on, like the
        	// unchecked ones, which are not wrapped and pass straight out.
        	throw pae.getException();
        } finally {
			if (TIMERLOGGER.isDebugEnabled()) {
					TIMERLOGGER.debug("Action took " 
							+ (System.currentTimeMillis()-ts) + " ms.");
			}
        	NDC.pop();
        }
        if (result[0] == null) {
        	LOGGER.warn("Returning mapping (null)");
        } else {
			if (LOGGER.isDebugEnabled()) {
        		LOGGER.debug("Returning mapping (" + result[0].getName() + ") "
						+ "to " + result[0].getPath());
			}
        }
        return result[0];
    }

    /**
     * Performs the action on behalf of the authenticated user.
     */
    public abstract ActionForward performAuthenticated(
            final ActionMapping pActionMapping,
            final ActionForm pForm,
            final HttpServletRequest pRequest,
            final HttpServletResponse pResponse) throws Exception;
}
