package com.drasatia.profile.presentation.struts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionErrors;

public class Profiles {
    /**
     * The logger.
     */
    protected static final Category LOGGER
            = Category.getInstance(Profiles.class);

    /**
     * The storage for all contained items.
     */
    private final Map items = new HashMap();

    /**
     * Creates a new, empty profile.
     *
     * @return The newly created profile.
     */
    protected Profile createItem() {
        return new Profile();
    }

    /**
     * Gets the item with the given name, creating it if it doesn't exist.
     *
     * @return the requested item.
     */
    public Profile getItem(final String name) {
        if (items.get(name) == null) {
            items.put(name, createItem());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Creating profile " + name + " " + items + ".");
            }
        }

        return (Profile) items.get(name);
    }

    /**
     * Adds the item with the given name.
     *
     * @return the item with the given name.
     */
    public Profile addItem(final String name) {
        return this.getItem(name);
    }

    /**
     * The list of keys that currently exist in the collection.
     *
     * @return The keys.
     */
    public List getKeys() {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Returning list of objects: " + items.size());
        }
        return Collections.unmodifiableList(new ArrayList(items.keySet()));
    }

    /**
     * Removes the item with the given name.
     *
     * @param name The name of the item to remove.
     */
    public void remove(final String name) {
        items.remove(name);
    }

    /**
     * Clears all items from the list.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Gets the number of items contained in the list.
     *
     * @return Number of items in list.
     */
    public int getSize() {
        return items.size();
    }

    void validate(final ActionErrors pErrors) {
        Iterator i = items.values().iterator();
        while (i.hasNext()) {
            final Profile p = (Profile) i.next();
            p.validate(pErrors);
        }

    }

}
