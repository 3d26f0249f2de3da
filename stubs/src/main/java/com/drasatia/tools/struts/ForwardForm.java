/*
 * Stand-in for the maker's Struts tools: a plain form carrying only the success and error URLs.
 */
package com.drasatia.tools.struts;

public class ForwardForm extends ValidateForm implements ForwardingForm
{
    private String mSuccessUrl;
    private String mErrorUrl;

    public String getSuccessUrl()
    {
        return mSuccessUrl;
    }

    public void setSuccessUrl(String pSuccessUrl)
    {
        mSuccessUrl = pSuccessUrl;
    }

    public String getErrorUrl()
    {
        return mErrorUrl;
    }

    public void setErrorUrl(String pErrorUrl)
    {
        mErrorUrl = pErrorUrl;
    }
}
