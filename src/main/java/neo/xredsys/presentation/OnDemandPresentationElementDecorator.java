/*
 * Wraps a presentation element and builds its decorated areas, items and keys only on first
 * request, then reuses them. Subclasses supply decorateArea, which can drop an area by returning
 * null, and decorateItem, which can turn one wrapped item into any number of items. Each cache is
 * a volatile field that a synchronized method fills after checking it again, so concurrent first
 * calls build it once.
 */
package neo.xredsys.presentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class OnDemandPresentationElementDecorator extends
        PresentationElementDecorator {

    private volatile Map<String, PresentationElement> mDecoratedAreas;

    private volatile List<PresentationElement> mDecoratedItems;

    /**
     * Filled together with the areas by decorateAreas, so both hold the same surviving area names.
     */
    private volatile List<String> mKeys;

    public OnDemandPresentationElementDecorator(
            PresentationElement pWrappedElement) {
        super(pWrappedElement);
    }

    @Override
    public Map<String, PresentationElement> getAreas() {
        if (mDecoratedAreas == null) {
            decorateAreas();
        }

        return mDecoratedAreas;
    }

    /**
     * Example: wrapped areas a, b and c, where decorateArea returns null for b, give areas {a, c}
     * and keys [a, c], in the wrapped map's order, which LinkedHashMap keeps.
     */
    private synchronized void decorateAreas() {
        if (mDecoratedAreas == null) {
            Map<String, PresentationElement> areas = new LinkedHashMap<String, PresentationElement>(
                    getWrappedElement().getAreas().size());
            List<String> keys = new ArrayList<String>();

            for (Map.Entry<String, PresentationElement> entry : getWrappedElement()
                    .getAreas().entrySet()) {
                PresentationElement area = decorateArea(entry.getValue());

                if (area != null) {
                    areas.put(entry.getKey(), area);
                    keys.add(entry.getKey());
                }
            }

            // The keys are published before the areas, so a thread that sees the areas also sees
            // the keys.
            mKeys = keys;
            mDecoratedAreas = Collections.unmodifiableMap(areas);
        }
    }

    protected abstract PresentationElement decorateArea(
            PresentationElement pArea);

    @Override
    public List<PresentationElement> getItems() {
        if (mDecoratedItems == null) {
            decorateItems();
        }

        return mDecoratedItems;
    }

    private synchronized void decorateItems() {
        if (mDecoratedItems == null) {
            List<PresentationElement> items = new ArrayList<PresentationElement>(
                    getWrappedElement().getItems().size());

            // An empty list from decorateItem removes the item, and several results are inserted
            // in its place.
            for (PresentationElement element : getWrappedElement().getItems()) {
                items.addAll(decorateItem(element));
            }

            mDecoratedItems = Collections.unmodifiableList(items);
        }
    }

    protected abstract List<? extends PresentationElement> decorateItem(
            PresentationElement pElement);

    @Override
    public List<String> getKeys() {
        if (mKeys == null) {
            decorateAreas();
        }

        return mKeys;
    }
}
