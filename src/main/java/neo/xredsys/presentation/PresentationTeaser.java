/*
 * Turns a Teaser into a leaf presentation element whose fields come from the teaser summary, one
 * per property of its summary descriptor. Plain values are copied, falling back to the descriptor
 * default when null. Content summary lists become PresentationRelation lists, keeping only
 * supported and live targets. Everything is built in the constructor and then held read-only, and
 * the element has no items, keys or areas. getPresentationArticle resolves the teaser's own
 * content link to a live article through the presentation loader.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.ContentDescriptor;
import com.drasatia.domain.ContentSummary;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.domain.index.Teaser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.NoSuchObjectException;

import org.apache.commons.collections.map.CaseInsensitiveMap;

class PresentationTeaser extends AbstractPresentationElement {

	/**
	 * Keyed case-insensitively by descriptor name, and wrapped unmodifiable once construction
	 * ends.
	 */
	private final Map<String, PresentationProperty<?>> mFields;

	private final Map<String, Object> mOptions;

	/**
	 * Parsed from the teaser's own content link href, and used by toString and
	 * getPresentationArticle.
	 */
	private final IOHashKey mObjectKey;

	public PresentationTeaser(final Teaser pTeaser, final Map<String, Object> pOptions,
			final PresentationElement pParent, final int pPublicationId) {
		super(pTeaser.getDescriptor().getName(), pParent, pPublicationId);

		// With case-insensitive keys, two descriptors whose names differ only in case share one
		// entry, and the later one wins.
		final Map<String, PresentationProperty<?>> fields = new CaseInsensitiveMap();

		final ContentSummary summary = pTeaser.getSummary();
		for (final PropertyDescriptor descriptor : pTeaser.getDescriptor().getSummaryDescriptor()) {
			Object value = summary.getProperty(descriptor);
			// A relation list always ends up as a list, possibly empty, so the descriptor default
			// never applies to it, even when the summary holds null.
			if (ContentDescriptor.isContentSummaryList(descriptor)) {
				final List<ContentSummary> relations = (List<ContentSummary>)value;
				final List<PresentationRelation> newRelations = new ArrayList<PresentationRelation>();
				if (relations != null) {
					for (final ContentSummary relation : relations) {
						final IOHashKey relatedObject = IOHashKey.valueOf(relation.getContentLink().getHref());
						// Only the related object is set, and each non-null property of the
						// related summary is copied onto the relation as an attribute.
						final IORelation rel = new IORelation(null, null, relatedObject);
						for (final PropertyDescriptor pd : relation.getDescriptor()) {
							final Object propertyValue = relation.getProperty(pd.getName());
							if (propertyValue != null) {
								rel.addAttribute(pd.getName(), propertyValue);
							}
						}

						// An article relation is kept only if the loader reports it live. Unsupported
						// object types throw, are logged, and only that relation is dropped; the
						// rest are still processed.
						try {
							// object type 1 is an article
							if (rel.getRight().getObjectType() != 1
									|| getPresentationLoader().isArticleLive(rel.getRight().getObjectId(), rel.getRight().getPublicationId())) {
								newRelations.add(createPresentationRelation(rel));
							}
						} catch (IllegalArgumentException e) {
							mLogger.warn("Could not create relation", e);
						}
					}
				}
				value = newRelations;
			}
			if (value == null) {
				value = descriptor.getDefaultValue();
			}

			fields.put(descriptor.getName(), new PresentationProperty<Object>(value, null));
		}

		mFields = Collections.unmodifiableMap(fields);
		// Null options become an empty map, so getOptions never returns null.
		mOptions = Collections.unmodifiableMap(pOptions == null ? Collections.emptyMap() : pOptions);
		mObjectKey = IOHashKey.valueOf(summary.getContentLink().getHref());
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
		return mOptions;
	}

	@Override
	public Map<String, PresentationProperty<?>> getFields() {
		return mFields;
	}

	@Override
	public String toString() {
		return String.format(
				TO_STRING_FORMAT,
				getType(), mObjectKey, 0, "[]", getFields()
						.keySet(), mOptions.keySet());
	}

	@Override
	protected PresentationArticle getPresentationArticle() {
		// Returns null when the key is not an article, when the article is not live for this
		// element's publication, or when the loader throws NoSuchObjectException, which is logged.
		try {
			// object type 1 is an article
			if (mObjectKey.getObjectType() == 1
					&& getPresentationLoader()
						.getArticlePresentationManager()
						.isLive(mObjectKey.getObjectId(), getPublicationId())) {
				return getPresentationLoader().getArticle(mObjectKey.getObjectId(), getPublicationId());
			}
		} catch (NoSuchObjectException e) {
			mLogger.error("Could not get PresentationArticle", e);
		}
		return null;
	}

	private PresentationRelation createPresentationRelation(IORelation pRelation) throws IllegalArgumentException {
		// Article relations keep the related key's publication id. Any object type other than the
		// two cases throws, and the constructor catches that for each relation separately.
		switch(pRelation.getRight().getObjectType()) {
			// article
			case 1:
				return new PresentationRelationArticleImpl(pRelation, pRelation.getRight().getPublicationId());
			// person
			case 9:
				return new PresentationRelationPersonImpl(pRelation);
		}
		throw new IllegalArgumentException("Creating relation to " + pRelation.getRight() + " is not supported");
	}
}
