/*
 * Stand-in for the content engine's content summary: a link to a stored article with the values
 * of its article type's summary fields (overridden by the relation or teaser), the summaries of
 * its summary relations and the relation's own upper-case attributes.
 */
package com.drasatia.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IOAtom;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Field;
import neo.xredsys.content.type.Summary;
import neo.xredsys.content.type.TypeManager;
import neo.xredsys.stub.StoredValues;

public class ContentSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ContentDescriptor mDescriptor;
    private final Link mContentLink;
    private final HashMap<String, Object> mProperties;
    private final String mSyntheticID;

    public ContentSummary(ContentDescriptor pDescriptor, Link pContentLink, HashMap<String, Object> pProperties,
                          String pSyntheticID) {
        mDescriptor = pDescriptor;
        mContentLink = pContentLink;
        mProperties = pProperties;
        mSyntheticID = pSyntheticID;
    }

    /**
     * The summary of the article that a stored relation or teaser names:
     * {"type":"RELATED", "article":101, "id":"r1", "TITLE":"override", "CAPTION":"..."}.
     */
    public static ContentSummary read(JsonNode pRelation) {
        return read(pRelation, true);
    }

    private static ContentSummary read(JsonNode pRelation, boolean pWithRelations) {
        int articleId = pRelation.path("article").asInt();
        JsonNode article = StoredValues.article(articleId);
        List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();
        HashMap<String, Object> properties = new HashMap<String, Object>();
        String typeName = null;
        int publicationId = -1;
        if (article != null) {
            typeName = article.path("type").asText();
            publicationId = article.path("publication").asInt();
            ArticleType type = TypeManager.getInstance().getArticleType(publicationId, typeName);
            Summary summary = type == null ? null : type.getSummary();
            if (summary != null) {
                for (Field field : summary.getFields()) {
                    descriptors.add(PropertyDescriptor.of(field));
                    properties.put(field.getName(), field.read(pRelation.has(field.getName())
                        ? pRelation.get(field.getName()) : StoredValues.fieldValue(article, field.getName())));
                }
                for (String relationName : summary.getRelations()) {
                    descriptors.add(new ListPropertyDescriptor(relationName, new PropertyDescriptor(relationName,
                        ContentSummary.class, null, new ArrayList<Module>()), null, new ArrayList<Module>()));
                    if (pWithRelations) {
                        List<ContentSummary> related = new ArrayList<ContentSummary>();
                        for (JsonNode relation : article.path("relations")) {
                            if (relationName.equals(relation.path("type").asText()) && relation.has("article")) {
                                related.add(read(relation, false));
                            }
                        }
                        properties.put(relationName, related);
                    }
                }
            }
        }
        ContentDescriptor descriptor = new ContentDescriptor(typeName, descriptors);
        for (Iterator<String> names = pRelation.fieldNames(); names.hasNext();) {
            String name = names.next();
            if (name.equals(name.toUpperCase()) && descriptor.get(name) == null) {
                descriptors.add(new PropertyDescriptor(name, String.class, null, new ArrayList<Module>()));
                properties.put(name, pRelation.get(name).asText());
            }
        }
        Link link = new Link(new IOHashKey(IOAtom.ObjectType.article, articleId, publicationId).toURI(),
                             pRelation.path("type").asText(null), null, null);
        return new ContentSummary(descriptor, link, properties,
                                  pRelation.path("id").asText(String.valueOf(articleId)));
    }

    public ContentDescriptor getDescriptor() {
        return mDescriptor;
    }

    public Object getProperty(PropertyDescriptor pDescriptor) {
        return mProperties.get(pDescriptor.getName());
    }

    /** The value of the named property; IllegalArgumentException for a name the summary lacks. */
    public Object getProperty(String pName) {
        if (mDescriptor.get(pName) == null) {
            throw new IllegalArgumentException("No property " + pName + " in the summary of " + mContentLink.getHref());
        }
        return mProperties.get(pName);
    }

    /** The link to the content; its href is the internal URI of the article. */
    public Link getContentLink() {
        return mContentLink;
    }

    public Object getSyntheticID() {
        return mSyntheticID;
    }
}
