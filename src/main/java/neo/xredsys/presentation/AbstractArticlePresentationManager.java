package neo.xredsys.presentation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import neo.nursery.AbstractNurseryService;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Decorator;
import neo.xredsys.content.type.TypeManager;

import org.apache.commons.lang.StringUtils;

/**
 * Base for article managers: holds the name-keyed decorator factories and applies them to each
 * article in the order its article type lists them.
 */
public abstract class AbstractArticlePresentationManager
    extends AbstractNurseryService
    implements ArticlePresentationManager {

  /**
   * Factory name for the preview decorator, which is applied to every article whether or not its
   * type lists it.
   */
  private static final String PREVIEW_DECORATOR = "com.drasatia.PreviewDecorator";

  /**
   * A map containing all the PresentationDecoratorFactories
   *
   * Keys: decorator names, Values: PresentationDecoratorFactory<PresentationArticle>
   */
  protected Map<String, PresentationDecoratorFactory<PresentationArticle>> mArticleDecoratorFactories =
      new HashMap<String, PresentationDecoratorFactory<PresentationArticle>>();


  /**
   * Adds a PresentationDecoratorFactory for presentation articles.
   *
   * @param pName             The name of the decorator
   * @param pDecoratorFactory The PresentationDecoratorFactory
   */
  public void addDecoratorFactory(String pName,
                                  PresentationDecoratorFactory<PresentationArticle> pDecoratorFactory) {
    mArticleDecoratorFactories.put(pName, pDecoratorFactory);
  }


  /**
   * Read-only view over the live map, so factories added later still show up through it.
   */
  public Map<String, PresentationDecoratorFactory<PresentationArticle>> getDecoratorFactories() {
    return Collections.unmodifiableMap(mArticleDecoratorFactories);
  }

  /**
   * Decorates the given article using the configured article decorators.
   *
   * @param pPresentationArticle Article to decorate
   *
   * @return A decorated PresentationArticle.
   */
  @SuppressWarnings("unchecked")
  protected PresentationArticle decorate(PresentationArticle pPresentationArticle) {
    ArticleType articleType =
        TypeManager.getInstance().getArticleType(pPresentationArticle.getPublicationId(),
                                                 pPresentationArticle.getArticleTypeName());
    // Preview decoration runs first, so the type's own decorators receive the preview-decorated
    // article. It also runs when the article type is null.
    pPresentationArticle = addPreviewDecorator(pPresentationArticle, articleType);
    if (articleType != null && articleType.hasDecorator()) {
      // Each decorator receives the result of the one before it, so the order in the type
      // definition matters.
      for (Decorator decorator : articleType.getDecorators()) {
        try {
          // A blank class name means the decorator is looked up by name among the registered
          // factories. Otherwise it goes the class route.
          if (StringUtils.isBlank(decorator.getClassName())) {
            pPresentationArticle = decorateUsingFactory(pPresentationArticle, decorator);
          } else {
            pPresentationArticle = decorateUsingClazz(pPresentationArticle, decorator);
          }
        } catch (Exception pCaught) {
          mLogger.error("Decorating article with id='" + pPresentationArticle.getId() +
                            "' using decorator '" + decorator + "' failed", pCaught);
        }
      }
    } else {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("ArticleType " + pPresentationArticle.getArticleTypeName() + " has no decorators");
      }
    }

    return pPresentationArticle;
  }

  /**
   * If the type lists the preview decorator as a factory decorator, decorate() will apply it in
   * its loop. Returning early here keeps it from running twice.
   */
  PresentationArticle addPreviewDecorator(PresentationArticle pPresentationArticle,
                                          ArticleType pArticleType) {

    if (pArticleType != null && pArticleType.hasDecorator()) {
      for (Decorator decorator : pArticleType.getDecorators()) {
        if (StringUtils.isBlank(decorator.getClassName()) &&
                PREVIEW_DECORATOR.equals(decorator.getName())) {
          return pPresentationArticle;
        }
      }
    }
    // If the preview factory fails, the error is logged and the undecorated article is returned.
    try {
      pPresentationArticle = decorateUsingFactory(pPresentationArticle, PREVIEW_DECORATOR);
    } catch (Exception pCaught) {
      mLogger.error("Decorating article with id='" + pPresentationArticle.getId() +
                        "' using the PreviewDecorator, failed", pCaught);
    }

    return pPresentationArticle;
  }


  /**
   * @param pPresentationArticle The presentation article
   * @param pDecorator           The decorator
   *
   * @return A decorated PresentationArticle
   *
   * @throws Exception if something unwanted happens.
   */
  protected PresentationArticle decorateUsingFactory(PresentationArticle pPresentationArticle,
                                                     Decorator pDecorator)
      throws Exception {
    return decorateUsingFactory(pPresentationArticle, pDecorator.getName());
  }


  /**
   * @param pPresentationArticle  The presentation article
   * @param pDecoratorFactoryName The name of the decorator
   *
   * @return A decorated PresentationArticle
   *
   * @throws Exception if something unwanted happens.
   */
  protected PresentationArticle decorateUsingFactory(PresentationArticle pPresentationArticle,
                                                     String pDecoratorFactoryName)
      throws Exception {
    final PresentationDecoratorFactory<PresentationArticle> decoratorFactory =
        this.mArticleDecoratorFactories.get(pDecoratorFactoryName);
    // An unregistered name is not an error. The article comes back unchanged.
    if (decoratorFactory == null) {
      mLogger.debug(
          "DecoratorFactory with name '" + pDecoratorFactoryName +
              "' not found. Decorator might be available in another scope.");
      // we cannot throw an exception here. Indeed, this decorator might be available in another scope (publication).
      return pPresentationArticle;
    }

    if (mLogger.isDebugEnabled()) {
      mLogger.debug("Decorating article with id='" + pPresentationArticle.getId() +
                        " using factory '" + decoratorFactory + "'");
    }

    return decoratorFactory.decorate(pPresentationArticle);
  }


  /**
   * @param pPresentationArticle The presentation article
   * @param pDecorator           The decorator
   *
   * @return A decorated PresentationArticle
   *
   * @throws Exception if something unwanted happens.
   */
  protected PresentationArticle decorateUsingClazz(PresentationArticle pPresentationArticle,
                                                   Decorator pDecorator)
      throws Exception {
    // The base implementation leaves the article as it is, so class-named decorators have no
    // effect unless a subclass overrides this.
    return pPresentationArticle;
  }
}
