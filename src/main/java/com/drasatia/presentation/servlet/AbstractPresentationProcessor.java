package com.drasatia.presentation.servlet;

import com.drasatia.servlet.APIResolver;

import org.apache.commons.lang.Validate;

/**
 * Base for redirect processors that need an {@link APIResolver}. Checks on service start that the
 * resolver has been set.
 */
public abstract class AbstractPresentationProcessor extends RedirectProcessor {
  protected APIResolver mAPIResolver;

  /**
   * Fails at service start with IllegalArgumentException when no resolver was set, not on the
   * first request.
   */
  public void doStartService() {
    Validate.notNull(mAPIResolver, "APIResolver may not be empty");
  }

  public APIResolver getAPIResolver() {
    return mAPIResolver;
  }

  public void setAPIResolver(APIResolver pAPIResolver) {
    mAPIResolver = pAPIResolver;
  }

}
