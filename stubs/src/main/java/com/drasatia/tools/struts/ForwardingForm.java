/*
 * Stand-in for the maker's Struts tools: a form that names the pages to go to after its action.
 */
package com.drasatia.tools.struts;

public interface ForwardingForm
{
    String getSuccessUrl();

    String getErrorUrl();
}
