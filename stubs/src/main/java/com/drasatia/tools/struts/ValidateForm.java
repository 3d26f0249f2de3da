/*
 * Stand-in for the maker's Struts tools: a form bean whose validate runs every public
 * validate*(ActionErrors) method of the form, in name order, into one shared ActionErrors.
 */
package com.drasatia.tools.struts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ValidateForm extends ActionForm
{
    public ActionErrors validate(ActionMapping pMapping, HttpServletRequest pRequest)
    {
        ActionErrors errors = new ActionErrors();
        Method[] methods = getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods)
        {
            if (method.getName().startsWith("validate")
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == ActionErrors.class)
            {
                try
                {
                    method.invoke(this, errors);
                }
                catch (InvocationTargetException e)
                {
                    if (e.getCause() instanceof RuntimeException)
                    {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(method.getName() + " failed", e.getCause());
                }
                catch (IllegalAccessException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        return errors;
    }
}
