/*
 * Stand-in for the maker's Struts tools: an action that forwards to the form's success or error
 * URL, falling back to the mapping's "success" / "error" forwards (errors: then its input).
 */
package com.drasatia.tools.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ForwardAction extends Action
{
    protected ActionForward findSuccess(ActionMapping pMapping, ForwardingForm pForm,
                                        HttpServletRequest pRequest)
    {
        if (pForm != null && pForm.getSuccessUrl() != null && pForm.getSuccessUrl().length() > 0)
        {
            return new ActionForward(pForm.getSuccessUrl(), false);
        }
        return pMapping.findForward("success");
    }

    protected ActionForward findError(ActionMapping pMapping, ForwardingForm pForm,
                                      HttpServletRequest pRequest, ActionErrors pErrors)
    {
        saveErrors(pRequest, pErrors);
        if (pForm != null && pForm.getErrorUrl() != null && pForm.getErrorUrl().length() > 0)
        {
            return new ActionForward(pForm.getErrorUrl(), false);
        }
        ActionForward error = pMapping.findForward("error");
        return error != null ? error : pMapping.getInputForward();
    }
}
