package com.drasatia.profile.presentation.struts;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * This class represents a single profile. In addition to it's attributes, it
 * also keeps it's id, type and homesection id.
 *
 */
public class Profile {
    /**
     * The article type.
     */
    String articleType;
    /**
     * The section where the profile resides.
     */
    String homeSectionId;
    String id;
    /**
     * The associated enumeration fields.
     */
    Map enumFields;

    /**
     * The attribute values of the profile.
     */
    HashMap attributes = new HashMap();

    /**
     * Returns the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id
     *
     */
    public void setId(final String pId) {
        id = pId;
    }


    public Profile() {
        this.enumFields = new HashMap();
    }

    /**
     * Removes the attributes, article type and home section id from the profile.
     */
    public void reset() {
        this.attributes.clear();
        this.articleType = null;
        this.homeSectionId = null;
    }

    /**
     * Returns the attribute with the given id.
     *
     * @param key
     * @return the value of the given attribute.
     */
    public String getAttribute(final String key) {
        return (String) this.attributes.get(key);
    }

    /**
     * Returns the keys of the attribute map.
     *
     * @return the keys as a Set.
     */
    public Set getAttributeNames() {
        return this.attributes.keySet();
    }


    public void setAttribute(final String key, final String value) {
        this.attributes.put(key, value);
    }

    public void addAttributes(final Map attributes) {
        this.attributes.putAll(attributes);
    }

    /**
     * Gets the type name of the associated profile.
     *
     * @return the articleType
     */
    public String getArticleType() {
        return articleType;
    }

    /**
     * Sets the type of the associated profile.
     *
     * @param value the articleType to set
     */
    public void setArticleType(final String value) {
        this.articleType = value;
    }

    /**
     * @return the homeSectionId
     */
    public String getHomeSectionId() {
        return homeSectionId;
    }

    /**
     * Sets the home section id of the associated profile.
     *
     * @param value the homeSectionId to set
     */
    public void setHomeSectionId(final String value) {
        this.homeSectionId = value;
    }

    /**
     * Returns the identified enumeration field.
     *
     * @param field the name of the enumeration field.
     * @return the array of enumerations.
     * @see #setEnumeration(String, String[])
     */
    public String[] getEnumeration(final String field) {
        return (String[]) this.enumFields.get(field);
    }

    /**
     * Sets the identified enumeration field. Use this method to set the values
     * of the enumeration field, which you via the the
     * {@link #getEnumeration(String)} method would like to use in jsp.
     *
     * @param field the name of the enumeration field.
     * @param value the array of associated enumeration values.
     * @see #getEnumeration(String)
     */
    public void setEnumeration(final String field, final String[] value) {
        this.enumFields.put(field, value);
    }

    void validate(final ActionErrors pErrors) {
        if (StringUtil.isEmpty(getArticleType())) {
            pErrors.add("articleType", new ActionError("articleType_not_set"));
        }
        if (StringUtil.isEmpty(getHomeSectionId())) {
            pErrors.add("homeSectionId", new ActionError("homeSectionId_not_set"));
        }
    }
}
