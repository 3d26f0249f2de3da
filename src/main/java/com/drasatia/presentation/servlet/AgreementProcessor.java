package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.util.servlet.AgreementUtil;
import neo.xredsys.api.Section;
import neo.xredsys.presentation.PresentationArticle;

/**
 * This processor tries to check for the agreement status of the context, it can be an section or an article. If an article is without a
 * section, no agreement will be requested.
 */
public class AgreementProcessor extends GenericProcessor {
  private boolean mAlwaysAllowPreview = true;

  /**
   * Set always allow preview. If set, requests in preview mode skip the agreement check.
   * 
   * @param pAlwaysAllowPreview
   */
  public void setAlwaysAllowPreview(boolean pAlwaysAllowPreview) {
    mAlwaysAllowPreview = pAlwaysAllowPreview;
  }

  public boolean isAlwaysAllowPreview() {
    return mAlwaysAllowPreview;
  }

  
  @Override
  public boolean doBefore(ServletContext pContext, ServletRequest pServletRequest, ServletResponse pServletResponse)
      throws IOException, ServletException {
    // The check is skipped only when the request is a preview and mAlwaysAllowPreview is true.
    if ((!isPreview(pServletRequest) || !mAlwaysAllowPreview)) {
      if ("sec".equals(pServletRequest.getAttribute("com.drasatia.context"))) {
        
        Section section = (Section) pServletRequest.getAttribute("com.drasatia.context.section");
        
        // With no section in the request, no agreement is checked.
        if (section != null && section.isAgreementRequired()) {
          if (AgreementUtil.checkForAgreementsAbort(pServletRequest, pServletResponse, section)) {
            // Denial is only recorded in this attribute; the method returns true either way, so
            // later processors run and must read it.
            pServletRequest.setAttribute("com.drasatia.agreement.accessDenied", Boolean.TRUE);
            return true;
          }
        }
        
      } else if ("art".equals(pServletRequest.getAttribute("com.drasatia.context"))) {
        Section section = (Section) pServletRequest.getAttribute("com.drasatia.context.section");
        PresentationArticle article = (PresentationArticle) pServletRequest.getAttribute("com.drasatia.context.article");
        if (section != null && article != null) {          
          // An article that itself requires an agreement is checked against its home section
          // instead of the context section.
          if (article.isAgreementRequired())
            section = article.getHomeSection(); //Use the home section if the article has an agreement            
          
          // The check runs if either the chosen section or the article requires an agreement.
          if ((section.isAgreementRequired() || article.isAgreementRequired())
              && AgreementUtil.checkForAgreementsAbort(pServletRequest, pServletResponse, section)) {
            pServletRequest.setAttribute("com.drasatia.agreement.accessDenied", Boolean.TRUE);
            return true;
          }
        }
      }
    }

    return true;
  }

  private boolean isPreview(ServletRequest pServletRequest) {
    Boolean preview = (Boolean) pServletRequest.getAttribute("com.drasatia.context.isPreview");
    // A missing attribute counts as not preview; the null test comes before unboxing.
    return preview != null && preview;
  }

}
