package com.drasatia.presentation.servlet;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.xredsys.presentation.PresentationArticle;

/**
 * Provides the last modified date for the content. When a {@link PresentationArticle} is present on the request,
 * this processor sets its last modified date as a long attribute under key {@code com.drasatia.context.content.lastModified}.
 */
public class LastModifiedProcessor extends GenericProcessor {

  @Override
  public boolean doBefore(ServletContext pContext, ServletRequest pRequest, ServletResponse pResponse) throws ServletException, IOException {
    PresentationArticle content = (PresentationArticle) pRequest.getAttribute("com.drasatia.context.article");
    if (content != null) {
      // Stored as epoch milliseconds in a long. The clone leaves the article's own Date untouched.
      // Requests without an article get no attribute, and processing always continues.
      Date lastModified = (Date) content.getLastModifiedDateAsDate().clone();
      pRequest.setAttribute("com.drasatia.context.content.lastModified", lastModified.getTime());
    }
    return true;
  }
}
