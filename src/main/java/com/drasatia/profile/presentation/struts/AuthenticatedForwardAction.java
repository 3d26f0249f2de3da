/*
 * Forwards a signed-in user straight to the success target of a ForwardForm. The login check and
 * the Subject wrapping come from AuthenticatedAction.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.tools.struts.ForwardForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Simple class providing easy forwarding to a .jsp
 * after authentication.
 * 
 */
public class AuthenticatedForwardAction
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
        // The form must be a ForwardForm; any other form type throws ClassCastException at this
        // cast.
        return findSuccess( pActionMapping, ( ForwardForm ) pForm, pRequest );
    }
}
