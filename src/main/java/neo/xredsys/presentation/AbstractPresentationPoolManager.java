/*
 * Keeps a registry of pool decorator factories keyed by name, and wraps pools with them. decorate
 * finds the layout group descriptor that matches the type of the pool's root element in the pool's
 * publication. It then applies, in order, the factory named by each decorator module of that
 * group. Each factory receives the previous factory's output, and a failing or missing factory is
 * skipped so the rest of the chain still runs. The layout group definition manager must be set
 * before the service starts.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.index.GroupDescriptor;
import com.drasatia.module.Module;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import neo.nursery.AbstractNurseryService;
import neo.xredsys.content.layout.LayoutGroupDefinitionManager;

import org.apache.commons.lang.Validate;

public abstract class AbstractPresentationPoolManager
    extends AbstractNurseryService
    implements PresentationPoolManager {

  /**
   * A map containing all the PresentationDecoratorFactories
   *
   * Keys: decorator names, Values: PresentationDecoratorFactory<PresentationPool>
   */
  private Map<String, PresentationDecoratorFactory<PresentationPool>> mPoolDecoratorFactories =
      new HashMap<String, PresentationDecoratorFactory<PresentationPool>>();
  /**
   * Must be set before startService; decorate uses it to load the group descriptors.
   */
  private LayoutGroupDefinitionManager mLayoutGroupDefinitionManager;

  /**
   * Adds a PresentationDecoratorFactory for presentation pools.
   *
   * @param pName             The name of the decorator
   * @param pDecoratorFactory The PresentationDecoratorFactory
   */
  public void addDecoratorFactory(String pName,
                                  PresentationDecoratorFactory<PresentationPool> pDecoratorFactory) {
    mPoolDecoratorFactories.put(pName, pDecoratorFactory);
  }


  /**
   * Read-only raw view of the registry; adding still goes through addDecoratorFactory.
   */
  public Map getDecoratorFactories() {
    return Collections.unmodifiableMap(mPoolDecoratorFactories);
  }


  public LayoutGroupDefinitionManager getLayoutGroupDefinitionManager() {
    return mLayoutGroupDefinitionManager;
  }


  public void setLayoutGroupDefinitionManager(LayoutGroupDefinitionManager pLayoutGroupDefinitionManager) {
    this.mLayoutGroupDefinitionManager = pLayoutGroupDefinitionManager;
  }

  protected void startService()
      throws Exception {
    // Throws IllegalArgumentException when the layout manager has not been configured.
    Validate.notNull(getLayoutGroupDefinitionManager(), "LayoutGroupDefinitionManager is not configured");
  }


  /**
   * Decorates the given pool using the decorators configured for the given group.
   *
   * @param pPresentationPool Pool to decorate
   *
   * @return A decorated PresentationPool.
   */
  @SuppressWarnings("unchecked")
  protected PresentationPool decorate(PresentationPool pPresentationPool) {
    
    // Descriptors are keyed by the element type, as the next lookup shows.
    final Map groupDescriptors =
        getLayoutGroupDefinitionManager().getLayoutGroupDescriptors(pPresentationPool.getPublicationId());
    final GroupDescriptor groupDescriptor =
        (GroupDescriptor)groupDescriptors.get(pPresentationPool.getRootElement().getType());

    // A root type with no group descriptor leaves the pool undecorated.
    if(groupDescriptor == null) {
      return pPresentationPool;
    }
        
    PresentationPool decoratedPresentationPool = pPresentationPool;
    for(Module decoratorModule : groupDescriptor.getModules(Module.UI_MODULE_NAMESPACE, "decorator")) {
      
      // The module's "name" attribute selects the registered factory.
      final String type = (String)decoratorModule.getAttributes().get("name");
      final PresentationDecoratorFactory<PresentationPool> decoratorFactory =
        this.mPoolDecoratorFactories.get(type);
      // An unregistered name is skipped rather than treated as an error.
      if (decoratorFactory == null) {
        mLogger.debug("DecoratorFactory with name '" + type +
                          "' not found. Decorator might be available in another scope.");
        continue;
      }
      
      if(mLogger.isDebugEnabled()) {
        mLogger.debug("Decorating pool with id='" + pPresentationPool.getId() + " using factory with name '" + type +
                          "'. Factory details: " + decoratorFactory);
      }
      
      try {
        // Chains the decorators: with modules A then B, the result is B's decoration of A's
        // decoration of the pool.
        decoratedPresentationPool = decoratorFactory.decorate(decoratedPresentationPool);
      } catch (Exception pCaught) {
        mLogger.error("Decorating pool with id='" + pPresentationPool.getId() +
                            "' using factory with name '" + type + "' failed", pCaught);
      }
    }
    return decoratedPresentationPool;
    
  }
  
}
