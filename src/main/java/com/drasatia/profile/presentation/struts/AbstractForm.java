/*
 * Base form bean that carries an error URL and a success URL as plain mutable properties, on top
 * of ValidateForm's support, and gives subclasses a logger named after the runtime subclass.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.tools.struts.ForwardingForm;
import com.drasatia.tools.struts.ValidateForm;

import org.apache.log4j.Category;

/**
 * Base form bean, providing error- and success-url.
 */
public class AbstractForm
    extends ValidateForm
    implements ForwardingForm
{
    protected final Category LOGGER = Category.getInstance(getClass());
    private String           errorUrl;
    private String           successUrl;

	public String getErrorUrl() {
		return errorUrl;
	}


	public void setErrorUrl(String pErrorUrl) {
		errorUrl = pErrorUrl;
	}


	public String getSuccessUrl() {
		return successUrl;
	}

	public void setSuccessUrl(String pSuccessUrl) {
		successUrl = pSuccessUrl;
	}	
}
