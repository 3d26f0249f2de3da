/*
 * Turns a ContentSummary into a read-only presentation element whose fields hold each descriptor
 * property, keyed case-insensitively. Properties that are content-summary lists are rebuilt as
 * PresentationRelation objects through createPresentationRelation, and relations to unsupported
 * object types are logged and dropped. The summary's link is kept as a key, and getContent uses it
 * lazily to load an article through the thread-local loader, first in this element's publication
 * and then, if nothing is found, with -1. The element reports no parent, items, keys, areas or
 * options.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.ContentDescriptor;
import com.drasatia.domain.ContentSummary;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class PresentationContentSummaryElement implements PresentationElement {

  /**
   * Transient, so the logger is left out when the element is serialized.
   */
  private transient Logger mLogger = Logger.getLogger(PresentationContentSummaryElement.class);
  private final IOHashKey mPresentationContentKey;
  private final int mPublicationID;

  /**
   * Lookups ignore case, so "Title" and "title" reach the same entry; names that differ only by
   * case keep the value put last.
   */
  private final Map<String, PresentationProperty<?>> mFields;

  public PresentationContentSummaryElement(ContentSummary pSummary, int pPublicationID) {
    Validate.notNull(pSummary, "You may not instantiate with a NULL summary");
    this.mPublicationID = pPublicationID;
    Map<String, PresentationProperty<?>> fieldsMap = new CaseInsensitiveMap();
    for(PropertyDescriptor pd : pSummary.getDescriptor()) {
      Object property = pSummary.getProperty(pd);
      if(ContentDescriptor.isContentSummaryList(pd)) {
        // A null list yields an empty relation list, so list properties never fall back to the
        // descriptor default below.
        List<ContentSummary> relations = (List<ContentSummary>)property;
        List<PresentationRelation> newRelations = new ArrayList<>();
        if(relations != null) {
          for(ContentSummary relation : relations) {
            IOHashKey relatedObject = IOHashKey.valueOf(relation.getContentLink().getHref());
            // createPresentationRelation later chooses the relation class from getRight()'s object
            // type.
            IORelation rel = new IORelation(null, null, relatedObject);

            for(PropertyDescriptor relationDescriptor : relation.getDescriptor()) {
              Object prop = relation.getProperty(relationDescriptor.getName());
              // Attributes with null values are skipped, so the relation carries only the
              // properties the summary set.
              if(prop != null) {
                rel.addAttribute(relationDescriptor.getName(), prop);
              }
            }
            // One unsupported relation is logged and skipped instead of failing the whole element;
            // errors from parsing the href are not caught here.
            try {
              newRelations.add(this.createPresentationRelation(rel));
            } catch(IllegalArgumentException ie) {
              mLogger.warn("Could not create relation", ie);
            }
          }
        }
        property = newRelations;
      }
      if(property == null) {
        // Fall back to the descriptor's default value
        property = pd.getDefaultValue();
      }
      fieldsMap.put(pd.getName(), new PresentationProperty<Object>(property, null));
    }

    this.mFields = Collections.unmodifiableMap(fieldsMap);
    // Resolved once; getContent reads the object type and id from this key on each call.
    this.mPresentationContentKey = IOHashKey.valueOf(pSummary.getContentLink().getHref());
  }

  @Override
  public PresentationArticle getContent() {
    // Object type 1 is an article
    if(this.mPresentationContentKey.getObjectType() == 1) {
      // Only object type 1 loads anything; every other key type yields null without a lookup.
      return PresentationRelationArticleWrapper.wrap(this.loadContent(), null);
    }
    return null;
  }

  private PresentationArticle loadContent() {
    // Try the element's own publication first
    PresentationArticle presentationArticle = ThreadLocalPresentationLoader.getPresentationLoader()
            .getArticle(this.mPresentationContentKey.getObjectId(), this.getPublicationID());
    if(presentationArticle == null) {
      // Try without a publication
      presentationArticle = ThreadLocalPresentationLoader.getPresentationLoader()
            .getArticle(this.mPresentationContentKey.getObjectId(), -1);
    }
    return presentationArticle;
  }

  @Override
  public PresentationElement getParent() {
    return null;
  }

  @Override
  public Map<String, PresentationProperty<?>> getFields() {
    return this.mFields;
  }

  @Override
  public List<PresentationElement> getItems() {
    return Collections.emptyList();
  }

  @Override
  public List<String> getKeys() {
    return Collections.emptyList();
  }

  @Override
  public Map<String, PresentationElement> getAreas() {
    return Collections.emptyMap();
  }

  @Override
  public Map<String, Object> getOptions() {
    return Collections.emptyMap();
  }

  @Override
  public String getType() {
    return "content-summary";
  }

  /**
   * Object type 1 becomes an article relation in the related key's own publication, type 9 a
   * person relation; any other type throws, which the constructor catches.
   */
  PresentationRelation createPresentationRelation(IORelation pRelation) throws IllegalArgumentException {
    // Object type 1 is an article, 9 a person
    switch(pRelation.getRight().getObjectType()) {
      case 1:
        return new PresentationRelationArticleImpl(pRelation, pRelation.getRight().getPublicationId());
      case 9:
        return new PresentationRelationPersonImpl(pRelation);
      default:
        throw new IllegalArgumentException("Creating relation to "+pRelation.getRight()+" is not supported");
    }
  }

  public int getPublicationID() {
    return mPublicationID;
  }
}
