package com.drasatia.presentation;

import neo.xredsys.presentation.PresentationLoader;

/**
 * Is the thread local loader for Drasatia presentation use.
 */
public class ThreadLocalPresentationLoader {
  /**
   * Each thread sees only its own loader. A value left set stays with a pooled thread, so callers
   * restore the one returned by setPresentationLoader.
   */
  private static ThreadLocal<PresentationLoader> sThreadLocalPresentationLoader = new ThreadLocal<PresentationLoader>();

  /**
   * Get the loader set for the current thread
   * @return the loader of the current thread, or null if none is set
   */
  public static PresentationLoader getPresentationLoader() {
    return sThreadLocalPresentationLoader.get();
  }

  /**
   * Set the new loader and return the old one
   * @param pPresentationLoader the loader to set for the current thread
   * @return the loader previously set for the current thread
   */
  public static PresentationLoader setPresentationLoader(PresentationLoader pPresentationLoader) {
    // Read before overwriting so the caller can put the previous loader back.
    PresentationLoader oldPresentationLoader = sThreadLocalPresentationLoader.get();
    sThreadLocalPresentationLoader.set(pPresentationLoader);
    return oldPresentationLoader;
  }
}
