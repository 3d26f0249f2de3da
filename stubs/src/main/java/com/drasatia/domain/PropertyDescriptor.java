/*
 * Stand-in for the content engine's property descriptor: the name, value class, mime type,
 * default value and modules of a property (a summary field or a layout option), read from the
 * content store; it also turns a stored value of the property into its value object.
 */
package com.drasatia.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.drasatia.domain.collection.CollectionValue;
import com.drasatia.domain.schedule.Schedule;
import com.drasatia.module.CanContainModules;
import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import neo.xredsys.content.type.Complex;
import neo.xredsys.content.type.Enumeration;
import neo.xredsys.content.type.Field;
import neo.xredsys.content.type.Option;
import neo.xredsys.stub.StoredValues;

public class PropertyDescriptor implements CanContainModules, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Class<?>[] TYPES = {
        null, String.class, BigDecimal.class, Date.class, Boolean.class, String.class, null, null,
        Schedule.class, Map.class, URI.class, Link.class, CollectionValue.class
    };

    private final String mName;
    private final Class<?> mType;
    private final String mMimetype;
    private final List<Module> mModules;
    private Object mDefaultValue;

    public PropertyDescriptor(String pName, Class<?> pType, String pMimetype, List<Module> pModules) {
        mName = pName;
        mType = pType;
        mMimetype = pMimetype;
        mModules = pModules;
    }

    /**
     * A descriptor from its stored definition: {"name":..., "type":"text|number|date|boolean|
     * enumeration|schedule|map|uri|link|collection|list|relations", "mimetype":..., "default":...,
     * "options":[...], "multiple":false, "fields":[...] (map), "element":{...} (list),
     * "modules":[...]}.
     */
    public static PropertyDescriptor define(JsonNode pDefinition) {
        String name = pDefinition.path("name").asText();
        String type = pDefinition.path("type").asText("text");
        String mimetype = pDefinition.path("mimetype").asText(null);
        List<Module> modules = StoredValues.modules(pDefinition.path("modules"));
        PropertyDescriptor descriptor;
        if ("enumeration".equals(type)) {
            List<EnumerationOption> options = new ArrayList<EnumerationOption>();
            for (JsonNode option : pDefinition.path("options")) {
                options.add(new EnumerationOption(option.asText()));
            }
            descriptor = pDefinition.path("multiple").asBoolean()
                ? new MultipleSelectionPropertyDescriptor(name, options, mimetype, modules)
                : new SelectionPropertyDescriptor(name, options, mimetype, modules);
        } else if ("map".equals(type)) {
            List<PropertyDescriptor> children = new ArrayList<PropertyDescriptor>();
            for (JsonNode child : pDefinition.path("fields")) {
                children.add(define(child));
            }
            descriptor = new MapPropertyDescriptor(name, children, mimetype, modules);
        } else if ("list".equals(type)) {
            descriptor = new ListPropertyDescriptor(name, define(pDefinition.path("element")), mimetype, modules);
        } else if ("relations".equals(type)) {
            descriptor = new ListPropertyDescriptor(name, new PropertyDescriptor(name, ContentSummary.class, null,
                                                    new ArrayList<Module>()), mimetype, modules);
        } else {
            descriptor = new PropertyDescriptor(name, TYPES[StoredValues.typeCode(type)], mimetype, modules);
        }
        descriptor.mDefaultValue = descriptor.read(pDefinition.get("default"));
        return descriptor;
    }

    /** The descriptor of an article type field, as it appears in a content summary. */
    public static PropertyDescriptor of(Field pField) {
        String name = pField.getName();
        List<Module> modules = new ArrayList<Module>();
        PropertyDescriptor descriptor;
        if (pField.getType() instanceof Enumeration) {
            List<EnumerationOption> options = new ArrayList<EnumerationOption>();
            for (Option option : ((Enumeration) pField.getType()).getOptions()) {
                options.add(new EnumerationOption(option.getValue()));
            }
            descriptor = ((Enumeration) pField.getType()).isMultiple()
                ? new MultipleSelectionPropertyDescriptor(name, options, pField.getMimetype(), modules)
                : new SelectionPropertyDescriptor(name, options, pField.getMimetype(), modules);
        } else if (pField.getType() instanceof Complex) {
            List<PropertyDescriptor> children = new ArrayList<PropertyDescriptor>();
            for (Field child : ((Complex) pField.getType()).getFields()) {
                children.add(of(child));
            }
            descriptor = new MapPropertyDescriptor(name, children, pField.getMimetype(), modules);
        } else {
            descriptor = new PropertyDescriptor(name, TYPES[pField.getType().getType()], pField.getMimetype(), modules);
        }
        if (pField.getDefaultValue() != null) {
            descriptor.mDefaultValue = descriptor.read(TextNode.valueOf(pField.getDefaultValue()));
        }
        return pField.isArray() ? new ListPropertyDescriptor(name, descriptor, pField.getMimetype(), modules) : descriptor;
    }

    public String getName() {
        return mName;
    }

    /** The Java class of the value. */
    public Class<?> getType() {
        return mType;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }

    public Module getModule(URI pNamespace, String pName, String pAttributeName, String pAttributeValue) {
        return StoredValues.module(mModules, pNamespace, pName, pAttributeName, pAttributeValue);
    }

    /** The value object of a stored value of this property; null for none. */
    public Object read(JsonNode pStored) {
        if (pStored == null || pStored.isNull() || pStored.isMissingNode()) {
            return null;
        }
        if (mType == ContentSummary.class) {
            return ContentSummary.read(pStored);
        }
        for (int code = 1; code < TYPES.length; code++) {
            if (mType == TYPES[code]) {
                return StoredValues.read(code, pStored);
            }
        }
        return StoredValues.plain(pStored);
    }
}
