/*
 * Presents the person on the right side of a relation. The person is loaded once in the
 * constructor and kept in a weak-reference holder, together with a hash-key fetcher for that side.
 * Every person getter casts what the holder returns to Person. Placement and priority come from
 * the relation's 'element' and 'priority' attributes.
 */
package neo.xredsys.presentation;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.Person;
import neo.xredsys.presentation.fetcher.IOHashKeyFetcher;

import org.apache.commons.lang.StringUtils;

public class PresentationRelationPersonImpl implements PresentationRelationPerson {

    private IORelation relation;
    private WeakReferenceHolder personHolder;

    public PresentationRelationPersonImpl(IORelation ioRelation) {

        relation = ioRelation;
        personHolder =
            new WeakReferenceHolder(
                IOAPI.getAPI().getObjectLoader().getObject(relation.getRight()),
                new IOHashKeyFetcher(relation.getRight())
                );
    }

    @Override
    public int getPresentationRelationType() {
        return PresentationRelation.TYPE_PERSON;
    }

    @Override
    public String getPlacement() {
        return (String) relation.getAttribute("element");
    }

    @Override
    public int getPriority() {
    	// Unboxes the attribute, so the relation must carry an Integer under 'priority'.
    	return (Integer) relation.getAttribute("priority");
    }

    @Override
    public Object getRelatedObject() {
        return personHolder.get();
    }

    @Override
    public String getState() {
        return ((Person) personHolder.get()).getReferenceState().getName();
    }

    @Override
    public IOHashKey getHashKey() {
        return ((Person) personHolder.get()).getHashKey();
    }

    @Override
    public int getId() {
        return ((Person) personHolder.get()).getId();
    }

    @Override
    public String getFirstName() {
        return ((Person) personHolder.get()).getFirstName();
    }

    @Override
    public String getSurName() {
        return ((Person) personHolder.get()).getSurName();
    }

    @Override
    public String getEmail() {
        return ((Person) personHolder.get()).getEmailAddress();
    }

    @Override
    public String getUrl() {
        // A blank or null email gives just "mailto:"; otherwise the email is appended unchanged
        // after the prefix. getEmail is called twice, and each call goes through the holder.
        return String.format("mailto:%s", StringUtils.isBlank(getEmail()) ? "" : getEmail());
    }
}
